/*
 * Draws a straight line presentation as a single DecoratedLine child whose points, stroke width,
 * end decorations, color, pattern and line type come from the presentation. The constructor stores
 * the presentation, then runs initFigure and then refresh. refresh calls initFigure again, which
 * builds the child only on its first call, and then reapplies points, decorations and line type.
 * Observer notifications refresh the figure only while the presentation is valid.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;

import java.util.Observable;

/*+
 * 直線を表す[ILinePresentation]の実際に線を描画するクラスです。
 * 
 * @see[ILinePresentation]
 */
public class LineFigure extends FigureBase {
    /**
     * Created by initFigure on its first call and reused afterwards; applyColors and the other
     * apply and update methods need it to be non-null.
     */
    private DecoratedLine lineShape;

    /*+
     * インスタンスを生成します。
     */
    public LineFigure(ILinePresentation presentation) {
        setPresentationRef(new PresentationRef(null, presentation));
        setDepth(presentation.getDepth());
        initFigure();
        refresh();
    }

    /*+
     * 線フィギュアを構成する基本的なオブジェクトを構成します。
     */
    public void initFigure() {
        ILinePresentation line = (ILinePresentation) ((PresentationRef) getPresentationRef()).getPresentation();

        int depth = line.getDepth();

        Pnt2d[] points = new Pnt2d[2];

        points[0] = line.getStartLocation();
        points[1] = line.getEndLocation();

        // This guard stops the second initFigure call, the one made from refresh, from adding
        // another child; later calls only reapply the line style and z-order.
        if (lineShape == null) {
            lineShape = new DecoratedLine();
            lineShape.setPoints(points);

            // Runs after the field is assigned, because applyColors writes to lineShape.
            applyColors();

            lineShape.setFlags(0 | 1 | 0x100);

            // The pattern index is the depth minus one, so a depth of 1 gives pattern 0.
            lineShape.setPattern(depth - 1);

            lineShape.setPresentationRef(getPresentationRef());
            lineShape.setFilled(true);
            lineShape.addFigureListener(lineShape);
            lineShape.addFigureListener(this);

            addChild(lineShape, true);
        }

        applyLineStyle();
        applyZOrder();
    }

    /*+
     * 線の太さと両端の装飾を適用します。
     */
    public void applyColors() {
        ILinePresentation line = (ILinePresentation) ((PresentationRef) getPresentationRef()).getPresentation();

        lineShape.setBarbLength(5);
        lineShape.setStrokeWidth(ArrowStyleUtil.getLineWidth(line));
        lineShape.setDecoration(0, ArrowStyleUtil.getStartArrowFlag(line));
        lineShape.setDecoration(1, ArrowStyleUtil.getEndArrowFlag(line));
    }

    /*+
     * この線の線のスタイルを適用します。
     */
    public void applyLineStyle() {
        ILinePresentation line = (ILinePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        lineShape.setLayer(2);
        lineShape.setLineColor(ArrowStyleUtil.getLineColorValue(line));
        lineShape.setHandleSize(7);
    }

    /*+
     * 線の結合スタイルを設定します。
     */
    public void applyZOrder() {
        // refresh later replaces this fixed style with the presentation's line type through
        // updateLineType.
        lineShape.setLineStyle(3);
    }

    // Observer
    @Override
    public void update(Observable observable, Object event) {
        ILinePresentation line = (ILinePresentation) ((PresentationRef) getPresentationRef()).getPresentation();

        // An invalid presentation leaves the figure as it was last drawn.
        if (!line.isValid()) {
            return;
        }

        refresh();
    }

    /*+
     * 現在の表示情報からフィギュアの表示を更新します。
     */
    public void refresh() {
        ILinePresentation line = (ILinePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        setDepth(line.getDepth());
        // updateDepth writes to lineShape, so refresh relies on the constructor having run
        // initFigure before it.
        updateDepth();

        initFigure();

        Pnt2d[] points = new Pnt2d[2];

        points[0] = line.getStartLocation();
        points[1] = line.getEndLocation();

        lineShape.setPoints(points);

        applyColors();
        updateLineType();
    }

    /*+
     * 線のパターンを設定します。
     */
    public void updateDepth() {
        int depth = getDepth();
        lineShape.setPattern(depth - 1);
    }

    /*+
     * 線の種類を設定します。
     */
    public void updateLineType() {
        ILinePresentation line = (ILinePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        lineShape.setLineStyle(ArrowStyleUtil.getLineTypeIndex(line));
    }

    /*+
     * 指定した矩形とこの線が交差するか判定します。空の矩形は常に交差とみなします。
     */
    @Override
    public boolean intersects(Rectangle2d r) {
        // This check comes before the null check, so a figure whose child was never built still
        // reports a hit for an empty rectangle.
        if (r.isEmpty()) {
            return true;
        }

        if (lineShape == null) {
            return false;
        }

        if (lineShape.intersects(r)) {
            return true;
        }

        return false;
    }
}
