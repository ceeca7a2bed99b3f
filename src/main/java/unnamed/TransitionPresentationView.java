package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

/**
 * 遷移プレゼンテーションのビュー。
 */
public class TransitionPresentationView extends PresentationView {

    /**
     * 表示オブジェクトです。
     */
    public DecoratedLine edgeView;

    private PolylineFigure railwayView;

    /**
     * Builds the components, then calls refresh(), which runs initComponents() again; the null
     * checks in the create methods keep that second pass from adding figures twice.
     */
    public TransitionPresentationView(ITransitionPresentation presentation) {
        PresentationRef holder = new PresentationRef(presentation.getModel(),
                presentation
                );
        setElementHolder(holder);
        initComponents();
        refresh();
    }

    /**
     * ビューコンポーネントを初期化します。
     */
    public void initComponents() {
        // The edge is created before the label, and updateLayout() and applyDefaults() below
        // dereference both, so neither call may move ahead of these two.
        createEdgeView();
        createNameLabel();
        initLayout();
        updateLayout();
        applyDefaults();
    }

    /**
     * ラベルを作成します。
     */
    private void createNameLabel() {
        // Guarded so that repeated calls from refresh() reuse the existing label instead of adding
        // another figure.
        if (primaryNode == null) {
            ITransitionPresentation presentation
                    = (ITransitionPresentation) ((PresentationRef) getElementHolder()).getPresentation();

            primaryNode = AppContext.FigureFactory.createTextFigure();
            primaryNode.setAutoSize(true);
            // The label holds the name presentation, not the transition itself, so selecting or
            // editing the label acts on the name.
            PresentationRef nameHolder = new PresentationRef(presentation.getModel(),
                    presentation.getNamePresentation()
                    );
            primaryNode.setElementHolder(nameHolder);
            primaryNode.setFontStyle(1073741892);
            primaryNode.setYOffset(-2);
            primaryNode.setMargin(0.0f);

            addFigure(primaryNode);
        }
    }

    /**
     * エッジを作成します。
     */
    private void createEdgeView() {
        PresentationRef edgeHolder = (PresentationRef) getElementHolder();

        if (edgeView == null) {
            edgeView = new DecoratedLine();
            edgeView.setElementHolder(edgeHolder);
            edgeView.setStrokeWidth(5);
            edgeView.setFlags(9);
            edgeView.setPattern(-3);
            // The line listens to itself as well as to this view, so its own figure events reach
            // it too.
            edgeView.addFigureListener(edgeView);
            edgeView.addFigureListener(this);

            addFigure(edgeView);
        }
    }

    /**
     * コンポーネントのレイアウトを更新します。
     */
    public void updateLayout() {
        IUPresentation presentation = ((PresentationRef) getElementHolder()).getPresentation();
        primaryNode.setHorizontalAlign(2);
        primaryNode.setVerticalAlign(2);
        edgeView.setArrowSize(7);
        edgeView.setPaint(ArrowStyleUtil.getArrowStyle(presentation));
        edgeView.setJoinStyle(2);
        if (railwayView != null) {
            railwayView.setLineWidth(1);
        }

        // This fixes a 2x2 size; refresh() later adjusts the real extent through updateBounds()
        // and updateSize().
        setSize(2, 2);
    }

    /**
     * 主要な表示プロパティーを適用します。
     */
    public void applyDefaults() {
        edgeView.setEndpointSize(3);
        primaryNode.setBorderStyle(1);
        setZOrder(1);
    }

    /**
     * 境界を更新します。
     */
    public void updateBounds() {
        // Every offset here is derived from the current height; for a height of 10 the pattern
        // becomes 8 and the label, right and railway offsets become 7.
        int offset = getHeight();

        edgeView.setPattern(offset - 2);
        if (railwayView != null) {
            railwayView.setLineWidth(offset - 3);
        }
        primaryNode.setYOffset(offset - 3);
        setLabelOffset(offset - 3);
        setRightOffset(offset - 3);
    }

    /**
     * 表示を更新します。
     */
    public void refresh() {
        ITransitionPresentation presentation
                = (ITransitionPresentation) ((PresentationRef) getElementHolder()).getPresentation();

        setDepth(presentation.getDepth());
        // initComponents() also resets the layout and defaults on every refresh, so settings made
        // on the figures between refreshes are overwritten.
        initComponents();
        updateEdgeLine();
        setLabelPresentation(primaryNode, presentation.getNamePresentation());
        updateBounds();
        updateSize();
    }

    /**
     * 表示を更新します。
     */
    public void update(Observable o, Object arg) {
        // Updates for a presentation that is no longer valid are dropped, so a removed transition
        // is not redrawn.
        if (!((PresentationRef) getElementHolder()).getPresentation().isValid()) {
            return;
        }
        refresh();
    }

    /**
     * 線を更新します。
     */
    public void updateEdgeLine() {
        ITransitionPresentation presentation = (ITransitionPresentation)
                ((PresentationRef) edgeView.getElementHolder()).getPresentation();
        edgeView.setDecoration(0, ArrowStyleUtil.getStartDecoration(presentation));

        // With no end decoration the end falls back to style 1 rather than to the end arrow style.
        if (ArrowStyleUtil.getEndDecoration(presentation) == null) {
            edgeView.setDecoration(1, 1);
        } else {
            edgeView.setDecoration(1, ArrowStyleUtil.getEndArrowStyle(presentation));
        }

        String lineStyleName = LineStyleUtil.getLineStyleName(presentation);

        // Only the "railway" style keeps the extra railway polyline; every other branch removes it
        // so it never lingers after a style change.
        if ("railway".equals(lineStyleName)) {
            edgeView.setLineStyle(0);
            edgeView.setLineStyle(5);
            createRailwayDecoration();
        } else if ("dash1".equals(lineStyleName)) {
            edgeView.setLineStyle(1);
            edgeView.setLineStyle(1);
            removeRailwayDecoration();
        } else if ("dash2".equals(lineStyleName)) {
            edgeView.setLineStyle(2);
            edgeView.setLineStyle(1);
            removeRailwayDecoration();
        } else {
            edgeView.setLineStyle(0);

            // For object flows, the default style is drawn dashed only when the language is "J".
            if (presentation.isObjectFlow()
                    && ResourceManager.getEdition().equals("J")) {
                edgeView.setLineStyle(1);
            }
            edgeView.setLineStyle(1);
            removeRailwayDecoration();
        }

        // Outer points take priority; all points are used only when no outer points exist.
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

        // This call repeats the one above and still runs when points is null.
        edgeView.setPoints(points);
    }

    private void createRailwayDecoration() {
        if (railwayView == null) {
            railwayView = new PolylineFigure();
            railwayView.setLineWidth(5);
            addFigure(railwayView);
            railwayView.setLineStyle(2);
            railwayView.setLineStyle(2);
        }
    }

    private void removeRailwayDecoration() {
        if (railwayView != null) {
            removeFigure(railwayView);
            railwayView = null;
        }
    }

    /**
     * 選択状態を設定します。
     */
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        edgeView.setSelected(isSelected);
        primaryNode.setSelected(isSelected);
    }

    /**
     * この表示が四角形とヒットするか判定します。
     * @param rect 四角形
     * @return ヒットする場合は真、それ以外は偽
     */
    public boolean hitsRectangle(Rectangle2d rect) {
        // An empty rectangle always counts as a hit, even before the edge exists.
        if (rect.isEmpty()) {
            return true;
        }
        if (edgeView == null) {
            return false;
        }

        if (edgeView.hitsRectangle(rect)) {
            return true;
        }
        return false;
    }
}
