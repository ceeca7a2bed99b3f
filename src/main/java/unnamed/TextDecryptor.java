/*
 * Stand-in. This class decrypts nothing: the data the program hides behind it (read by
 * PayloadCodec) stays hidden. decrypt returns no bytes, so PayloadCodec finds no zip entry and
 * gives an empty string.
 */
package unnamed;

/**
 * Has only static members; the private constructor prevents instances.
 */
public class TextDecryptor {

    private TextDecryptor() {
    }

    /**
     * Decrypts nothing (see the note at the top of this file).
     *
     * @param name hidden input
     * @return always an empty array
     */
    public static byte[] decrypt(String name) {
        // Every name gives a new empty array, so callers must handle zero bytes.
        return new byte[0];
    }
}
