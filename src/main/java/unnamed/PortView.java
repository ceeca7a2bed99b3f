/*
 * Draws a port as a box with a name label, both owned through references to the port's
 * presentation. The constructor sets owner and depth, creates the children and then runs
 * refreshFigures. update runs that same refresh for valid presentations. Each refresh re-reads the
 * presentation, renews the owner and depth, reapplies z-order, colours and layer, and copies
 * bounds, visibility and text onto the box and the label.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;

import java.util.Observable;

/**
 * Portクラスのプレゼンテーションを表現するレイアウト管理機能を提供するクラス。
 */
public class PortView extends FigureBase {

    /**
     * オーダーボックス
     */
    private BoxFigure boxFigure;

    /**
     * コンストラクタ。
     * @param presentation Portクラスのプレゼンテーション
     */
    public PortView(IPortPresentation presentation) {
        // プレゼンテーションのオーナー設定
        PresentationRef ref =
                new PresentationRef(presentation.getModel(), presentation);
        // The owner must be set first, because the child builders and configureBox read the
        // presentation back through it.
        setOwner(ref);

        // プレゼンテーションのdepth設定
        setDepth(presentation.getDepth());

        // 各種Child生成
        buildFigures();
        // Child復元
        refreshFigures();
    }

    /**
     * 各種Childをオーダーに登録する。
     */
    public void buildFigures() {
        ensureBox();
        ensureNameText();
        configureBox();
        adjustZOrder();
    }

    /**
     * Boxを生成する。
     */
    private void ensureBox() {
        // Created once; the box listens to itself and to this view, and shares the view's owner.
        if (boxFigure == null) {
            boxFigure = new BoxFigure();
            boxFigure.setResizable(true);
            boxFigure.setStartPointIndex(2);
            int flags = 0 | 1 | 4;
            boxFigure.setFlags(flags);
            boxFigure.setOwner(getOwner());
            boxFigure.setPadding(0);
            boxFigure.addFigureListener((FigureListener) boxFigure);

            boxFigure.addFigureListener((FigureListener) this);
            addChild(boxFigure);
        }
    }

    /**
     * Nameテキストを生成する。
     */
    private void ensureNameText() {
        // The label's owner pairs the model with the name sub-presentation, not with the port
        // presentation.
        if (primaryNode == null) {
            IPortPresentation presentation =
                    (IPortPresentation) ((PresentationRef) getOwner()).getPresentation();

            int flags = 0 | 0x40 | 4;

            primaryNode = AppContext.FigureFactory.createLabel();
            PresentationRef pref =
                    new PresentationRef(
                            presentation.getModel(),
                            presentation.getNamePresentation());
            primaryNode.setOwner(pref);
            primaryNode.setFlags(flags);

            primaryNode.setLineWidth(0.0F);

            addChild(primaryNode);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void update(Observable observable, Object event) {
        IPortPresentation presentation =
                (IPortPresentation) ((PresentationRef) getOwner()).getPresentation();
        // Invalid presentations leave the figures as they were.
        if (!presentation.isValid()) {
            return;
        }
        refreshFigures();
    }

    /**
     * 各種Childを更新します。
     */
    public void refreshFigures() {
        // adjustLayer here uses boxFigure and primaryNode, which the constructor's buildFigures
        // call has already created; the buildFigures call that follows only reapplies colours and
        // layer once they exist.
        IPortPresentation presentation =
                (IPortPresentation) ((PresentationRef) getOwner()).getPresentation();
        // オーナーの更新
        setOwner(new PresentationRef(presentation.getModel(),
                presentation));
        // 表示depthの更新
        setDepth(presentation.getDepth());
        // レイヤー調整
        adjustLayer();
        // 子要素の構築
        buildFigures();
        updateBox();
        updateNameText();
    }

    /**
     * Nameテキストを更新します。
     */
    private void updateNameText() {
        IPortPresentation presentation =
                (IPortPresentation) ((PresentationRef) getOwner()).getPresentation();

        // The label owner is renewed on every refresh, so it always refers to the presentation's
        // current name presentation.
        PresentationRef nameRef =
                new PresentationRef(
                        presentation.getModel(),
                        presentation.getNamePresentation());
        primaryNode.setOwner(nameRef);

        String portLabel = presentation.getLabel();
        // The label shows only when its text is non-empty and the port is visible; the box follows
        // the same visibility flag.
        boolean visible =
                !portLabel.equals("") && presentation.getVisibility();
        primaryNode.setEnabled(visible);
        primaryNode.setTextValue(portLabel);
        primaryNode.setName(presentation.getName());
        primaryNode.setFont(presentation.getFont());
        primaryNode.setRect(presentation.getNamePresentation()
                .getRect());
    }

    /**
     * Boxを更新します。
     */
    private void updateBox() {
        IPortPresentation presentation =
                (IPortPresentation) ((PresentationRef) getOwner()).getPresentation();
        // The box takes the port's location and size directly, with no margin.
        boxFigure.setOwner(getOwner());
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        boxFigure.setLocation(location.x, location.y);
        boxFigure.setWidth(width);
        boxFigure.setHeight(height);

        boxFigure.setEnabled(presentation.getVisibility());
    }

    /**
     * レイヤーZオーダー調整
     */
    public void adjustLayer() {
        // With depth d the box gets z-order d - 1 and the label's padding is set to d - 2; for
        // depth 6 that is 5 and 4.
        int value = getDepth();
        boxFigure.setZOrder(value - 1);
        primaryNode.setPadding(value - 2);
    }

    /**
     * Box設定
     */
    public void configureBox() {
        // The presentation is read as a RectPresentation so the colour helpers can take its line
        // and fill colours.
        RectPresentation rp =
                (RectPresentation) ((PresentationRef) getOwner()).getPresentation();
        boxFigure.setHandleStyle(2);
        boxFigure.setLineColor(ArrowStyleUtil.getLineColorValue(rp));
        boxFigure.setFillColor(ArrowStyleUtil.getFillColorValue(rp));
        boxFigure.setHandleSize(7);
    }

    /**
     * ZOrder調整
     */
    public void adjustZOrder() {
        // The box goes to layer 2 and the label gets line width 1.
        boxFigure.setLayer(2);
        primaryNode.setLineWidth(1);
    }
}
