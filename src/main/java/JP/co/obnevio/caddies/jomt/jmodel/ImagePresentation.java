/*
 * Label presentation that shows a bitmap image held as an ImageIcon. setImage scales an incoming
 * image so neither side exceeds the configured maxima, or 100 when a preference is unset, and
 * applies the same factor to both sides. The icon travels through storeState and restoreState hash
 * tables and attributesCopy. setImageData can rebuild it from an encoded serialized string,
 * accepting only ImageIcon-related classes and int arrays. The constructor turns auto-resize off
 * and setAutoResize ignores its argument, so size comes from setImage and explicit width and
 * height calls.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.swing.ImageIcon;

import unnamed.AppContext;
import unnamed.ImageData;
import unnamed.IconHolder;
import unnamed.ModelDocument;
import unnamed.PasswordEncryptor;

public class ImagePresentation extends LabelPresentation implements IImagePresentation {


    public ImagePresentation() {
        // Turns off the inherited auto-resize flag; size is set from the image instead.
        doAutoResize = false;
    }

    /**
     * Ignores the argument, so auto-resize stays off.
     */
    public void setAutoResize(boolean autoResize) {
    }

    public void storeState(java.util.Hashtable h) {

        if (image != null) {
            // Stores a new ImageIcon wrapping the same Image, not the field's own icon object.
            // With no image, nothing is stored under this key.
            h.put("image", new ImageIcon(image.getImage()));
        }
        super.storeState(h);
    }

    public void restoreState(java.util.Hashtable h) {
        setChanged();
        Object o = h.get("image");
        // A missing entry leaves the current image unchanged.
        if (o != null) {
            image = (ImageIcon) o;
        }
        super.restoreState(h);
    }

    public void setImage(ImageData image) {
        setChanged();
        this.image = image.getImageIcon();

        // The ImageData supplies both the icon and the raw dimensions used for scaling.
        double taregetWidth = image.getWidth(null);
        double taregetHeight = image.getHeight(null);

        // Example: with both preferences unset, a 400 by 200 image gives ratios 100/400 = 0.25 and
        // 100/200 = 0.5. The smaller, 0.25, scales it to 100 by 50.
        double m_ws = getRatio(taregetWidth, "basic.image_max_width", DEFAULT_MAX_WIDTH);
        double m_hs = getRatio(taregetHeight, "basic.image_max_height", DEFAULT_MAX_HEIGHT);

        setWidth(getValue(taregetWidth, m_ws, m_hs));
        setHeight(getValue(taregetHeight, m_ws, m_hs));
    }

    /**
     * Ratio of the configured maximum size (or the given default when unset) to the given size.
     */
    private double getRatio(double rate, String key, double defKey) {
        // A lookup result of -1 means no configured maximum, so the default is used instead.
        double result = AppContext.viewPreferences.getIntWithDefault(key);
        if (result == -1) {
            result = defKey;
        }
        // A ratio of at least 1 means the side already fits; below 1 it is the shrink factor
        // needed to reach the maximum.
        return result / rate;
    }

    /**
     * Scales the size down by the smaller ratio unless both ratios allow the original size.
     */
    private double getValue(double nowKey, double Magnification1, double Magnification2) {
        // Both sides fitting means no scaling. Otherwise the smaller ratio is applied; since both
        // calls pass the same pair, width and height shrink alike. A 50 by 80 image gives ratios 2
        // and 1.25 and stays unchanged.
        if (Magnification1 >= 1 && Magnification2 >= 1) {
            return nowKey;
        } else {
            return nowKey * Math.min(Magnification1, Magnification2);
        }
    }

    public ImageData getImage() {
        // Builds a new IconHolder around the current icon on each call; the wrapped icon is null
        // when no image is set.
        return new IconHolder(image);
    }


    /**
     * Fallback maxima used only when the matching preference returns -1.
     */
    final private static double DEFAULT_MAX_HEIGHT = 100.0;
    final private static double DEFAULT_MAX_WIDTH = 100.0;
    /**
     * Null until an image is set or restored, and again after setImageData receives null or an
     * empty string.
     */
    private ImageIcon image;
    public static final long serialVersionUID = -5206549763581777740L;

    public void validate(ModelDocument document) {
        super.validate(document);
    }

    /**
     * Restores the icon from its encoded, serialized form; a null or empty string clears it.
     */
    public void setImageData(String base64Image) {

        if (base64Image == null || base64Image.equals("")) {
            image = null;
            return;
        }
        // The decoded bytes are expected to hold a single Java-serialized ImageIcon.
        byte[] serializedImage = PasswordEncryptor.decode(base64Image);
        ByteArrayInputStream bout = new ByteArrayInputStream(serializedImage);
        ObjectInputStream oin = null;
        try {
            // Anonymous stream subclass that checks each class name before loading it. Any name
            // outside isImageIconClass raises InvalidClassException, an IOException caught below,
            // so the current image stays unchanged.
            oin = new ObjectInputStream(bout) {
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isImageIconClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in image data");
                    }
                    return super.resolveClass(desc);
                }

                // Proxy classes are refused in every case.
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in image data");
                }
            };
            Object imageInstance = oin.readObject();
            oin.close();
            // Nulling oin after closing it makes the finally block close only the byte stream
            // rather than oin a second time.
            oin = null;
            // A top-level object that passes the class check but is not an ImageIcon, such as a
            // bare int array, is ignored.
            if (imageInstance instanceof ImageIcon) {
                image = (ImageIcon) imageInstance;
            }
        } catch (IOException e) {
            // Errors are printed, not rethrown, so the caller sees no failure and the previous
            // image remains.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // oin is null either because its construction threw or because it was already
                // closed above; then only the byte stream needs closing.
                if (oin != null) {
                    oin.close();
                } else {
                    bout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Classes that make up the serialized form of an ImageIcon.
     */
    private static boolean isImageIconClass(String name) {
        String iconName = ImageIcon.class.getName();
        // "[I" is the JVM binary name for int[]. Other arrays, such as byte arrays ("[B"), are
        // rejected.
        return name.equals(iconName) || name.startsWith(iconName + "$") || name.equals("[I");
    }

    public boolean isSupportedStyleKey(String key) {
        // Reports every style key as unsupported.
        return false;
    }

   
    @Override
    public void attributesCopy(UPresentation other) {
        super.attributesCopy(other);
        // From non-image presentations only the inherited attributes are copied.
        if (!(other instanceof ImagePresentation)) {
            return;
        }

        ImagePresentation imagePresentation = (ImagePresentation) other;
        // Reads the icon through the other presentation's getImage wrapper rather than its field.
        this.image = imagePresentation.getImage().getImageIcon();
    }
}
