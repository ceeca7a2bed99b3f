/*
 * Draws a junction point as two child figures, an outline box and a filled body shape, both placed
 * from the JunctionPointPresentation held in the presentation reference. The constructor builds
 * and styles the children once through initFigures, then refresh copies the presentation's depth,
 * location and size onto them; update repeats refresh for each notification while the presentation
 * is valid. The two children sit on separate layers, and the outline passes its figure events to
 * this figure and to the body.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.JunctionPointPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

public class JunctionPointFigure extends FigureBase {

    private BoxFigure outlineFigure;

    private BodyShape junctionFigure;

    /**
     * コンストラクタ。
     *
     * @param presentation 接続点プレゼンテーション
     */
    public JunctionPointFigure(IUPresentation presentation) {
        // The reference must be set before initFigures, since both children are bound to it and
        // read their starting depth and bounds from it.
        setPresentationRef(
                new PresentationRef(presentation.getModel(), presentation));

        initFigures();
        refresh();
    }

    public void update(Observable o, Object arg) {
        IUPresentation presentation = ((JunctionPointPresentation) ((PresentationRef) getPresentationRef()).getPresentation());
        JunctionPointPresentation my = (JunctionPointPresentation) presentation;
        // Once the presentation is invalid, notifications are ignored and the last drawn geometry
        // stays.
        if (!my.isValid()) {
            return;
        }
        this.refresh();
    }    /**
     * オブジェクトの描画をリフレッシュ。
     */
    public void refresh() {
        IUPresentation presentation = ((JunctionPointPresentation) ((PresentationRef) getPresentationRef()).getPresentation());
        JunctionPointPresentation my = (JunctionPointPresentation) presentation;
        int depth = my.getDepth();
        // The base depth is stored first because updateDepths derives both child depths from it.
        setDepth(depth);

        // 優先序を変更。
        updateDepths();

        // 座標を変更。
        updateGeometry();
    }    /**
     * 優先序を変更。
     */
    public void updateDepths() {
        // With base depth 10 the outline gets 8 and the junction 9, replacing the depths set at
        // creation, since the constructor runs refresh right after initFigures.
        int baseDepth = getDepth();

        // 外形のDepthを設定。
        outlineFigure.setDepth(baseDepth - 2);

        // 接続点Depthを設定。
        junctionFigure.setDepth(baseDepth - 1);
    }    /**
     * 図形を初期化する。
     */
    private void initFigures() {
        // The junction is created first because createOutline registers junctionFigure as a
        // listener of the outline, and styleFigures uses both children.
        createJunction();
        createOutline();

        styleFigures();

        updateLayers();
    }    /**
     * 外形を初期化する。
     */
    private void createOutline() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        IUPresentation presentation = ref.getPresentation();
        JunctionPointPresentation my = (JunctionPointPresentation) presentation;
        int depth = my.getDepth();

        // 外形が未作成の場合のみ作成。
        if (outlineFigure == null) {
            // 外形を作成。
            outlineFigure = new BoxFigure();

            outlineFigure.setFlags(0 | 1 | 4);

            // 要素を設定。
            outlineFigure.setPresentationRef(ref);
            outlineFigure.setDepth(depth - 1);
            outlineFigure.setLineWidth(0.0F);
            outlineFigure.addFigureListener(
                    (FigureListener) outlineFigure);

            // 座標変更をこのFigureに通知
            outlineFigure.addFigureListener((FigureListener) this);
            outlineFigure.addFigureListener((FigureListener) junctionFigure);

            // ハンドルツールの管理下に置く。
            addChild(outlineFigure, true);
        }
    }    /**
     * 接続点Figureを初期化する。
     */
    private void createJunction() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        JunctionPointPresentation presentation = (JunctionPointPresentation) ref.getPresentation();
        // The location and size read here only seed the body when it is first built;
        // updateGeometry later resets both.
        Pnt2d location = presentation.getLocation();
        int depth = presentation.getDepth();

        // 接続点が未作成の場合のみ作成。
        if (junctionFigure == null) {
            // 接続点Figureを作成。
            junctionFigure = new BodyShape(
                    location.x, location.y,
                    presentation.getWidth(),
                    presentation.getHeight());

            junctionFigure.setPresentationRef(ref);

            junctionFigure.setSelectable(true);
            // 接続点の優先序を設定。
            junctionFigure.setDepth(depth - 2);
            junctionFigure.setLineWidth(2);

            addChild(junctionFigure);
        }
    }    /**
     * スタイルを適用する。
     */
    public void styleFigures() {
        junctionFigure.setHandleSize(7);

        junctionFigure.setStartPointIndex(2);

        junctionFigure.setHandleStyle(2);

        // 塗りつぶし色を設定。
        junctionFigure.setFillColor(fillColors[2]);
        junctionFigure.setFilled(true);

        outlineFigure.setHandleStyle(2);
    }    /**
     * 表示順序を変更する。
     */
    public void updateLayers() {
        junctionFigure.setLayer(2);
        outlineFigure.setLayer(1);
    }    /**
     * 座標を変更する。
     */
    public void updateGeometry() {
        // Both children take exactly the presentation's location, width and height, so they always
        // overlap.
        PresentationRef ref = (PresentationRef) getPresentationRef();
        IUPresentation presentation = ref.getPresentation();
        JunctionPointPresentation my = (JunctionPointPresentation) presentation;
        Pnt2d location = my.getLocation();
        double width = my.getWidth();
        double height = my.getHeight();

        // 外形の位置を設定。
        outlineFigure.setLocation(location.x, location.y);
        outlineFigure.setWidth(width);
        outlineFigure.setHeight(height);

        // 接続点の位置を設定。
        junctionFigure.setLocation(location.x, location.y);
        junctionFigure.setWidth(width);
        junctionFigure.setHeight(height);
    }    /**
     * この図形が指定の長方形と交わるかどうかを判断。
     *
     * @param r 長方形
     * @return 交わるか否か
     */
    public boolean isWithinBounds(Rectangle2d r) {
        // 図形を構成しない場合は何もしない。
        if (outlineFigure == null) {
            return false;
        }

        // 選択範囲が空でない場合
        if (!r.isEmpty()) {
            // 外形が選択範囲内にない場合はスキップ
            if (!outlineFigure.intersects(r)) {
                return false;
            }
        }
        // Reached when the rectangle is empty, which counts as a match for any built figure, or
        // when the outline intersects it; a rectangle lying wholly beside the junction returns
        // false above.
        return true;
    }

}
