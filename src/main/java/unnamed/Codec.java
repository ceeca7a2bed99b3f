/*
 * Stand-in. This class decodes nothing: the strings the program hides behind it (the preferences
 * basic.ee / basic.o.ee that MainWindow adds to the window title) stay hidden. decode returns an
 * empty string, so the title is shown without the hidden part.
 */
package unnamed;

public class Codec {

    /**
     * No instances; the class offers only the static decode.
     */
    private Codec() {
    }

    /**
     * Decodes nothing (see the note at the top of this file).
     *
     * @param encoded hidden string
     * @return always an empty string
     */
    public static String decode(String encoded) {
        // Ignores encoded and gives the same result for every input, null included.
        return "";
    }
}
