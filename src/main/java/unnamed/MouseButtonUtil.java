package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse button checks that also handle the modifier clicks used on Mac OS.
 */
public class MouseButtonUtil {

	/**
	 * @param me the mouse event
	 * @return whether the event is a popup click
	 */
	public static boolean isPopupClick( MouseEvent me ) {
		
		// Off Mac OS, only Swing's right-button check is used.
		if ( !ResourceManager.isMacOs() ) {
			   return SwingUtilities.isRightMouseButton(me);
		}
		
		if ( me.getButton() == MouseEvent.BUTTON3 ){
			return true;
		} else if ( me.getButton() == MouseEvent.BUTTON1 ) {
			
			// Recording first means drag and release events see the modifiers of their press.
			recordModifiers( me );
			
			int mod = getStoredModifiers( me );
			
			// Both the old-style masks and the extended down masks are checked, so a modifier in
			// either form counts.
			final int CTRL = 2;
			if ( ( mod & CTRL ) == CTRL ) return true;
			
			final int CTRL_DOWN = 0x80;
			if ( ( mod & CTRL_DOWN ) == CTRL_DOWN ) return true;
			
			// This mask needs meta and alt together, not either one alone.
			final int META_ALT = 0xC;
			if ( ( mod & META_ALT ) == META_ALT ) return true;
			
			final int META_ALT_DOWN = 0x300;
			if ( ( mod & META_ALT_DOWN ) == META_ALT_DOWN ) return true;

		}
		
		return false;		   
	}
	
	/**
	 * @param me the mouse event
	 * @return whether the event is a left click that is not a popup click
	 */
	public static boolean isLeftButtonClick( MouseEvent me ){
		
		if ( ResourceManager.isMacOs() )  {
			// No button is set on move events.
			if ( me.getButton() == MouseEvent.NOBUTTON ) {
				return false;
			}
			
			if ( isPopupClick(me) ) {
				return false;
			}
			
			return true;
		} else {
			return SwingUtilities.isLeftMouseButton(me);
		}
	}
	
	/**
	 * @param me the mouse event
	 * @return whether meta and alt are held (Mac OS only)
	 */
	public static boolean isMiddleButtonEvent( MouseEvent me ){

		if ( !ResourceManager.isMacOs() ) {
			return false;
		}
		
        recordModifiers( me );
		int mod = getStoredModifiers( me );
		final int META_ALT = 0xC;
		if ( ( mod & META_ALT ) == META_ALT ) return true;					
		final int META_ALT_DOWN = 0x300;
		if ( ( mod & META_ALT_DOWN ) == META_ALT_DOWN ) return true;
		return false;		   
	}

	/**
	 * @return whether control is held, or meta on Mac OS
	 */	
	public static boolean isModifierHeld( InputEvent e ){
		
		if ( !ResourceManager.isMacOs() ) {
			return e.isControlDown();
		}

		// Events that are not mouse events use their own current modifiers.
		int state = 0;
		if ( e instanceof MouseEvent ) {
			recordModifiers( (MouseEvent) e );
			state = getStoredModifiers( (MouseEvent)e );
		} else {
			state = e.getModifiers();
		}
		
		final int META = 4;
		if ( ( state & META ) == META ) return true;
		final int META_DOWN = 0x100;
		if ( ( state & META_DOWN ) == META_DOWN ) return true;
		
		return false;		
	}
	
	/**
	 * This state is static, so it is shared by all components and all mouse events.
	 */
	public static int lastModifiers = 0;
	public static int dragModifiers = 0;
	public static int releaseModifiers = 0;
	
	/**
	 * Keeps the modifiers of the press for the following drag and release events.
	 */
	private static void recordModifiers( MouseEvent me ) {
		// The event kind is read from the prefix of paramString.
		String code = me.paramString();
		// A press stores its modifiers and clears the drag and release values.
		if ( code.startsWith( "MOUSE_PRESSED" ) ) {
			lastModifiers = me.getModifiers();
			dragModifiers = 0;
			releaseModifiers = 0;
		} else if ( code.startsWith( "MOUSE_DRAGGED" ) ) {
			dragModifiers = lastModifiers;
		} else if ( code.startsWith( "MOUSE_RELEASED" ) ) {
			releaseModifiers = lastModifiers;
			// A consumed release clears the stored press modifiers.
			if ( me.isConsumed() ) {
				lastModifiers = 0;
				dragModifiers = 0;
			}
		}		
	}
	
	private static int getStoredModifiers( MouseEvent me ) {
		String code = me.paramString();
		if ( code.startsWith( "MOUSE_PRESSED" ) ) {
			return lastModifiers;
		} else if ( code.startsWith( "MOUSE_DRAGGED" ) ) {
			return dragModifiers;
		} else if ( code.startsWith( "MOUSE_RELEASED" ) ) {
			return releaseModifiers;
		}
		// Other event kinds use their own modifiers.
		return me.getModifiers();
	}

	public static boolean isPopupEvent( MouseEvent me ){
		return me.isPopupTrigger();
	}
}
