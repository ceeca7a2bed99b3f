/*
 * Draws a transition presentation as a decorated line and a name label, plus a second polyline
 * while the line type is "railway". refresh reads the presentation's depth and reruns
 * initComponents. It then updates the arrows, line style and points, the label text, the
 * depth-based offsets and the constraint texts. The edge and label creation steps are guarded by
 * null checks, so repeated refreshes do not add duplicate children. As an Observer, update
 * refreshes only while the presentation is valid.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

/**
 * 遷移プレゼンテーションのビュー。
 */
public class TransitionPresentationView extends PathLabelsManager {

    /**
     * 表示オブジェクトです。
     */
    public DecoratedLine edgeView;

    /**
     * Set only while the line type is "railway" and null otherwise, so each use checks for null.
     */
    private PolylineFigure railwayView;

    public TransitionPresentationView(ITransitionPresentation presentation) {
        PresentationRef holder = new PresentationRef(presentation.getModel(),
                presentation
                );
        // The ref must be set before initComponents, because both creation steps read it.
        setPresentationRef(holder);
        initComponents();
        refresh();
    }

    /**
     * ビューコンポーネントを初期化します。
     */
    public void initComponents() {
        // Both figures must exist before updateLayout and applyDefaults, which dereference
        // edgeView and primaryNode.
        createEdgeView();
        createNameLabel();
        rebuildStereotypes();
        refreshConstraints();
        updateLayout();
        applyDefaults();
    }

    /**
     * ラベルを作成します。
     */
    private void createNameLabel() {
        if (primaryNode == null) {
            ITransitionPresentation presentation
                    = (ITransitionPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAutoSize(true);
            // The label's ref pairs the transition's model with its name presentation rather than
            // with the transition presentation.
            PresentationRef nameHolder = new PresentationRef(presentation.getModel(),
                    presentation.getNamePresentation()
                    );
            primaryNode.setPresentationRef(nameHolder);
            primaryNode.setFlags(1073741892);
            primaryNode.setPadding(-2);
            primaryNode.setLineWidth(0.0f);

            addChild(primaryNode);
        }
    }

    /**
     * エッジを作成します。
     */
    private void createEdgeView() {
        PresentationRef edgeHolder = (PresentationRef) getPresentationRef();

        if (edgeView == null) {
            edgeView = new DecoratedLine();
            edgeView.setPresentationRef(edgeHolder);
            edgeView.setStrokeWidth(5);
            edgeView.setFlags(9);
            edgeView.setPattern(-3);
            edgeView.addFigureListener(edgeView);
            edgeView.addFigureListener(this);

            addChild(edgeView);
        }
    }

    /**
     * コンポーネントのレイアウトを更新します。
     */
    public void updateLayout() {
        IUPresentation presentation = ((PresentationRef) getPresentationRef()).getPresentation();
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        edgeView.setHandleSize(7);
        edgeView.setPaint(ArrowStyleUtil.getLineColorValue(presentation));
        edgeView.setStartPointIndex(2);
        if (railwayView != null) {
            railwayView.setLineWidth(1);
        }

        // The stereotype nodes take the same colour index and handle style as the label.
        setNodeSize(2, 2);
    }

    /**
     * 主要な表示プロパティーを適用します。
     */
    public void applyDefaults() {
        edgeView.setLayer(3);
        primaryNode.setLayer(1);
        setZOrder(1);
    }

    /**
     * 境界を更新します。
     */
    public void updateBounds() {
        // Every offset here is derived from the depth; for a depth of 10 the pattern becomes 8 and
        // the railway layer and the label, stereotype and constraint paddings become 7.
        int offset = getDepth();

        edgeView.setPattern(offset - 2);
        if (railwayView != null) {
            railwayView.setLayer(offset - 3);
        }
        primaryNode.setPadding(offset - 3);
        setNodeOffset(offset - 3);
        setConstraintAlignment(offset - 3);
    }

    /**
     * 表示を更新します。
     */
    public void refresh() {
        ITransitionPresentation presentation
                = (ITransitionPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

        // The depth is stored before updateBounds, which derives its offsets from getDepth.
        setDepth(presentation.getDepth());
        initComponents();
        updateEdgeLine();
        setLabel(primaryNode, presentation.getNamePresentation());
        updateBounds();
        updateConstraintTexts();
    }

    /**
     * 表示を更新します。
     */
    public void update(Observable o, Object arg) {
        // Changes to a presentation that is no longer valid are ignored.
        if (!((PresentationRef) getPresentationRef()).getPresentation().isValid()) {
            return;
        }
        refresh();
    }

    /**
     * 線を更新します。
     */
    public void updateEdgeLine() {
        ITransitionPresentation presentation = (ITransitionPresentation)
                ((PresentationRef) edgeView.getPresentationRef()).getPresentation();
        // Slot 0 takes the start arrow and slot 1 the end arrow.
        edgeView.setDecoration(0, ArrowStyleUtil.getStartArrowFlag(presentation));

        // With no arrow type set the end falls back to decoration 1 rather than to the end arrow
        // flag.
        if (ArrowStyleUtil.getArrowTypeRaw(presentation) == null) {
            edgeView.setDecoration(1, 1);
        } else {
            edgeView.setDecoration(1, ArrowStyleUtil.getEndArrowFlag(presentation));
        }

        String lineStyleName = LineStyleUtil.getLineType(presentation);

        // "railway" draws a solid line of width 5 with the extra railway figure. "dash1" and
        // "dash2" use line styles 1 and 2 at width 1. Any other type is solid at width 1, except
        // that object flows in edition "J" use style 1. Every non-railway branch removes the
        // railway figure.
        if ("railway".equals(lineStyleName)) {
            edgeView.setLineStyle(0);
            edgeView.setStrokeWidth(5);
            createRailwayDecoration();
        } else if ("dash1".equals(lineStyleName)) {
            edgeView.setLineStyle(1);
            edgeView.setStrokeWidth(1);
            removeRailwayDecoration();
        } else if ("dash2".equals(lineStyleName)) {
            edgeView.setLineStyle(2);
            edgeView.setStrokeWidth(1);
            removeRailwayDecoration();
        } else {
            edgeView.setLineStyle(0);

            if (presentation.isObjectFlow()
                    && ResourceManager.getEdition().equals("J")) {
                edgeView.setLineStyle(1);
            }
            edgeView.setStrokeWidth(1);
            removeRailwayDecoration();
        }

        // Outer points are preferred and all points are the fallback. The railway figure gets the
        // same points, so both follow one path.
        Pnt2d[] points = presentation.getOuterPoints();
        if (points == null) {
            points = presentation.getAllPoints();
        }
        if (points != null) {
            edgeView.setPoints(points);
            if (railwayView != null) {
                railwayView.setPoints(points);
            }
        }

        edgeView.setPoints(points);
    }

    private void createRailwayDecoration() {
        // Created once and added as a child; it stays until a non-railway style removes it.
        if (railwayView == null) {
            railwayView = new PolylineFigure();
            railwayView.setLineWidth(5);
            addChild(railwayView);
            railwayView.setLineStyle(2);
            railwayView.setLineStyle(2);
        }
    }

    private void removeRailwayDecoration() {
        if (railwayView != null) {
            // Removed from the children and dropped, so a later railway style builds a new figure.
            removeChild(railwayView);
            railwayView = null;
        }
    }

    /**
     * 選択状態を設定します。
     */
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Selection is passed to both the edge and the label.
        edgeView.setSelected(isSelected);
        primaryNode.setSelected(isSelected);
    }

    /**
     * この表示が四角形とヒットするか判定します。
     * @param rect 四角形
     * @return ヒットする場合は真、それ以外は偽
     */
    public boolean intersects(Rectangle2d rect) {
        // An empty rectangle always counts as a hit. Otherwise only the edge line is tested, not
        // the label.
        if (rect.isEmpty()) {
            return true;
        }
        if (edgeView == null) {
            return false;
        }

        if (edgeView.intersects(rect)) {
            return true;
        }
        return false;
    }
}
