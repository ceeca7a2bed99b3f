/*
 * Offers one clipboard payload in four flavors: an EMF stream, a Java Image, plain text and RTF.
 * The static block builds the RTF flavor and registers the EMF flavor under a native clipboard
 * format name, so both are set before any instance exists. getTransferData hands each supported
 * flavor the matching value given to the constructor. lostOwnership does nothing, so losing the
 * clipboard leaves the object unchanged.
 */
package unnamed;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTransferable implements Transferable, ClipboardOwner {

    public static final DataFlavor imageFlavor = new DataFlavor("image/x-java-image; class=java.awt.Image", "Image");
    public static final DataFlavor emfFlavor = new DataFlavor("image/emf", "Enhanced MetaFile");
    public static final DataFlavor textFlavor = DataFlavor.stringFlavor;

    private static DataFlavor rtfFlavor;

    static{
        try{
            // A ClassNotFoundException here is only printed, and class loading continues.
            rtfFlavor = new DataFlavor("text/rtf; class=java.io.InputStream");
        }catch(java.lang.ClassNotFoundException ignore){
            ignore.printStackTrace();
        }

        // Map the EMF flavor to the native "ENHMETAFILE" clipboard format.
        SystemFlavorMap map = (SystemFlavorMap)
            SystemFlavorMap.getDefaultFlavorMap();
        // An unencoded native name means the EMF bytes are passed to the system clipboard under
        // that format name as they are.
        map.addUnencodedNativeForFlavor(emfFlavor, "ENHMETAFILE");
    }

    /**
     * Per the Transferable contract, this array lists flavors in order of preference, so EMF is
     * offered first, then Image, text and RTF.
     */
    public DataFlavor[] flavors = { emfFlavor, imageFlavor, textFlavor, rtfFlavor };
    public Image image;
    public InputStream stream;
    public String text;
    public String rtfText;

    public ImageTransferable(String rtf, Image theImage, InputStream is, String theText) {
        image = theImage;
        stream = is;
        text = theText;
        rtfText = rtf;
    }

    // クリップボードを所有する時間が終了した
    public void lostOwnership(Clipboard clip, Transferable contents) {
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Matching uses DataFlavor.equals, which compares MIME type and representation class, so
        // an equivalent flavor from another source also matches.
        return ( flavor.equals(imageFlavor) || flavor.equals(emfFlavor) || flavor.equals(textFlavor) || flavor.equals(rtfFlavor)  );
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {

        if (flavor.equals(emfFlavor)) {
            return stream;
        } else if (flavor.equals(imageFlavor)) {
            return image;
        } else if (flavor.equals(textFlavor)) {
            return text;
        } else if (flavor.equals(rtfFlavor)) {
            // RTF gets a new stream over the string's bytes on every call, using the platform
            // default charset. An EMF request instead returns the one stream given to the
            // constructor.
            return new ByteArrayInputStream(rtfText.getBytes());
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

}
