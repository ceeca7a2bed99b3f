package unnamed;

import java.awt.Font;

/**
 * The frame drawn around the text of an ActiveFigure. With autoSize its height grows to hold at
 * least one line of text (13 without a font, as in ActiveFigure.textHeight).
 */
public class FrameFigure extends BoxFigure {

    public static final int DEFAULT_LINE_HEIGHT = 13;

    public boolean autoSize = false;

    public Font font = null;

    /**
     * The frame line shows only where a figure asks for it (NodeInstanceFigure calls
     * setFrameVisible(true)); a plain label draws no frame.
     */
    public FrameFigure() {
        setFrameVisible(false);
        setFrameOnly(true);
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        // Turning autoSize on raises a too-short frame at once; turning it off leaves the height
        // as it is.
        fitHeight();
    }

    /**
     * A frame is hit on its line only, and one that draws no line not at all, so a press beneath
     * a name reaches the figure's body.
     */
    public boolean hitTest(FigureEdgeContext graphics, java.awt.Rectangle area) {
        return shapeVisible && super.hitTest(graphics, area);
    }

    public void setFrameVisible(boolean frameVisible) {
        setShapeVisible(frameVisible);
    }

    public void setFont(Font font) {
        this.font = font;
        // A larger font can raise the minimum, but a smaller one never shrinks the frame.
        fitHeight();
    }

    public void setBounds(double x, double y, double w, double h) {
        // Runs after the new bounds are set. With no font and autoSize on, setBounds(0, 0, 50, 8)
        // ends 13 high.
        super.setBounds(x, y, w, h);
        fitHeight();
    }

    private void fitHeight() {
        if (!autoSize) {
            return;
        }
        double minimum = font != null ? TextMetrics.stringHeight(font, "m") : DEFAULT_LINE_HEIGHT;
        if (rect.height < minimum) {
            setHeight(minimum);
        }
    }
}
