/*
 * Draws a state invariant presentation as a rounded box with a centred name label, and the figure
 * itself cannot be selected. The constructor and every valid Observable update call refresh.
 * refresh creates the box and label children on first need, places both from the presentation's
 * location, size, label and font, and then reapplies handle, line-style and z-order settings. The
 * label is held in the inherited primaryNode field and the box in lifelineBox. layoutBoxes,
 * updateZOrder and updateDepth use primaryNode without a null check, so updateFigures must have
 * run before them.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;

import java.util.Observable;

/**
 * 状態不変条件フィギュアです。
 */
public class StateInvariantFigure extends FigureBase {
    /**
     * 外枠フィギュア。
     */
    private RoundRectShape lifelineBox;

    /**
     * プレゼンテーション。
     */
    private IStateInvariantPresentation presentation;

    /**
     * 状態不変条件フィギュアを構築します。
     *
     * @param presentation プレゼンテーション
     */
    public StateInvariantFigure(
            IStateInvariantPresentation presentation) {

        this.presentation = presentation;
        setPresentationRef(
                new PresentationRef(presentation.getModel(), presentation));
        setDepth(presentation.getDepth());
        setSelectable(false);
        // refresh calls updateFigures again, but the ensure methods create each child only once,
        // so no duplicates are added.
        updateFigures();
        refresh();
    }

    /**
     * 最新の状態に更新します。
     */
    public void refresh() {
        // The box and label are laid out before the depth, handle and line-style settings are
        // reapplied to both.
        setDepth(presentation.getDepth());
        updateFigures();
        layoutBox();
        layoutLabel();
        updateDepth();
        layoutBoxes();
        updateZOrder();
    }

    /**
     * 通知を受けて最新の状態に更新します。
     *
     * @param o 通知元
     * @param arg 通知情報
     */
    @Override
    public void update(Observable o, Object arg) {
        // Notifications for an invalid presentation are ignored, so the figure keeps its last
        // layout.
        if (!presentation.isValid()) {
            return;
        }
        refresh();
    }

    /**
     * フィギュアを追加します。
     */
    public void updateFigures() {
        // The box is drawn first, behind the name.
        ensureBoxFigure();
        ensureNameFigure();
        layoutBoxes();
        updateZOrder();
        updateDepth();
    }

    /**
     * 名前フィギュアを追加します。
     */
    private void ensureNameFigure() {
        // The name is centred; 0x40 | 0x80 are its style flags.
        if (primaryNode == null) {
            primaryNode =
                    AppContext.FigureFactory.createLabel();
            // The two flags combine to 0xC0 before they are passed to setFlags.
            int flags = 0;
            // Resize mode 1 is only the starting value; layoutLabel switches between modes 0 and 1
            // on each refresh.
            primaryNode.setResizeMode(1);
            primaryNode.setFont(presentation.getFont());
            primaryNode.setFillColor(getBackgroundColor());
            primaryNode.setLineWidth(0);
            primaryNode.setAutoSize(false);
            flags |= 0x40;
            flags |= 0x80;
            primaryNode.setAlignment(1);
            primaryNode.setFlags(flags);
            addChild(primaryNode);
        }
    }

    /**
     * 外枠フィギュアを追加します。
     */
    private void ensureBoxFigure() {
        if (lifelineBox == null) {
            int flags = 0;
            // These flags give an initial line style of 5, but updateZOrder sets the box to style
            // 3 immediately after creation and on every refresh.
            flags |= 4;
            flags |= 1;
            lifelineBox = new RoundRectShape();
            lifelineBox.setLineStyle(flags);
            lifelineBox.setFilled(true);
            lifelineBox.setFillColor(getBackgroundColor());
            lifelineBox.setFillStyle(2);
            lifelineBox.setActive(true);
            lifelineBox.setMovable(true);
            lifelineBox.setResizable(true);
            lifelineBox.addFigureListener(lifelineBox);
            addChild(lifelineBox);
        }
    }

    /**
     * 外枠・名前フィギュアの表示設定を行います。
     */
    public void layoutBoxes() {

        // The box is checked for null here, but the label is not, so the label must already exist.
        if (lifelineBox != null) {
            lifelineBox.setStartPointIndex(2);
            lifelineBox.setHandleStyle(2);
            lifelineBox.setFillColor(
                    ArrowStyleUtil.getFillColorValue(presentation));
            lifelineBox.setHandleSize(7);
        }
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
    }

    /**
     * 線種を設定します。
     */
    public void updateZOrder() {
        if (lifelineBox != null) {
            lifelineBox.setLineStyle(3);
        }
        primaryNode.setLineStyle(1);
    }

    /**
     * 深度を設定します。
     */
    public void updateDepth() {
        // The box sits one below the figure's layer and the label four below. For example, layer
        // 10 puts the box at 9 and the label at 6.
        int depth = getLayer();
        if (lifelineBox != null) {
            lifelineBox.setZOrder(depth - 1);
        }

        primaryNode.setZOrder(depth - 4);
    }

    /**
     * ラベルを配置します。
     */
    private void layoutLabel() {
        Pnt2d p = presentation.getLocation();

        // px starts at the box's horizontal centre. py starts one box height above the top edge,
        // so the branch below replaces it whenever the height is positive.
        double px = p.x
                + (presentation.getWidth() / 2);
        double py =
                p.y
                - (presentation.getHeight());
        if (py < p.y) {
            // With the label and box heights at most 5 apart, the label moves down by half the
            // gap. For example, top 100, height 40 and label height 38 give 101. Otherwise it
            // moves down by a sixth of the label height; a label height of 12 gives 102.
            if ((Math.abs(presentation.getLabelHeight() -
                          presentation.getHeight())) <= 5) {
                py =
                        p.y +
                        Math.abs(presentation.getLabelHeight() -
                                 presentation.getHeight()) / 2;
            } else if (presentation.getLabelHeight() ==
                       presentation.getHeight()) {
                py = p.y;
            } else {
                py = p.y + presentation.getLabelHeight() / 6;
            }
        }


        //コンポーネントサイズを再設定
        double labelWidth = (presentation.getWidth() - 20);
        double labelHeight = presentation.getLabelHeight();
        // The label is 20 narrower than the box and is shifted left by half its width. For
        // example, x 50 and width 120 give a 100-wide label starting at 60, leaving 10 on each
        // side.
        px = px - (labelWidth / 2);

        // Multi-line labels use the name height and keep their size (resize mode 0). Single-line
        // labels keep the label height and grow to fit the text (resize mode 1).
        if (presentation.getLineCount(presentation.getLabel()) > 1) {
            primaryNode.setWordWrap(true);
            primaryNode.setResizeMode(0);
            labelHeight = presentation.getNameHeight();
        } else {
            primaryNode.setWordWrap(false);
            primaryNode.setResizeMode(1);
        }

        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setTextValue(presentation.getLabel());
        //プレゼンテーションのフォントを反映
        primaryNode.setFont(presentation.getFont());
        // The final height is either the label height or, for multi-line text, the name height
        // chosen above.
        primaryNode.setBounds(px, py,
                labelWidth, labelHeight);
    }

    /**
     * 外枠フィギュアを配置します。
     */
    private void layoutBox() {
        // Creates the box here too if needed, so this method also works when called before
        // updateFigures.
        ensureBoxFigure();
        Pnt2d p = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // The box always takes the presentation's full location and size, with fixed arc arguments
        // of 20 and 40.
        lifelineBox.setBoundsWithArc(
                p.x, p.y, width, height,
                20, 40);
    }
}
