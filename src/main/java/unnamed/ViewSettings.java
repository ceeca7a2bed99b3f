/*
 * Lazily created singleton that forwards font, spacing, style and margin calls to a Drawable built
 * by ColorSettings in the constructor. It also holds a static Context that can be set and read
 * independently of the instance.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JFont;

import java.awt.HeadlessException;

public class ViewSettings {
	private static ViewSettings instance;
	private static Context provider;
	private static Drawable delegate;
	
	public static ViewSettings getInstance() {
		if (instance == null) {
			instance = new ViewSettings();
		}
		return instance;
	}
	
	public int getLineSpacing() {
		return delegate.getLineSpacing();
	}
	/**
	 * The constructor is private, so getInstance is the only creation path. It declares
	 * HeadlessException.
	 */
	private ViewSettings() throws HeadlessException {
		super();
		delegate = ColorSettings.getInstance().createDrawable();
	}

	public void reset() {
		delegate.reset();
	}

	public void setSpacing(int dx, int dy) {
		delegate.setSpacing(dx, dy);
	}

	public JFont getFont() {
		return delegate.getFont();
	}
	
	public void setBold(boolean value) {
		delegate.setBold(value);
	}
	public void setItalic(boolean value) {
		delegate.setItalic(value);
	}
	public Drawable getDelegate() {
		return delegate;
	}

	/**
	 * provider is a static field apart from the singleton, so it can be set before getInstance is
	 * ever called, or without it.
	 */
	public static void setProvider(Context provider2) {
		provider = provider2;
	}

	public static Context getProvider() {
		return provider;
	}

	public int getMarginWidth() {
		return delegate.getMarginWidth();
	}

	public int getMarginHeight() {
		return delegate.getMarginHeight();
	}

}
