package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

/**
 * An initial state drawn as a filled circle over an outline box. Both sit at the presentation's
 * location and use its size.
 */
public class InitialStateFigure extends FigureBase {

    private BoxFigure outlineFigure;

    private BodyShape stateFigure;

    /**
     * コンストラクタ。
     *
     * @param presentation 開始状態プレゼンテーション
     */
    public InitialStateFigure(IUPresentation presentation) {
        // The presentation must be stored before initFigures, which reads it through
        // getInitialStatePresentation.
        setPresentationRef(
                new PresentationRef(presentation.getModel(), presentation));

        initFigures();
        refresh();
    }

    public void update(Observable o, Object arg) {
        // Notifications for a presentation that is no longer valid are ignored.
        if (!getInitialStatePresentation().isValid()) {
            return;
        }
        this.refresh();
    }

    /**
     * オブジェクトの描画をリフレッシュ。
     */
    public void refresh() {
        // The figure's own depth is set first, because updateDepths derives both child depths from
        // it.
        setDepth(getInitialStatePresentation().getDepth());

        // 優先序を変更。
        updateDepths();

        // 座標を変更。
        updateGeometry();
    }

    /**
     * 優先序を変更。
     */
    public void updateDepths() {
        // For example, with depth 10 the outline gets 8 and the circle 9; refresh replaces the
        // depths set when the figures were created.
        int baseDepth = getDepth();

        // 外形のDepthを設定。
        outlineFigure.setDepth(baseDepth - 2);

        // 開始状態のDepthを設定。
        stateFigure.setDepth(baseDepth - 1);
    }

    /**
     * 図形を初期化する。
     */
    private void initFigures() {
        // The circle must exist before the outline, because the outline registers stateFigure as
        // a listener and would otherwise add null.
        createState();
        createOutline();

        // styleFigures and updateLayers use both figures, so they run only after both are created.
        styleFigures();

        updateLayers();
    }

    /**
     * 外形を初期化する。
     */
    private void createOutline() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        int depth = getInitialStatePresentation().getDepth();

        // 外形が未作成の場合のみ作成。
        if (outlineFigure == null) {
            // Created only once, so a second call adds no second set of listeners.
            outlineFigure = new BoxFigure();

            // The flags are combined bitwise; 0 | 1 | 4 is 5.
            outlineFigure.setFlags(0 | 1 | 4);

            outlineFigure.setPresentationRef(ref);
            outlineFigure.setDepth(depth - 1);
            outlineFigure.setLineWidth(0.0F);
            outlineFigure.addFigureListener(
                    (FigureListener) outlineFigure);

            // 座標変更をこのFigureに通知
            outlineFigure.addFigureListener((FigureListener) this);
            // The circle follows the outline's changes, so moving the handled outline moves the
            // circle too.
            outlineFigure.addFigureListener((FigureListener) stateFigure);

            // ハンドルツールの管理下に置く。
            addChild(outlineFigure, true);
        }
    }

    /**
     * 開始状態の円を初期化する。
     */
    private void createState() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        IInitialStatePresentation presentation = getInitialStatePresentation();
        Pnt2d location = presentation.getLocation();
        int depth = presentation.getDepth();

        // 円が未作成の場合のみ作成。
        if (stateFigure == null) {
            // Created only once; later calls keep the existing circle and its settings.
            stateFigure = new BodyShape(
                    location.x, location.y,
                    presentation.getWidth(),
                    presentation.getHeight());

            stateFigure.setPresentationRef(ref);

            stateFigure.setSelectable(true);
            stateFigure.setDepth(depth - 2);
            stateFigure.setLineWidth(2);

            addChild(stateFigure);
        }
    }

    /**
     * スタイルを適用する。
     */
    public void styleFigures() {
        stateFigure.setHandleSize(7);

        stateFigure.setStartPointIndex(2);

        stateFigure.setHandleStyle(2);

        // The circle is always filled, like the inner dot of a final state.
        stateFigure.setFilled(true);
        // fillColors must hold at least three entries.
        stateFigure.setFillColor(fillColors[2]);

        outlineFigure.setHandleStyle(2);
    }

    /**
     * 表示順序を変更する。
     */
    public void updateLayers() {
        stateFigure.setLayer(2);
        outlineFigure.setLayer(1);
    }

    /**
     * 座標を変更する。
     */
    public void updateGeometry() {
        // Both figures get the same location and size, so the circle covers the outline exactly.
        IInitialStatePresentation presentation = getInitialStatePresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();

        // 外形の位置を設定。
        outlineFigure.setLocation(location.x, location.y);
        outlineFigure.setWidth(width);
        outlineFigure.setHeight(height);

        // 円の位置を設定。
        stateFigure.setLocation(location.x, location.y);
        stateFigure.setWidth(width);
        stateFigure.setHeight(height);
    }

    public IInitialStatePresentation getInitialStatePresentation() {
        // Throws ClassCastException if the stored presentation is not an
        // IInitialStatePresentation.
        return (IInitialStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
    }

    /**
     * Hit testing uses the outline only; an empty rectangle always hits once the outline exists.
     */
    public boolean intersects(Rectangle2d r) {
        // Before the outline is built nothing hits.
        if (outlineFigure == null) {
            return false;
        }
        if (!r.isEmpty() && !outlineFigure.intersects(r)) {
            return false;
        }
        return true;
    }

}
