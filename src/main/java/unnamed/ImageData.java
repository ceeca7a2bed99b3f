package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * An image as the diagrams hold it (image presentations, logos, view icons). Subclasses give the
 * icon; the image, its size and its load status come from it.
 */
public abstract class ImageData {

    /**
     * The image as an icon.
     */
    public abstract ImageIcon getImageIcon();

    public Image getImage() {
        return getImageIcon().getImage();
    }

    /**
     * Image.getWidth gives -1 while the width is not yet known, and the observer is told once it
     * is.
     */
    public int getWidth(ImageObserver observer) {
        return getImage().getWidth(observer);
    }

    public int getHeight(ImageObserver observer) {
        return getImage().getHeight(observer);
    }

    /**
     * The size is read from the icon rather than from the image, so no observer is needed.
     */
    public int getWidth() {
        return getImageIcon().getIconWidth();
    }

    public int getHeight() {
        return getImageIcon().getIconHeight();
    }

    /**
     * The load status of the image, a MediaTracker constant (COMPLETE, 8, once it is loaded).
     */
    public int getType() {
        return getImageIcon().getImageLoadStatus();
    }
}
