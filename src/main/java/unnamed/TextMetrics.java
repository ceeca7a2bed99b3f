package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

/**
 * Measures text as the diagrams draw it, and gives the default, system and project fonts.
 * <br>
 * Widths are those of one line. Heights without a wrap width are one font cell (ascent plus
 * descent, no leading), and 0 for empty text. Heights with a wrap width count every line of the
 * text, wrapped at that width as TextBlock wraps it, with the given space between lines.
 */
public class TextMetrics {

    /**
     * Measuring context: no transform, so the zoom never changes a measure.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    /**
     * Shared instances of the fonts that were normalized, keyed by name, style and size.
     */
    private static final Map fonts = new HashMap();

    /**
     * Only static members; never instantiated.
     */
    private TextMetrics() {
    }

    // ---------------------------------------------------------------- fonts

    /**
     * The system font: the font that the application uses when nothing else is set.
     */
    public static JFont getSystemFont() {
        return new JFont();
    }

    /**
     * The default font as a JFont (the system font).
     */
    public static JFont getDefaultJFont() {
        return getSystemFont();
    }

    /**
     * The default font (the system font).
     */
    public static Font getDefaultFont() {
        // Normalized, so repeated calls give the same Font instance until clearCache runs.
        return normalizeFont(FontConverter.toFont(getDefaultJFont()));
    }

    public static Font defaultFont() {
        return getDefaultFont();
    }

    public static Font getFont() {
        return getDefaultFont();
    }

    /**
     * The font of the current project: the one set on the project, else the default font.
     */
    public static Font getProjectFont() {
        Project project = AppContext.recentHistory.getCurrentProject();
        // A font set on the project wins and is returned as is, without normalizing.
        if (project != null && project.projectFont != null) {
            return project.projectFont;
        }
        if (project != null) {
            // Reads the document's styles on every call when the project has no font set.
            return FontConverter.toFont(getProjectFont(project.doc));
        }
        return getDefaultFont();
    }

    /**
     * The project font stored in the styles of the document's root model; each part that is not
     * stored is taken from the default font.
     */
    public static JFont getProjectFont(EntityStore document) {
        JFont def = getDefaultJFont();
        UModel model = ElementUtil.getModel(document);
        if (model == null) {
            return def;
        }
        String name = model.getStyleMapFromKey("font.name");
        String style = model.getStyleMapFromKey("font.style");
        // A stored size must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException; the style text is passed on unchecked.
        String size = model.getStyleMapFromKey("font.size");
        return new JFont(name != null ? name : def.getFontName(),
                style != null ? style : def.getFontStyle(),
                size != null ? Integer.parseInt(size) : def.getFontSize());
    }

    /**
     * Whether this machine has the font's family (the logical fonts are among them).
     */
    public static boolean isFontAvailable(JFont font) {
        String name = font.getFontName();
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();
        for (int i = 0; i < families.length; i++) {
            // The font name is compared with the family names, ignoring case.
            if (families[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shared instance of a font equal in name, style and size (the font itself the first
     * time).
     */
    public static Font normalizeFont(Font font) {
        if (font == null) {
            return null;
        }
        // Only name, style and size form the key, and size is the integer point size; a bold
        // 12-point "Dialog" gives "Dialog-1-12", and 12.0 and 12.5 point fonts share it.
        String key = font.getName() + "-" + font.getStyle() + "-" + font.getSize();
        synchronized (fonts) {
            Font shared = (Font) fonts.get(key);
            if (shared == null) {
                // The first font stored under a key is kept; later fonts with the same key get
                // that instance even if other attributes differ.
                fonts.put(key, font);
                shared = font;
            }
            return shared;
        }
    }

    /**
     * The name under which a font is shown and stored: its family name.
     */
    public static String toFontName(Font font) {
        return font.getFamily();
    }

    /**
     * Forgets the shared fonts.
     */
    public static void clearCache() {
        synchronized (fonts) {
            // After this, normalizeFont returns new instances, so identity comparisons with fonts
            // returned earlier fail.
            fonts.clear();
        }
    }

    public static void reset() {
        clearCache();
    }

    // ---------------------------------------------------------------- widths

    /**
     * Width of the text on one line.
     */
    public static double getStringWidth(Font font, String str) {
        if (str == null || str.length() == 0) {
            // Empty text gives 0 without using the font.
            return 0.0;
        }
        // Logical bounds of the text, measured with the fixed context.
        return font.getStringBounds(str, FRC).getWidth();
    }

    public static double getTextWidth(Font font, String str) {
        return getStringWidth(font, str);
    }

    public static double stringWidth(Font font, String str) {
        return getStringWidth(font, str);
    }

    public static double textWidth(Font font, String str) {
        return getStringWidth(font, str);
    }

    public static double measureWidth(Font font, String str) {
        return getStringWidth(font, str);
    }

    public static double getWidth(Font font, String str) {
        return getStringWidth(font, str);
    }

    public static double width(Font font, String str) {
        return getStringWidth(font, str);
    }

    public static double measure(Font font, String str) {
        return getStringWidth(font, str);
    }

    /**
     * Width of the widest line of the text.
     */
    public static double getMaxStringWidth(Font font, String str) {
        if (str == null) {
            return 0.0;
        }
        // Limit -1 keeps trailing empty lines; only "\n" separates lines, and an empty line
        // measures 0.
        String[] lines = str.split("\n", -1);
        double max = 0.0;
        for (int i = 0; i < lines.length; i++) {
            max = Math.max(max, getStringWidth(font, lines[i]));
        }
        return max;
    }

    public static double getMultiLineWidth(Font font, String str) {
        return getMaxStringWidth(font, str);
    }

    /**
     * How much wider the label is in the new font than in the old one.
     */
    public static double calcLabelWidthDiff(Font oldFont, Font newFont, String label) {
        // Negative when the new font is narrower.
        return getStringWidth(newFont, label) - getStringWidth(oldFont, label);
    }

    // ---------------------------------------------------------------- heights

    /**
     * Height of one font cell (ascent plus descent), or 0 for empty text.
     */
    public static double getStringHeight(Font font, String str) {
        if (str == null || str.length() == 0) {
            return 0.0;
        }
        LineMetrics lm = font.getLineMetrics(str, FRC);
        // No leading here, unlike getWrappedTextHeight.
        return lm.getAscent() + lm.getDescent();
    }

    public static double getTextHeight(Font font, String str) {
        return getStringHeight(font, str);
    }

    public static double stringHeight(Font font, String str) {
        return getStringHeight(font, str);
    }

    public static double textHeight(Font font, String str) {
        return getStringHeight(font, str);
    }

    public static double measureHeight(Font font, String str) {
        return getStringHeight(font, str);
    }

    public static double getHeight(Font font, String str) {
        return getStringHeight(font, str);
    }

    public static double height(Font font, String str) {
        return getStringHeight(font, str);
    }

    public static double getLineHeight(Font font, String str) {
        return getStringHeight(font, str);
    }

    /**
     * Height of the text broken at its line feeds and wrapped at the width (no wrapping for a
     * width of 0 or less), as TextBlock lays it out: each line takes ascent, descent and leading,
     * and lineSpace is added between lines. Empty text gives 0.
     */
    public static double getWrappedTextHeight(Font font, String str, double width,
            double lineSpace) {
        if (str == null || str.length() == 0) {
            return 0.0;
        }
        // Line height comes from "m" so that it is the same for every line, whatever its text.
        LineMetrics lm = font.getLineMetrics("m", FRC);
        double lineHeight = lm.getAscent() + lm.getDescent() + lm.getLeading();
        // Limit -1 keeps trailing empty lines, so "a\n" counts as two lines.
        String[] lines = str.split("\n", -1);
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // An empty line still takes one line, and with no wrap width each source line is
            // exactly one line.
            if (line.length() == 0 || width <= 0) {
                count++;
                continue;
            }
            AttributedString text = new AttributedString(line);
            text.addAttribute(TextAttribute.FONT, font);
            LineBreakMeasurer lbm = new LineBreakMeasurer(text.getIterator(), FRC);
            // Each nextLayout call takes at least one character, so the loop ends even when the
            // width is narrower than a single character.
            while (lbm.getPosition() < line.length()) {
                lbm.nextLayout((float) width);
                count++;
            }
        }
        // Text is non-empty here, so count is at least 1; 3 lines of height 15 with lineSpace 2
        // give 3*15 + 2*2 = 49.
        return count * lineHeight + (count - 1) * lineSpace;
    }

    public static double getWrappedHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double measureWrappedHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double getMultiLineHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double getStringHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double getTextHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double stringHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double textHeight(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }

    public static double height(Font font, String str, double width,
            double lineSpace) {
        return getWrappedTextHeight(font, str, width, lineSpace);
    }
}
