package unnamed;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * <div lang="ja">
 * イメージトランスファです。
 * </div>
 */
public class PlainImageTransferable implements Transferable, ClipboardOwner {

    /**
     * <div lang="ja">
     * このトランスファーがサポートするフレーバです。
     * </div>
     * <div lang="en">
     * This transfer's supported flavor.
     * </div>
     */
    private static final DataFlavor[] flavors = {DataFlavor.imageFlavor};

    /**
     * <div lang="ja">
     * This transfer's data.
     * </div>
     * <div lang="en">
     * This transfer's data.
     * </div>
     */
    private Image image;

    /**
     * <div lang="ja">
     * インスタンスを構築します。
     * </div>
     * <div lang="en">
     * Constructs an instance.
     * </div>
     *
     * @param image
     * <div lang="ja">
     * このトランスファのイメージ
     * </div>
     * <div lang="en">
     * This transfer's image
     * </div>
     */
    public PlainImageTransferable(Image image) {
        // The reference is kept as given, with no null check or copy.
        this.image = image;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized DataFlavor[] getTransferDataFlavors() {
        // Returns a copy so callers cannot change the shared static array.
        return (DataFlavor[]) flavors.clone();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i = 0; i < flavors.length; i++) {
            // flavor must not be null. DataFlavor.equals compares the MIME type and the
            // representation class.
            if (flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        // Checking only flavors[0] is enough because the array holds just imageFlavor. A null
        // flavor throws NullPointerException here.
        if (flavor.equals(flavors[0])) {
            // Returns the stored Image itself. It may be null, because the constructor accepts any
            // value.
            return image;
        }
        // Any other flavor gets UnsupportedFlavorException, as the Transferable contract requires.
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * {@inheritDoc}
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
