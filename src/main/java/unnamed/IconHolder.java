package unnamed;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds one icon.
 */
public class IconHolder extends ImageData {

	private Icon icon;

	public IconHolder(Icon aIcon) {
		this.icon = aIcon;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon aIcon) {
		this.icon = aIcon;
	}

	/**
	 * The icon as an image icon; the icons held here are image icons.
	 */
	public ImageIcon getImageIcon() {
		// Throws ClassCastException when the icon set here is not an ImageIcon.
		return (ImageIcon) icon;
	}
}
