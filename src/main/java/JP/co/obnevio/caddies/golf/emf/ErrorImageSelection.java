package JP.co.obnevio.caddies.golf.emf;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ImageTransferable;

/**
 * Clipboard contents for a copy that could not be completed: the EMF picture of the copied
 * presentations together with the error message as text.
 */
public class ErrorImageSelection implements Transferable, ClipboardOwner {

    /**
     * getTransferDataFlavors hands out this array itself. isDataFlavorSupported checks the two
     * flavors directly, so both places must name the same flavors.
     */
    public DataFlavor[] flavors = { ImageTransferable.emfFlavor, ImageTransferable.textFlavor };

    public InputStream stream;

    public String errorMsg;

    /**
     * @param is the EMF stream of the copied presentations
     */
    public ErrorImageSelection(InputStream is) {
        stream = is;
    }

    public void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    /**
     * Nothing to release when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clip, Transferable contents) {
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(ImageTransferable.emfFlavor) || flavor.equals(ImageTransferable.textFlavor);
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
        if (flavor.equals(ImageTransferable.emfFlavor)) {
            // Every request gets this same stream object, and it is not rewound here, so a second
            // read starts where the first stopped.
            return stream;
        } else if (flavor.equals(ImageTransferable.textFlavor)) {
            // Null until setErrorMsg is called.
            return errorMsg;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
