package unnamed;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clipboard contents of a copy without text: the picture as an image and, where one was made, as
 * an EMF stream. The flavours are those of ImageTransferable.
 */
public class ImageOnlyTransferable implements Transferable, ClipboardOwner {

    /**
     * Returned for the image flavour as it is, even when null.
     */
    public Image image;

    /** The EMF picture; null where none was made (Mac OS X). */
    public InputStream stream;

    public ImageOnlyTransferable(Image theImage, InputStream is) {
        image = theImage;
        stream = is;
    }

    /**
     * Nothing is held that must be released when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clip, Transferable contents) {
    }

    public DataFlavor[] getTransferDataFlavors() {
        if (stream == null) {
            return new DataFlavor[] { ImageTransferable.imageFlavor };
        }
        // Flavours are listed most preferred first, so a target that takes both is offered the EMF
        // picture before the image.
        return new DataFlavor[] { ImageTransferable.emfFlavor, ImageTransferable.imageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(ImageTransferable.imageFlavor)
            || (stream != null && flavor.equals(ImageTransferable.emfFlavor));
    }

    /**
     * The same InputStream object is returned on every request for the EMF flavour.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(ImageTransferable.imageFlavor)) {
            return image;
        } else if (stream != null && flavor.equals(ImageTransferable.emfFlavor)) {
            return stream;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
