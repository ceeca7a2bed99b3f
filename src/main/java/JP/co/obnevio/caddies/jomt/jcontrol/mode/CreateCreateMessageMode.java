/*
 * Draws a UML create message in a sequence diagram. The user picks a start (classifier role,
 * activation, frame, interaction use or empty space) and a target lifeline, and the mode builds a
 * MessagePresentation and runs a CreateCreateMessageCommand. While the user drags, previewPoints
 * keeps the arrow horizontal at the start point's height and snaps its end to the target's anchor.
 * endPreview outlines the combined-fragment operand the arrow falls in. Those outlines live in the
 * inherited figureMap, keyed by fragment presentation, and findFirstFragment reads that map later
 * to tell the command which fragment the message belongs to. clearHover separately places lifeline
 * name labels along the viewport's top edge.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCreateMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DiagramEditorView;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.TextBoxFigure;

/**
 * create メッセージの作成について実装するクラスです。<p>
 */
public class CreateCreateMessageMode extends CreateRelationMode {

    /**
     * Label figures that clearHover added to the selection holder; each call removes them and
     * rebuilds the list, and the field is null only before the first call.
     */
    private ArrayList lifelineLabels;

    /**
     * オブジェクトを生成します。<p>
     */
    public CreateCreateMessageMode() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public void initialize(DiagramEditorView editor) {
        super.initialize(editor);
        // Center-point mode is switched off here; createRelation still reads the flag and uses
        // centre anchors whenever it is set.
        this.editor.getDiagramElement().getViewInfo().setSetCenterPntMode(false);
    }

    /**
     * メッセージプレゼンテーションを生成します。<p>
     *
     * @param evt マウスイベント
     */
    public void createRelation(MouseEvent evt) {
        final IMessagePresentation createPresentation = new MessagePresentation();
        createPresentation.setStereotypeVisibility(
                AppContext.viewPreferences
                        .getBooleanWithDefault(
                                "uml.message.stereotype_visibility"));
        createPresentation.setConstraintVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                        "uml.message.constraint_visibility"));

        // Only a classifier role or an activation can receive the message; anything else shows an
        // error and resets the mode.
        if (!(super.endpoints[1] instanceof IClassifierRolePresentation)
                && !(super.endpoints[1] instanceof IActivationPresentation)) {
            MessageView.showError("uml", "invalid_create_message.message");
            this.reset();
            return;
        }
        // 親を持たないアクティベーションには接続できない
        if (super.endpoints[1] instanceof IActivationPresentation
                && ((IActivationPresentation)super.endpoints[1])
                        .getFather() == null) {
            MessageView.showError("uml", "invalid_create_message.message");
            this.reset();
            return;
        }

        final IJomtPresentation fromPe = super.endpoints[0];
        final IJomtPresentation toPe = super.endpoints[1];
        super.applyPoints(createPresentation);
        // In center-point mode both ends anchor at (0.5, 0.5). Otherwise a classifier-role source
        // anchors at (1.0, 0.0) and a classifier-role target at (0.0, 0.5), and other end types
        // get no explicit end setting here.
        if (editor.getDiagramElement().getViewInfo().isSetCenterPntMode()) {
            createPresentation.setSourceEnd(0.5, 0.5);
            createPresentation.setTargetEnd(0.5, 0.5);
        } else {
            if (fromPe instanceof IClassifierRolePresentation) {
                createPresentation.setSourceEnd(1.0, 0.0);
            }
            if (toPe instanceof IClassifierRolePresentation) {
                createPresentation.setTargetEnd(0.0, 0.5);
            }
        }

        diagramCanvas.activate();

        createPresentation.setDepth(PresentationUtils.countPresentations(super.editor
                .getDiagram2()) - 1);
        final CreateCreateMessageCommand com = new CreateCreateMessageCommand();
        // The fragment comes from the outlines that endPreview left in figureMap, so it reflects
        // the last preview; it is null when no operand was outlined.
        com.setCombinedFragment(findFirstFragment());
        com.setMessagePresentation(createPresentation);
        com.setEndPresentation(toPe);
        com.setStartPresentation(fromPe);
        com.setDiagram(super.editor.getDiagram2());
        com.setPoints(getPoints());
        com.setShiftDown(evt.isShiftDown());
        super.executeCommand(new CommandEvent(evt.getSource(),
                evt.getID(), "CreateCreateMessage",
                com, evt.getModifiers()));
    }

    /**
     * {@inheritDoc}
     */
    public int getSearchLevel() {
        return 4;
    }

    /**
     * {@inheritDoc}
     * コントロールポイントは2点だけにします。
     */
    public boolean isMultiPoint() {
        return false;
    }

    /**
     * {@inheritDoc}
     * コントロールポイントは2点とします。
     */
    public Pnt2d[] previewPoints(MouseEvent me) {
        // Mouse coordinates are converted to model space and kept as currentPoint, which
        // containsPoint reads later.
        double mx = super.coordinateConverter.toModelX(me.getX());
        double my = super.coordinateConverter.toModelY(me.getY());
        final Pnt2d cp = new Pnt2d(mx, my);
        super.currentPoint = new Pnt2d(cp);

        // The start falls back to startPoint when there is no start presentation or the start is a
        // frame or interaction use; otherwise it snaps to that presentation's anchor.
        Pnt2d fromPoint = super.startPoint;
        if (super.endpoints[0] != null) {
            if (!(super.endpoints[0] instanceof IInteractionUsePresentation)
                    && !(super.endpoints[0] instanceof IFramePresentation)) {
                fromPoint = getAnchorPoint(super.endpoints[0], me);
            }
        }
        // The end point takes the start's y, which keeps the preview horizontal, and the target
        // anchor's x, or the mouse x when there is no target. Example: start (40, 200), mouse over
        // a role at x 250 with width 80, so the end becomes (290, 200).
        if (super.startPoint != null) {
            cp.y = super.startPoint.y;
        }
        Pnt2d toPoint = getAnchorPoint(super.endpoints[1], me);
        cp.x = toPoint.x;

        return new Pnt2d[] {fromPoint, cp};
    }

    /**
     * {@inheritDoc}
     * 矢印の付け方を変更しています。
     */
    public void stylePreview(boolean isStartValid, boolean isEndValid) {
        // The start point index, line style and decoration are fixed here and do not depend on the
        // two validity flags.
        super.previewShape.setStartPointIndex(4);
        super.previewShape.setLineStyle(0);
        super.previewShape.setDecoration(1, 1);
    }

    /**
     * 開始プレゼンテーションとして、有効か否かを返します。
     *
     * @param pe 調べたい対象
     * @return 有効ならtrue、そうでないならfalse
     */
    public boolean isValidTarget(IJomtPresentation pe) {
        // Accepts roles, frames and interaction uses outright, activations only when
        // isNormalActivationPresentation holds, and also null, so an empty spot counts as a valid
        // start.
        if (pe instanceof IClassifierRolePresentation
                || pe instanceof IFramePresentation
                || pe instanceof IInteractionUsePresentation) {
            return true;
        }
        if (pe instanceof IActivationPresentation
                && ((IActivationPresentation)pe).isNormalActivationPresentation()) {
            return true;
        }
        if (pe == null) {
            return true;
        }
        return false;
    }

    /**
     * 有効な接続先の組み合わせか否かを返します。<p>
     * create メッセージの場合、クラスロール、アクティベーション、
     * フレーム、インタラクション使用が有効です。
     *
     * @return 可能な場合、true
     */
    public boolean canConnectToPresentation() {
        // A null target passes here; createRelation later narrows the target to a classifier role
        // or an activation that has a father.
        if (super.endpoints[1] == null
                || super.endpoints[1] instanceof IClassifierRolePresentation
                || super.endpoints[1] instanceof IActivationPresentation
                || super.endpoints[1] instanceof IFramePresentation
                || super.endpoints[1] instanceof IInteractionUsePresentation) {
            return true;
        }
        return false;
    }

    /**
     * マウスの2度のクリックによって完成します。
     *
     * @return クリックのイベントによって、終了可能なモードの場合、true
     */
    public boolean isFinishOnClick() {
        // Finishing on a click is allowed only for the pair activation to classifier role.
        if (super.endpoints[0] != null
                && super.endpoints[0] instanceof IActivationPresentation
                && super.endpoints[1] != null
                && super.endpoints[1] instanceof IClassifierRolePresentation) {
            return true;
        }
        return false;
    }

    /**
     * マウスクリックの位置を考慮して、該当するプレゼンテーションを返します。<p>
     *
     * @param me クリックのイベント
     * @return 該当する候補のリスト
     */
    public List findPresentations(MouseEvent me) {
        // Only a classifier role found at the click point, in model coordinates, is returned, so
        // the list has zero or one entry.
        final List list = super.editor.getDiagram2().getPresentations();
        List targetPresentations = new ArrayList();
        double mx = super.coordinateConverter.toModelX(me.getX());
        double my = super.coordinateConverter.toModelY(me.getY());
        IClassifierRolePresentation classifierRole =
            PresentationUtils.findClassifierRoleAt(list, new Pnt2d(mx, my));
        if (classifierRole != null) {
            targetPresentations.add(classifierRole);
        }
        return targetPresentations;
    }

    public IUPresentation resolvePresentation(IUPresentation rPe) {
        // An activation resolves to its father; any other presentation passes through unchanged.
        if (rPe instanceof IActivationPresentation) {
            final IActivationPresentation act = (IActivationPresentation) rPe;
            return act.getFather();
        }
        return rPe;
    }

    /**
     * Every anchor uses startPoint.y, so startPoint must be set before this is called. Roles
     * anchor at their horizontal centre, activations at their right edge, and anything else at the
     * mouse x. Example: a role at x 100 with width 60 gives x 130.
     */
    private Pnt2d getAnchorPoint(IJomtPresentation pe, MouseEvent me) {
        // クラスロールの場合は中央
        if (pe instanceof IClassifierRolePresentation) {
            Pnt2d pPnt = pe.getLocation();
            double width = ((IClassifierRolePresentation)pe).getWidth();
            return new Pnt2d(pPnt.x + width * 0.5, super.startPoint.y);
        }
        // アクティベーションの場合は右端
        else if (pe instanceof IActivationPresentation) {
            Pnt2d pPnt = pe.getLocation();
            double width = ((IActivationPresentation)pe).getWidth();
            return new Pnt2d(pPnt.x + width, super.startPoint.y);
        }
        return new Pnt2d(super.coordinateConverter.toModelX(me.getX()),
                         super.startPoint.y);
    }
    public void endPreview() {
        // Visits every combined fragment on the diagram, adding an outline to each one that
        // isFragmentAtPoint accepts and removing outlines from the rest.
        final Iterator presentations = super.editor.getDiagram2()
                .getPresentations().iterator();
        while (presentations.hasNext()) {
            final Object o = presentations.next();
            if (o instanceof ICombinedFragmentPresentation) {
                final ICombinedFragmentPresentation rect =
                    (ICombinedFragmentPresentation) o;
                if (this.isFragmentAtPoint(rect)) {
                    this.addFragmentBox(rect);
                } else {
                    this.removeFragmentBox(rect);
                }
            }
        }
    }

    /**
     * A fragment qualifies only if the arrow lies inside it and inside none of its owned combined
     * fragments, so the innermost enclosing fragment is the one chosen.
     */
    private boolean isFragmentAtPoint(
            ICombinedFragmentPresentation aClosePresentation) {
        final List children = aClosePresentation.getAllOwnedFragments();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof ICombinedFragmentPresentation) {
                final ICombinedFragmentPresentation rect =
                    (ICombinedFragmentPresentation) children.get(i);
                if (this.containsPoint(rect)) {
                    return false;
                }
            }
        }
        return this.containsPoint(aClosePresentation)
            && this.createOperandRect(aClosePresentation) != null;
    }

    /**
     * Tests both the start point and the current x at the start's height, so the whole horizontal
     * span of the arrow must lie inside the fragment's rectangle.
     */
    private boolean containsPoint(
            ICombinedFragmentPresentation aClosePresentation) {
        return aClosePresentation.getRect().contains(
            this.startPoint.x, this.startPoint.y)
                   && aClosePresentation.getRect().contains(
                           this.currentPoint.x, this.startPoint.y);
    }

    private void addFragmentBox(IRectPresentation aPresentation) {
        // An existing outline is kept, so repeated previews do not stack figures for the same
        // fragment.
        if (super.figureMap.containsKey(aPresentation)) {
            return;
        }
        final BoxFigure op = this.createOperandRect(
                (ICombinedFragmentPresentation) aPresentation);
        super.figureMap.put(aPresentation, op);
        op.setStartPointIndex(11);
        op.setLineStyle(0);
        op.setLineWidth(2);

        // Clearing and refreshing the canvas items makes the new outline appear right away.
        super.selectionHolder.addFigure(op);
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
    }

    private void removeFragmentBox(IRectPresentation aPresentation) {
        // Nothing is removed when this fragment has no outline.
        if (!super.figureMap.containsKey(aPresentation)) {
            return;
        }
        final BoxFigure op = (BoxFigure) super.figureMap
                .remove(aPresentation);
        super.selectionHolder.removeFigure(op);
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
    }

    /**
     * Chooses the operand band that holds startPoint.y, using operand offsets measured from the
     * fragment's top. Example: top y 100, height 200, offsets 1→50, 2→120, 3→0, size 2. Then y 180
     * gives a box from 150 with height 70, and y 230 gives a box from 220 with height 80 because
     * end offset 0 runs to the bottom. y 130 matches no band and gets the top strip from 100 with
     * height 50. With no operands the whole fragment is boxed.
     */
    private BoxFigure createOperandRect(
            ICombinedFragmentPresentation aPresentation) {
        final int operandSize = aPresentation.getOperandOffsets()
                .size();
        final Pnt2d anchorPoint = aPresentation.getLocation();
        final double width = aPresentation.getWidth();
        final double height = aPresentation.getHeight();
        for (int i = 0; i < operandSize; i++) {
            final double offset = aPresentation
                    .getOperandOffset(i + 1);
            final double endOffset = aPresentation.getOperandOffset(
                        i + 2);
            if (super.startPoint.y > anchorPoint.y + offset) {
                if (endOffset == 0) {
                    return new BoxFigure(
                            anchorPoint.x, anchorPoint.y + offset,
                            width, height - offset);
                } else if (super.startPoint.y < anchorPoint.y + endOffset) {
                    return new BoxFigure(
                            anchorPoint.x, anchorPoint.y + offset,
                            width, endOffset - offset);
                }
            }
        }
        if (operandSize > 0) {
            final double firstOffset = aPresentation
                    .getOperandOffset(1);
            return new BoxFigure(anchorPoint.x, anchorPoint.y, width,
                    firstOffset);
        }
        return new BoxFigure(anchorPoint.x, anchorPoint.y, width, height);
    }

    /**
     * Returns the first fragment key met while iterating figureMap, or null when endPreview
     * outlined none.
     */
    private ICombinedFragmentPresentation findFirstFragment() {
        final Iterator elements = super.figureMap.keySet()
                .iterator();
        while (elements.hasNext()) {
            final Object element = elements.next();
            if (element instanceof ICombinedFragmentPresentation) {
                return (ICombinedFragmentPresentation) element;
            }
        }
        return null;
    }

    /**
     * ライフラインのラベルを表示し直します。
     */
    public void clearHover() {
        // Old labels come off the selection holder before a fresh list is built.
        if (this.lifelineLabels != null) {
            final Iterator labels =
                this.lifelineLabels.iterator();
            while (labels.hasNext()) {
                TextBoxFigure fig = (TextBoxFigure) labels
                        .next();
                super.selectionHolder.removeFigure((ExtensionPointFigure) fig);
            }
            this.lifelineLabels = null;
        }
        this.lifelineLabels = new ArrayList();
        final Iterator itr = super.editor.getDiagram2()
                .getPresentations().iterator();
        while (itr.hasNext()) {
            final Object roleCandidate = itr.next();
            if (roleCandidate instanceof IClassifierRolePresentation) {
                final IClassifierRolePresentation role =
                    (IClassifierRolePresentation) roleCandidate;
                final double width;
                // Drawable roles get a label 20 units narrower, and the label ends 10 units left
                // of the lifeline x. Example: lifeline x 300 and width 120 on a drawable role give
                // width 100 and x 190.
                if (PresentationUtils.isDrawable(role)) {
                    width = role.getWidth() - 20.0;
                } else {
                    width = role.getWidth();
                }
                final double height =
                    role.getMultiLineStringHeight(role.getLabel());
                final double x = role.getLifelineLocX() - width - 10.0;
                final double y = super.editor.getViewport().getOffsetY();
                // Roles whose lifeline starts below the viewport's top offset are skipped, so
                // labels appear only for lifelines that start at or above that edge, and each
                // label sits on that edge.
                if (role.getLifelineLocY() > y) {
                    continue;
                }
                final TextBoxFigure fig = AppContext.FigureFactory
                        .createLabel();
                fig.setFilled(true);
                fig.setFont(role.getFont());
                fig.setStartPointIndex(3);
                fig.setBounds(x, y, width, height);
                fig.setFrameVisible(false);
                fig.setTextValue(role.getLabel());
                this.lifelineLabels.add(fig);
                super.selectionHolder.addFigure((ExtensionPointFigure) fig);
            }
        }
    }

}
