/*
 * Draws an interaction use as a filled frame box with a closed head tag at its top-left corner, an
 * operator label inside the tag, and a guard label below it. The constructor links the figure to
 * the presentation and runs layoutAll. layoutAll creates the child figures once, places them from
 * the presentation's location and sizes, then applies colors, line widths, line style, fill and
 * depths. update repeats layoutAll on each observed change while the presentation is valid. The
 * frame, the head tag and the operator label each notify themselves and this view, and the frame
 * also notifies the guard label.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

import java.util.Observable;

/**
 * InteractionUse視覚要素クラス
 */
public class InteractionUseView extends FigureBase {
    /** ポリライン×1 */
    private PolylineFigure headShape;
    /** 矩形×1 */
    private BoxFigure frame;
    /** オペレータ×1 */
    private ActiveFigure operatorLabel;

    /**
     * コンストラクタ。
     * プレゼンテーションと関連付けをします。
     * @param presentation プレゼンテーションモデル
     */
    public InteractionUseView(IInteractionUsePresentation presentation) {
        super();
        setPresentationRef(new PresentationRef(presentation.getModel(),
                              presentation));

        // 奥行き
        setDepth(presentation.getDepth());

        layoutAll();
    }

    /**
     * 各部位を作成します。
     */
    private void createFigures() {
        // The frame comes first because createGuard registers the guard as a listener on the
        // frame, which must already exist.
        createFrame();
        createShapes();
        createGuard();
    }

    /**
     * ガードを作成します。
     */
    private void createGuard() {
        // primaryNode is inherited. It is built only once and serves here as the guard label.
        if (primaryNode == null) {
            // ガードフィギュア
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0.0f);
            primaryNode.setFlags(0
                | 0x40
                | 0x80);

            // 長方形にリスナを追加する
            frame.addFigureListener((FigureListener) primaryNode);

            // ラベルを追加する
            addChild(primaryNode);
        }
    }

    /**
     * 特殊形状ポリラインを作成します。
     */
    private void createShapes() {
        // Each part is created only while still null, so repeated layoutAll calls reuse the
        // existing figures.
        if (headShape == null) {
            headShape = new PolylineFigure();
            headShape.setPresentationRef(getPresentationRef());
            headShape.setClosed(true);
            headShape.setLineStyle(0);

            // リスナを追加する
            headShape.addFigureListener((FigureListener) headShape);
            headShape.addFigureListener((FigureListener) this);

            this.addChild(headShape, true);
        }

        if (operatorLabel == null) {
            operatorLabel = AppContext.FigureFactory.createLabel();
            operatorLabel.setAlignment(1);
            operatorLabel.setPresentationRef(getPresentationRef());
            operatorLabel.setLineWidth(0.0f);
            operatorLabel.setFlags(0
                | 0x40
                | 0x40000000);
            operatorLabel.setSelectable(false);

            // リスナを追加する
            operatorLabel.addFigureListener((FigureListener) operatorLabel);
            operatorLabel.addFigureListener((FigureListener) this);

            this.addChild(operatorLabel);
        }
    }

    /**
     * 長方形を作成します。
     */
    private void createFrame() {
        if (frame == null) {
            frame = new BoxFigure();
            frame.setFlags(0
                    | 1
                    | 4);
            frame.setFillStyle(2);
            frame.setPresentationRef(getPresentationRef());
            frame.setLineStyle(0);
            frame.setFilled(true);

            // リスナを追加する
            frame.addFigureListener((FigureListener) frame);
            frame.addFigureListener((FigureListener) this);

            this.addChild(frame, true);
        }
    }

    /**
     * 全ての部位のレイアウトを行います。
     */
    private void layoutAll() {
        // Placement runs before styling. applyDepths goes last and first refreshes this view's
        // depth from the presentation.
        createFigures();
        layoutFrame();
        layoutOperator();
        layoutGuard();
        applyPalette();
        applyLineWidth();
        applyLineStyle();
        applyFill();
        applyDepths();
    }

    /**
     * 長方形のレイアウトをします。
     */
    private void layoutFrame() {
        IInteractionUsePresentation presentation = getPresentation();
        Pnt2d location = presentation.getLocation();
        frame.setLocation(location);
        frame.setWidth(presentation.getWidth());
        frame.setHeight(presentation.getHeight());
    }

    /**
     * オペレータのレイアウトをします。
     */
    private void layoutOperator() {
        IInteractionUsePresentation presentation = getPresentation();
        operatorLabel.setFont(presentation.getFont());
        operatorLabel.setTextValue(UInteractionUse.OPERATOR.toString());

        Pnt2d location = presentation.getLocation();

        // +10, +5はマージン。
        double x = location.x + 10;
        double y = location.y + 5;
        double width = presentation.getHeadNameWidth();
        double height = presentation.getLabelHeight();

        operatorLabel.setRect(new Rectangle2d(x, y, width, height));

        // headNameの幅に左右のマージンを加えた幅。
        double width1 = 20 + presentation.getHeadNameWidth();
        // +5はマージン。
        double height1 = 5 + presentation.getHeadNameHeight() + 5;

        // For location (100,50) and a head name 40 wide and 12 high, width1 is 60 and height1 is
        // 22, giving points (160,50), (160,62), (150,72) and (100,72). The step from the second to
        // the third point cuts the lower right corner by 10.
        Pnt2d[] pnts = new Pnt2d[4];
        pnts[0] = new Pnt2d(location.x + width1, location.y);
        pnts[1] = new Pnt2d(location.x + width1, location.y + height1 - 10);
        pnts[2] = new Pnt2d(location.x + width1 - 10, location.y + height1);
        pnts[3] = new Pnt2d(location.x, location.y + height1);

        headShape.setPoints(pnts);
    }

    /**
     * ガードのレイアウトをします。
     */
    private void layoutGuard() {
        IInteractionUsePresentation presentation = getPresentation();
        primaryNode.setFont(presentation.getFont());
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getLabel());

        Pnt2d location = presentation.getLocation();

        // +10はマージン。
        double x;
        // The guard is centred in the frame when its name plus a 20 margin fits. For example, a
        // frame 200 wide and a name 80 wide give x = location.x + 60. A name wider than 180 starts
        // 10 in from the left instead.
        if (presentation.getNameWidth() + 20 <= frame.getWidth()) {
            x = location.x + (frame.getWidth() - presentation.getNameWidth()) / 2.0;
        } else {
            x = location.x + 10;
        }

        // +5,+10はマージン。
        double y = location.y + 10 + presentation.getHeadNameHeight() + 5;
        double width = presentation.getNameWidth();
        double height = presentation.getNameHeight();

        // With a head name 12 high, the guard's top is location.y + 27, below the 22-high head tag
        // area.
        primaryNode.setRect(new Rectangle2d(x, y, width, height));
    }

    /**
     * 線種を適用します。
     */
    private void applyLineStyle() {
        IInteractionUsePresentation presentation = getPresentation();

        frame.setLineStyle(5);
        // The final line style for both frame and head tag follows the presentation's setting
        // through ArrowStyleUtil.
        frame.setLineStyle(ArrowStyleUtil.getLineTypeIndex(presentation));
        headShape.setLineStyle(5);
        headShape.setLineStyle(ArrowStyleUtil.getLineTypeIndex(presentation));
    }

    /**
     * 埋め方を適用します。
     */
    private void applyFill() {
        IInteractionUsePresentation presentation = getPresentation();

        // This runs after applyPalette in layoutAll, so this fill color replaces the one
        // applyPalette set on the frame.
        frame.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        headShape.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
    }

    /**
     * 奥行きを適用します。
     */
    private void applyDepths() {
        setDepth(getPresentation().getDepth());

        // Children are stacked relative to this view's depth d: the frame at d, the head tag at
        // d−1 and both labels at d−2. With d=10, the labels get 8.
        frame.setDepth(getDepth());
        headShape.setDepth(getDepth() - 1);
        operatorLabel.setDepth(getDepth() - 2);
        primaryNode.setDepth(getDepth() - 2);
    }

    public void update(Observable o, Object arg) {
        // Changes that arrive while the presentation is invalid are ignored, and the last layout
        // stays in place.
        if (!getPresentation().isValid()) {
            return;
        }
        layoutAll();
    }

    /**
     * 色を適用します。
     */
    public void applyPalette() {
        IInteractionUsePresentation presentation = getPresentation();

        // Only the frame gets a fill color here; the head tag's fill is set in applyFill.
        frame.setStartPointIndex(2);
        frame.setFillColor(ArrowStyleUtil.getFillColor(presentation));
        frame.setLineColor(ArrowStyleUtil.getLineColor(presentation));
        frame.setHandleSize(7);
        headShape.setStartPointIndex(2);
        headShape.setLineColor(ArrowStyleUtil.getLineColor(presentation));
        headShape.setHandleSize(7);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
    }

    /**
     * 線の幅を適用します。
     */
    public void applyLineWidth() {
        frame.setLineWidth(3);
        headShape.setLineWidth(3);
        primaryNode.setLineWidth(1);
    }

    /**
     * プレゼンテーションを取得します。
     * @return プレゼンテーションモデル
     */
    public IInteractionUsePresentation getPresentation() {
        // The stored reference must be a PresentationRef wrapping an IInteractionUsePresentation;
        // any other type throws ClassCastException.
        return (IInteractionUsePresentation)
               ((PresentationRef) getPresentationRef()).getPresentation();
    }
}
