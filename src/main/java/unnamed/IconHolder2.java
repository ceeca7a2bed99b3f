package unnamed;

import javax.swing.Icon;

/**
 * Holds one fixed icon.
 */
public class IconHolder2 implements IconProvider {

	private Icon icon;

	public IconHolder2(Icon aIcon) {
		this.icon = aIcon;
	}

	public Icon getIcon() {
		return icon;
	}
}
