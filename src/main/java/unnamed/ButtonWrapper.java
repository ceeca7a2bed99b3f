/*
 * Adapts a Swing JButton to the project's wrapper and LinkedItem interfaces, forwarding each call
 * to the wrapped button by casting the inherited component field to JButton.
 */
package unnamed;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ButtonWrapper extends AbstractButtonWrapper implements LinkedItem {
	public ButtonWrapper( JButton button ) {
		super( button );
	}
	
	/**
	 * Returns the button's action command, not its displayed label; setText writes the same
	 * property.
	 */
	public String getText() {
		return ((JButton)component).getActionCommand();
	}
	
	public void setText( String text ) {
		((JButton)component).setActionCommand( text );
	}
	
	public void addActionListener( ActionListener listener ) {
		((JButton)component).addActionListener( listener );
	}
	
	public ActionListener[] getActionListeners() {
		return ((JButton)component).getActionListeners();
	}
	
	public void removeActionListener( ActionListener listener ) {
		((JButton)component).removeActionListener( listener );
	}

	/**
	 * The paint must be a ColorValue, or the cast throws ClassCastException.
	 */
	public void setBackground( Paint paint ) {
		((JButton)component).setBackground( ((ColorValue)paint).getColor() );
	}

	/**
	 * Uses the inherited component directly, so no cast is needed.
	 */
	public void setBounds( int x, int y, int w, int h ) {
		component.setBounds( x, y, w, h );
	}
}
