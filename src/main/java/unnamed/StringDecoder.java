/*
 * Stand-in. This class decodes nothing: the strings the program hides behind it (the base64
 * literals in AboutDialog2 and the preferences basic.ee / basic.o.ee) stay hidden. decode returns
 * an empty string, so the text it is appended to is shown without the hidden part.
 */
package unnamed;

public class StringDecoder {

    /**
     * The class has only static members, so no instances are made.
     */
    private StringDecoder() {
    }

    /**
     * Decodes nothing (see the note at the top of this file).
     *
     * @param encoded hidden string
     * @return always an empty string
     */
    public static String decode(String encoded) {
        // The result is never null, so callers can append it without a check.
        return "";
    }
}
