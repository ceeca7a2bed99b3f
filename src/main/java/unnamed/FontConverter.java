/*
 * Converts between JFont, which holds a name, a style string and a size, and AWT Font in both
 * directions. toFont keeps one Font per JFont encoding in a static map that is never cleared,
 * while createFont builds a new Font on each call. parseFontStyle and formatFontStyle map the four
 * style strings to Font's style bits and back.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JFont;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class FontConverter {

    private static Map fontCache = new HashMap();

    public static Font toFont(JFont jfont) {
        String key = jfont.encode();
        Font f = (Font)fontCache.get(key);
        if (f == null) {
            String name = jfont.getFontName();
            String style0 = jfont.getFontStyle();
            int style = parseFontStyle(style0);
            int size = jfont.getFontSize();
            f = new Font(name, style, size);

            fontCache.put(key, f);
        }
        return f;
    }

    public static Font createFont(JFont jfont) {
        String name = jfont.getFontName();
        String style0 = jfont.getFontStyle();
        int size = jfont.getFontSize();
        
        int style = parseFontStyle(style0);
        Font f = new Font(name, style, size);
        
        return f;
    }
    
    public static int parseFontStyle(String style0) {
        int style = Font.PLAIN;
        // Matching is exact and case-sensitive: "BOLDITALIC" gives BOLD + ITALIC = 3, and any
        // other string, such as "bold", falls back to PLAIN. A null string throws here.
        if (style0.equals("BOLDITALIC")) {
            style = Font.BOLD + Font.ITALIC;
        }
        else if (style0.equals("BOLD")) {
            style = Font.BOLD;
        }
        else if (style0.equals("ITALIC")) {
            style = Font.ITALIC;
        }
        else {
            style = Font.PLAIN;
        }
        return style;
    }

    public static JFont toJFont(Font font) {
        String name = font.getName();
        int style = font.getStyle();
        int size = font.getSize();

        String style0 = formatFontStyle(style);
        return new JFont(name, style0, size);
    }

    public static String formatFontStyle(int style) {
        String style0 = "PLAIN";
        // Bold-italic is tested first because a style of 3 would also pass each single-bit test
        // below.
        if ((style & Font.BOLD) == Font.BOLD && (style & Font.ITALIC) == Font.ITALIC) {
            style0 = "BOLDITALIC";
        }
        else if ((style & Font.BOLD) == Font.BOLD) {
            style0 = "BOLD";
        }
        else if ((style & Font.ITALIC) == Font.ITALIC) {
            style0 = "ITALIC";
        }
        else {
            style0 = "PLAIN";
        }
        return style0;
    }
}
