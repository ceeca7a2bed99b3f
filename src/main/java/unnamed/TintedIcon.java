/*
 * An image icon that paints its image two pixels higher than asked, then fills a band of the
 * chosen color, black by default, just beneath it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class TintedIcon extends ImageIcon {
    private Color shadowColor = Color.BLACK;

    public TintedIcon(Image image, Color color) {
	this(image);
	shadowColor = color;
    }

    public TintedIcon(Image image) {
	super(image);
    }

    public TintedIcon(URL location) {
	super(location);
    }

    public TintedIcon(URL location, Color color) {
	super(location);
	shadowColor = color;
    }

    public void setShadowColor(Color color) {
        shadowColor = color;
    }

    /**
     * Example: a 16 by 16 image at (10, 20) is drawn at y 18, and the 8-pixel band starts at (8,
     * 34) and is 18 pixels wide.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        y -= 2;
        super.paintIcon(c, g, x, y);
        g.setColor(shadowColor);
        int imageHeight = getImage().getHeight(null);
        int imageWidth = getImage().getWidth(null);
        int height = 8;

        g.drawRect(x - 2, y + imageHeight, imageWidth + 2, height);
        g.fillRect(x - 2, y + imageHeight, imageWidth + 2, height);
    }
}
