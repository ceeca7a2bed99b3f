/*
 * Draws a final state as two filled shapes, an outer outline and an inner circle, both registered
 * as child figures and as figure listeners of this view. setBounds insets the inner shape by one
 * sixth of the size on each side, giving the two-ring look. The style setters route each setting
 * to one or both shapes, and setThickness layers the shapes just below the view's own layer.
 * itemChanged forwards a selection event to every registered listener.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.FinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * フィナルステート
 */
public class FinalStateView extends ExtensionPointFigure {
    private BodyShape inner;

    private BodyShape outer;

    /**
     * フィナルステートを作成する
     * @param element フィナルステート
     */
    public FinalStateView(IUPresentation element) {
        // The cast requires a FinalStatePresentation; any other presentation throws a
        // ClassCastException here.
        IFinalStatePresentation ufs = (FinalStatePresentation) element;
        Pnt2d point = ufs.getLocation();
        double w = ufs.getWidth();
        double h = ufs.getHeight();

        // 外枠を作成
        outer = new BodyShape(point.x, point.y, w, h);
        outer.setFilled(true);
        outer.setLineStyle(7);
        outer.setStartPointIndex(2);
        // 関連付け
        addChild(outer, true);
        addFigureListener((FigureListener) outer);

        // 内側の円を作成
        inner = new BodyShape(point.x, point.y, w, h);
        inner.setFilled(true);
        inner.setStartPointIndex(2);
        // 関連付け
        addChild(inner, true);
        addFigureListener((FigureListener) inner);
    }

    /**
     * 外枠と内側の円には、それぞれ1・2小さい値を設定する。
     * @param priority int
     */
    public void setThickness(int priority) {
    	super.setLayer(priority);
        // For example, priority 10 puts the view on layer 10, the outer shape on 9 and the inner
        // shape on 8.
        outer.setLayer(priority - 1);
        inner.setLayer(priority - 2);
    }

    public void setBorderWidth(int bw) {
        outer.setLineWidth(bw);
        inner.setLineWidth(bw);
    }

    /**
     * 矩形を設定する
     *
     * @param x
     *            左上のx座標
     * @param y
     *            左上のy座標
     * @param width
     *            矩形の幅
     * @param height
     *            矩形の高さ
     */
    public void setBounds(double x, double y, double width, double height) {
        outer.setLocation(x, y);
        outer.setWidth(width);
        outer.setHeight(height);
        // Worked example: width 60 and height 60 give dx = dy = 10, so the inner circle sits at
        // (x+10, y+10) and is 40 by 40, leaving an equal 10-unit margin on every side.
        double dx = width / 6;
        double dy = height / 6;
        inner.setLocation(x + dx, y + dy);
        inner.setWidth(width * 2 / 3);
        inner.setHeight(height * 2 / 3);
    }

    /**
     * フィルスタイルを設定する: the palette index of the outer circle's outline.
     *
     * @param i
     *            フィルスタイル
     */
    public void setFillStyle(int i) {
        // The inner circle keeps its own style.
        outer.setStartPointIndex(i);
        super.setFillStyle(i);
    }

    /**
     * ラインスタイルを設定する
     *
     * @param i
     *            ラインスタイル
     */
    public void setLineStyle(int i) {
        // Only the outer outline takes the line style, and the inner circle keeps whatever style
        // it already has.
        outer.setLineStyle(i);
    }

    public void setLineWidth(int i) {
        outer.setLineWidth(i);
        inner.setLineWidth(i);
    }

    /**
     * 色を設定する
     *
     * @param outerPaint
     *            アウターシェイプの塗りつぶし色
     * @param innerPaint
     *            インナーシェイプの塗りつぶし色
     */
    public void setFillColors(Paint outerPaint, Paint innerPaint) {
        outer.setFillColor(outerPaint);
        inner.setFillColor(innerPaint);
    }

    public void itemChanged(SelectionEvent se) {
        // The size is read once, so a listener added while events are being delivered is not
        // called in this pass.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            FigureListener li = (FigureListener) listeners
                    .get(i);
            li.itemChanged(se);
        }
    }
}
