package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import unnamed.IconLoader;
import unnamed.LabelStyle;
import unnamed.ShapeDefinition;
import unnamed.TextMetrics;

/**
 * Lays out action states drawn with notation type 1 whose stereotype names a ShapeDefinition. When
 * the shape has base points, node width and height are multipliers of the shape's base size, not
 * pixels.
 */
public class ActionStateCustomResizeLogic extends LabelStyle {

    /**
     * Auto-size applies only to notation type 1 with a shape defined for the stereotype. Otherwise
     * callers fall back to their own sizing.
     */
    public boolean isAutoSize(ILabelPresentation jpre) {
        if (jpre.getNotationType() != IJomtPresentation.NOTATION_ICON)
            return false;

        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());
        if (def == null)
            return false;

        return true;
    }

    @Override
    public void applyLayout(ILabelPresentation jpre) {
        // Callers must pass an IActionStatePresentation, or this cast throws ClassCastException.
        IActionStatePresentation stateJp = (IActionStatePresentation) jpre;
        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());
        if (def == null)
            return;

        // a fixed cell cannot scale. so the node just needs to be big enough
        // to fit the label
        if (!def.hasBasePoints()) {
            resizeToLabel(stateJp);
            return;
        }

        // base width and height are for width=1, height=1.
        Pnt2d[] basePoints = def.getBasePoints();
        // Base point 1 is doubled, so it acts as the half extent of the shape at width 1, height
        // 1. A base point of (15, 10) gives a 30 x 20 base size.
        double baseWidth = basePoints[1].x * 2;
        double baseHeight = basePoints[1].y * 2;

        // current dimensions
        double width = jpre.getWidth() * baseWidth;
        // A node width of 2 over a base width of 30 is 60 in label units, comparable with getX and
        // getY.
        double height = jpre.getHeight() * baseHeight;

        // the ideal dimensions needed for the label
        double newWidth = getX(stateJp);
        double newHeight = getY(stateJp);

        boolean changed = false;
        // With a fixed aspect ratio, width and height multipliers are always set equal.
        if (def.isFixedAspectRatio()) {
            if (newWidth != width && stateJp.getAutoResize()) {
                // one of the two is not big enough. make it big enough.
                if (newWidth / baseWidth > newHeight / baseHeight) {
                    stateJp.setWidth(newWidth / baseWidth);
                    stateJp.setHeight(stateJp.getWidth());
                } else {
                    stateJp.setHeight(newHeight / baseHeight);
                    stateJp.setWidth(stateJp.getHeight());
                }
                changed = true;
            } else if (newHeight > height && !stateJp.getAutoResize()) {
                // grow only if needed. set new height, and
                // set width to same height to keep the aspect ratio.
                double delta = newHeight / height;
                stateJp.setHeight(Math.sqrt(delta) * stateJp.getHeight());
                stateJp.setWidth(stateJp.getHeight());
                changed = true;
            }

        } else {
            // Set the actual size.
            if (newWidth != width && stateJp.getAutoResize()) {
                stateJp.setWidth(newWidth / baseWidth);
                changed = true;
            }
            if (newHeight != height && stateJp.getAutoResize()) {
                stateJp.setHeight(newHeight / baseHeight);
                changed = true;
            } else if (newHeight > height && !stateJp.getAutoResize()) {
                stateJp.setHeight(newHeight / baseHeight);
                changed = true;
            }
        }

        // Make sure it is not too small.
        width = getWidth(jpre) / baseWidth;
        if (def.isFixedAspectRatio()) {
            if (width > jpre.getWidth()) {
                jpre.setWidth(width);
                jpre.setHeight(width);
            }
        } else {
            height = getHeight(jpre) / baseHeight;
            if (width > jpre.getWidth()) {
                jpre.setWidth(width);
            }
            if (height > jpre.getHeight()) {
                jpre.setHeight(height);
            }
        }

        // Only a label-driven change resizes the swimlane; the minimum clamp alone does not.
        if (changed) {
            stateJp.resizeSwimlane();
        }
    }

    /**
     * Shapes without base points take the shape's preferred size, not the label's, and only in
     * auto resize mode.
     */
    private void resizeToLabel(ILabelPresentation jpre) {
        if (jpre.getAutoResize()) {
            if (jpre.getWidth() != getPreferredWidth(jpre)) {
                jpre.setWidth(getPreferredWidth(jpre));
            }
            if (jpre.getHeight() != getPreferredHeight(jpre)) {
                jpre.setHeight(getPreferredHeight(jpre));
            }
        }
    }

    public double getWidth(ILabelPresentation jpre) {
        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());
        // 10.0 is the fallback when no shape is defined for the stereotype; the next three getters
        // use the same fallback.
        if (def == null)
            return 10.0;

        return def.getMinimumSize().x;
    }

    public double getHeight(ILabelPresentation jpre) {
        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());
        if (def == null)
            return 10.0;

        return def.getMinimumSize().y;
    }

    public double getPreferredWidth(ILabelPresentation jpre) {
        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());
        if (def == null)
            return 10.0;

        return def.getPreferredSize().x;
    }

    public double getPreferredHeight(ILabelPresentation jpre) {
        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());
        if (def == null)
            return 10.0;

        return def.getPreferredSize().y;
    }

    /**
     * IMPORTANT! If currently word wrapped, then this returns the width of the
     * widest line! That is, unlike the withd of all other nodes, this is design
     * to work with word wrapping states, and always wants to fit the label to
     * its word-wrapped width.
     */
    public double getX(ILabelPresentation jpre) {
        // how wide does the name need to be? find the widest line
        // of the label string and return its requested width.
        String[] lines = IconLoader.splitLines(jpre.getLabel());
        // Starting at 0 means a label with no lines yields width 0.
        double maxWidth = 0;

        for (int i = 0; i < lines.length; i++) {
            maxWidth = Math.max(maxWidth, TextMetrics.getWidth(jpre
                    .getFont(), lines[i]));
        }
        return maxWidth;
    }

    /**
     * IMPORTANT! If not word wrapped, then it returns a single line label, even
     * though there may be more than one line. This is what other symbol
     * presentations expect, so their layout works.
     *
     * If word wrapping, then this returns the requested height after
     * word-wrapping the text. To do this, it needs to check the node width,
     * which makes it a little different from the other symbol presentations.
     */
    public double getY(ILabelPresentation jpre) {
        ShapeDefinition def = ShapeDefinition.forName(jpre.getStereotype());

        // Without auto resize, text wraps at the node's current scaled width, so the height
        // returned depends on the width.
        if (!jpre.getAutoResize() && def.hasBasePoints()) {
            // I am not in AutoResize mode, and I need to word wrap with integer
            // boundaries. wrap the name, fitting it inside the node.
            double baseWidth = def.getBasePoints()[1].x * 2;
            double width = jpre.getWidth() * baseWidth;

            // requested height needed is the height of all lines.
            return TextMetrics.getWrappedHeight(jpre
                    .getFont(), jpre.getLabel(), width, 0);
        } else {
            // I am in AutoResize mode, or I don't need to word wrap with
            // integer
            // boundaries. either way, node requesting enough height
            // to hold the label.

            // add extra vertical space between lines.
            // TextMetrics.getHeight returns just the font cell height,
            // which leaves no space between lines.
            double extraHeight = 1;

            // I need the height of a line, even if the label
            // is empty. If the label were empty, then getHeight would
            // return 0.
            String label = jpre.getLabel();
            // "m" only measures the line height. The line count below still uses the real label.
            if (label == null || label.equals(""))
                label = "m";

            double lineHeight = TextMetrics.getHeight(jpre
                    .getFont(), label)
                    + extraHeight;
            return lineHeight * IconLoader.splitLines(jpre.getLabel()).length
                    - extraHeight;
        }
    }

}
