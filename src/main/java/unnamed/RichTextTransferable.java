/*
 * Clipboard contents that offer the same text either as RTF, delivered as a byte stream, or as a
 * plain String. The static block builds the RTF flavor from a MIME type string and takes the
 * standard string flavor. Each instance's flavors array is built from those two statics.
 * lostOwnership does nothing.
 */
package unnamed;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RichTextTransferable
    implements Transferable, ClipboardOwner {

    public static DataFlavor rtfFlavor;
    static {
        try {
            rtfFlavor =
                new DataFlavor("text/rtf; class=java.io.InputStream");
            // The static block runs before the stringFlavor declaration below; that declaration
            // has no initializer, so the value assigned here is kept.
            stringFlavor = DataFlavor.stringFlavor;
        } catch (ClassNotFoundException cfne) {
            cfne.printStackTrace();
        }
    }

    public static DataFlavor stringFlavor;
    /**
     * Both statics are read when an instance is created; if building the RTF flavor failed, its
     * entry here is null.
     */
    public DataFlavor flavors[] =
        { rtfFlavor, stringFlavor };

    public String rtfText;
    public String plainText;

    public RichTextTransferable(String rtfText, String plainText) {

        this.rtfText = rtfText;
        this.plainText = plainText;

    }

    public DataFlavor[] getTransferDataFlavors() {

        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {

        return (flavor.equals(rtfFlavor) || flavor.equals(stringFlavor));
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {

        if (flavor.equals(rtfFlavor)) {
            // getBytes uses the platform default charset, so non-ASCII RTF text is encoded
            // according to the host's default.
            byte[] bytes = rtfText.getBytes();
            ByteArrayInputStream byteStream =
                new ByteArrayInputStream(bytes);
            return byteStream;
        } else if (flavor.equals(stringFlavor)) {
            return plainText;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
