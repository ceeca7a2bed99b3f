package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;

/**
 * Default colors of presentations.
 */
public class ColorDefaults {

    /**
     * This class has only static helpers and is not instantiated.
     */
    private ColorDefaults() {
    }

    /**
     * The default body color of the presentation: its "fill.color" default looked up in the
     * diagram, then the project, then the system; null when none is set.
     */
    public static Paint defaultPaintFor(RectPresentation presentation) {
        String colorStr = ArrowStyleUtil.getDefaultStyle(presentation, "fill.color");
        // An empty setting counts the same as none.
        if (colorStr == null || colorStr.length() == 0) {
            return null;
        }
        return ColorSettings.getInstance().getPaint(ArrowStyleUtil.decodeColor(colorStr));
    }
}
