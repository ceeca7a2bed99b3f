/*
 * Lets the user draw a branch off the selected message in a sequence diagram. initialize takes the
 * first selected presentation as parent message and starts the branch at its first point. Each
 * mouse move rebuilds the preview polyline in computeBranchPoints, which also picks the end
 * presentation under the pointer, and updateTargets then boxes the fragment operand and classifier
 * role the polyline reaches. A left release with an end found validates the pair and issues a
 * CreateBranchMessage command, after which reset prepares another branch from the same parent. A
 * popup press or Escape drops the preview and requests the default selection mode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateBranchMessageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.DefaultSelectionModeCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * シーケンス図内で分岐メッセージを作成するモード。
 */
public class CreateBranchMessageMode extends DiagramMode {

    /**
     * 分岐元のメッセージです。
     */
    public IMessagePresentation parentMessage = null;
    /**
     * Preview polyline redrawn on every move. It holds three points, or five when both ends
     * resolve to the same presentation. Its index 1 corner is what the fragment tests use, and its
     * inner points become the new message's points.
     */
    public DecoratedLine previewPath;
    /**
     * Slot 0 holds the source taken from the parent message. Slot 1 holds the presentation found
     * under the pointer by computeBranchPoints, or null when nothing is there. reset clears both
     * slots.
     */
    public IJomtPresentation[] endPresentations;
    /**
     * Maps each highlighted combined fragment or classifier role to the BoxFigure shown for it in
     * selectionHolder, so a presentation is boxed once and its box can be found again for removal;
     * findEnclosingFragment reads the keys.
     */
    public Map fragmentFigures = new HashMap();

    /**
     * 分岐メッセージの始点です。
     */
    public Pnt2d startPoint;

    /**
     * 始点の複製です。
     */
    public Pnt2d anchorPoint;

    /**
     * Nothing is prepared here; the preview line, the end slots and the parent message are set up
     * in initialize.
     */
    public CreateBranchMessageMode() {
    }
    /**
     * 分岐メッセージ用にインスタンス変数を利用する準備をします。
     */
    public void initialize(DiagramEditorView editor) {
        super.initialize(editor);

        // Two slots, 0 for the source and 1 for the target; they must exist before
        // setParentMessage, which writes slot 0.
        endPresentations = new JomtPresentation[2];
        previewPath = new DecoratedLine();
        // Same line settings that reset applies when it rebuilds the preview.
        previewPath.setStartPointIndex(4);
        previewPath.setDecoration(1, 1);
        UPresentation[] presentations = this.editor.getPresentations();
        // Only the first selected presentation is examined. If there is none or it is not a
        // message, parentMessage stays null and every handler guarded by isSequenceDiagramReady
        // does nothing.
        if (presentations.length > 0 && presentations[0] instanceof IMessagePresentation) {
            // 選択中のメッセージを分岐元にする。
            parentMessage = (IMessagePresentation) presentations[0];

            setParentMessage(parentMessage);
        }

        // 開始時点でプレビューパスを選択オブジェクトと設定する。
        selectionHolder.clearFigures();
        // The selection is emptied first, so from the start only the preview line is drawn as
        // selected.
        selectionHolder.addFigure(previewPath);
    }
    /**
     * 指定されたメッセージから始点を設定します。
     * @param message メッセージ
     */
    public void setParentMessage(IMessagePresentation message) {
        //線の始点を決定する。
        startPoint = new Pnt2d(message.getAllPoints()[0]);

        anchorPoint = new Pnt2d(startPoint);

        //始点のプレゼンテーションを決定する。
        endPresentations[0] =
                (IJomtPresentation) message.getSourcePresentation();
    }

    /**
     * マウスが移動された際に、分岐メッセージのエンドポイントを決定します。
     * @param e マウス移動イベント
     */
    public void mouseMoved(MouseEvent e) {
        // With no sequence diagram or no parent message there is nothing to branch from, and the
        // event is returned without being consumed.
        if (!isSequenceDiagramReady()) {
            return;
        }

        // Order matters: computeBranchPoints sets endPresentations[1] and the new points, and
        // updateTargets then tests those fresh points against fragments and roles.
        previewPath.setPoints(computeBranchPoints(e));
        updateTargets();

        // Refreshes the canvas so the moved preview and any added or removed boxes are drawn.
        diagramCanvas.resetItems();
        diagramCanvas.activate();

        dispatchMouseEvent(e, true, true, false, false);
        e.consume();
    }
    /**
     * プレビューパスの位置に応じて、複合フラグメントとオブジェクトの強調表示を更新します。
     */
    public void updateTargets() {
        // Walks every presentation in the diagram. Combined fragments are tested with the preview
        // corner at index 1, classifier roles with the end point chosen by containsTargetPoint,
        // and other types are ignored. Anything that fails its test loses its box, so only
        // presentations reached by the current preview stay highlighted.
        List presentations = editor.getDiagram2().getPresentations();
        for(Iterator itr = presentations.iterator(); itr.hasNext();) {
            Object presentation = itr.next();
            if (presentation instanceof ICombinedFragmentPresentation) {
                ICombinedFragmentPresentation fragment =
                        (ICombinedFragmentPresentation)presentation;
                if (isInsideFragment(fragment)) {
                    highlightPresentation(fragment);
                } else {
                    unhighlightPresentation(fragment);
                }
            }

            // ClassifierRole
            else if (presentation instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation figure =
                    (IClassifierRolePresentation)presentation;
                if (containsTargetPoint(figure)) {
                    highlightPresentation((IRectPresentation) figure);
                } else {
                    unhighlightPresentation((IRectPresentation) figure);
                }

            }
        }
    }
    /**
     * Tests the corner at index 1 against the fragment rectangle, edges included. Example:
     * location (100, 50), width 200 and height 80 accept a corner with x from 100 to 300 and y
     * from 50 to 130.
     */
    private boolean isInsideFragment(ICombinedFragmentPresentation fragment) {
        Pnt2d location = fragment.getLocation();
        double width = fragment.getWidth();
        double height = fragment.getHeight();
        Pnt2d[] points = previewPath.getPoints();
        return points[1].x >= location.getX()
               && points[1].x <= location.getX() + width
               && points[1].y >= location.y
               && points[1].y <= location.y + height;
    }

    /**
     * An already mapped presentation returns at once, so repeated moves inside the same target do
     * not stack figures. A fragment gets the box of the operand holding the corner, a classifier
     * role gets its full bounds, and any other type gets no box.
     */
    private void highlightPresentation(IRectPresentation presentation) {
        if (fragmentFigures.containsKey(presentation)) {
            return;
        }
        BoxFigure figure = null;
        if (presentation instanceof ICombinedFragmentPresentation) {
            ICombinedFragmentPresentation fragment =
                    (ICombinedFragmentPresentation) presentation;
            figure = createOperandBounds(fragment);
        } else if (presentation instanceof IClassifierRolePresentation) {
            Pnt2d location = presentation.getLocation();
            double width = presentation.getWidth();
            double height = presentation.getHeight();
            figure = new BoxFigure(location.x, location.y, width, height);
        }
        if (figure == null) {
            return;
        }
        fragmentFigures.put(presentation, figure);
        // These style values match the highlight boxes that CreateClassifierRoleMode draws for
        // fragments.
        figure.setStartPointIndex(11);
        figure.setEndPointIndex(0);
        figure.setLineWidth(2);

        selectionHolder.addFigure(figure);

        diagramCanvas.resetItems();
        diagramCanvas.activate();
    }

    /**
     * The box is removed from both the map and selectionHolder. Doing only one would leave a stale
     * box on screen or stop the presentation from being boxed again.
     */
    private void unhighlightPresentation(IRectPresentation presentation) {
        if (!fragmentFigures.containsKey(presentation)) {
            return;
        }
        BoxFigure figure = (BoxFigure) fragmentFigures.remove(presentation);
        selectionHolder.removeFigure(figure);
        Object fig = null;

        diagramCanvas.resetItems();
        diagramCanvas.activate();
    }

    /**
     * プレビューパスの折れ点を含むオペランドの範囲を作成します。
     */
    private BoxFigure createOperandBounds(ICombinedFragmentPresentation fragment) {
        int operandCount = fragment.getOperandOffsets().size();
        Pnt2d location = fragment.getLocation();
        double width = fragment.getWidth();
        double height = fragment.getHeight();

        Pnt2d[] points = previewPath.getPoints();
        // Operand i spans from getOperandOffset(i + 1) to getOperandOffset(i + 2) below the
        // fragment top, and a bottom of 0 means the operand runs to the fragment's bottom edge;
        // the corner must lie strictly inside. Example: y 50, height 150, offsets 40, 90, 0. A
        // corner at y 120 gives a box from y 90 with height 50, and a corner at y 200 gives a box
        // from y 140 with height 60.
        for(int i = 0; i < operandCount; i++) {
            double top = fragment.getOperandOffset(i + 1);
            double bottom = fragment.getOperandOffset(i + 2);
            if (points[1].y > location.y + top) {
                if (bottom == 0.0) {
                    return new BoxFigure(
                            location.x,
                            location.y + top,
                            width, height - top);
                } else if (points[1].y < location.y + bottom) {
                    return new BoxFigure(
                            location.x,
                            location.y + top,
                            width, bottom - top);
                }
            }
        }
        // No span matched, so the corner lies above the first offset. The box covers the band from
        // the fragment top down to getOperandOffset(1); in the example, a corner at y 70 gives y
        // 50 with height 40. With no operands the whole fragment is boxed.
        if (operandCount > 0) {
            double top = fragment.getOperandOffset(1);
            return new BoxFigure(location.x, location.y, width, top);
        }
        return new BoxFigure(location.x, location.y, width, height);
    }

    /**
     * マウスボタンコントロールを処理します。
     * @param e マウスイベント
     */
    public void mouseReleased(MouseEvent e) {
        // Only a left click in a ready diagram does anything; every other release is returned
        // unconsumed.
        if (MouseButtonUtil.isLeftButtonClick(e)
            && isSequenceDiagramReady()) {

            // With no target under the pointer nothing is created. The selection goes back to just
            // the preview and the move logic runs again at the click point, so the user can keep
            // aiming.
            if (endPresentations[1] == null) {
                selectionHolder.clearFigures();
                selectionHolder.addFigure(previewPath);
                mouseMoved(e);
                return;
            }

            finishEditing(e, true);

            // 分岐メッセージ作成前の検証
            String value = validateMessage(endPresentations[0],
                                           endPresentations[1]);
            // validateMessage returns the literal "VALID" or an error string, which is shown
            // through MessageView under "uml". On failure the mode keeps its state, so another
            // target can be tried.
            if (!value.equals("VALID")) {
                MessageView.showError("uml", value);
                return;
            }
            // 分岐メッセージの作成
            createBranchMessage(e);
            // reset clears both ends and sets slot 0 again from the same parent message, so
            // another branch can be drawn without selecting the message again.
            reset();
            diagramCanvas.repaintView();
            e.consume();
        }
    }
    /**
     * ポップアップクリックの場合は選択モードに戻り、それ以外はイベントを消費します。
     * @param e マウスイベント
     */
    public void mousePressed(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e)) {
            cancelToSelection(e);
        } else {
            e.consume();
        }
    }

    /**
     * 分岐メッセージを生成し、コマンドにより、ダイアグラムに追加します。
     */
    public void createBranchMessage(MouseEvent e) {

        // These are the ends left by the last computeBranchPoints call; mouseReleased calls this
        // only after slot 1 was found non-null and validation passed.
        IJomtPresentation source = endPresentations[0];
        IJomtPresentation target = endPresentations[1];

        //生成するメッセージに設定する属性値
        IMessagePresentation message = new MessagePresentation();
        message.setStereotypeVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                        "uml.message.stereotype_visibility"));
        message.setConstraintVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                        "uml.message.constraint_visibility"));
        // The message gets only the inner points, because stripEndpoints drops the start and the
        // pointer point; a five-point self branch keeps three. The command is given the full list
        // separately through toList.
        message.setPoints(stripEndpoints(previewPath.getPoints()));
        if (source instanceof IClassifierRolePresentation) {
            // 親メッセージの送信側端点を始点にする。
            Pnt2d end = parentMessage.getSourceEndPnt();
            message.setSourceEnd(end.x, end.y);
        }
        if (target instanceof IClassifierRolePresentation) {
            message.setTargetEnd(0, 0);
        }
        //メッセージの作成
        diagramCanvas.activate();
        // The depth is the current presentation count minus one, so 12 presentations give depth
        // 11. CreateClassifierMode uses the same rule for top-level shapes.
        message.setDepth(PresentationUtils
                         .countPresentations(editor.getDiagram2()) - 1);

        CreateBranchMessageCommand command = new CreateBranchMessageCommand();
        // The enclosing fragment comes from the boxes that updateTargets left on the last move,
        // not from a new hit test.
        command.setCombinedFragment(findEnclosingFragment());
        command.setMessagePresentation(message);
        command.setEndPresentation(target);
        command.setStartPresentation(source);
        command.setDiagram(editor.getDiagram2());
        //現在の選択メッセージを親メッセージとして設定
        command.setParentMessage(parentMessage);
        command.setPoints(toList(previewPath.getPoints()));
        command.setShiftDown(e.isShiftDown());

        if (e.isShiftDown()) {
            selectionHolder.clearFigures();
            selectionHolder.addFigure(previewPath);
        }
        CommandEvent ce = new CommandEvent(e.getSource(),
                                              e.getID(),
                                              "CreateBranchMessage",
                                              command,
                                              e.getModifiers());
        executeCommand(ce);
    }

    /**
     * 強調表示中の複合フラグメントを戻します。無ければ null です。
     */
    private ICombinedFragmentPresentation findEnclosingFragment() {
        for(Iterator itr = fragmentFigures.keySet().iterator(); itr.hasNext();) {
            Object presentation = itr.next();
            if (presentation instanceof ICombinedFragmentPresentation) {
                return (ICombinedFragmentPresentation) presentation;
            }
        }
        return null;
    }

    /**
     * The checks read endPresentations directly, which holds the same values mouseReleased passes
     * as arguments. The pair is accepted only when the source is an activation and the target is a
     * classifier role or an activation. A return-message parent replaces any earlier result,
     * because it is checked last.
     */
    public String validateMessage(IUPresentation source, IUPresentation target) {

        String message = "VALID";
        //アクティベーションからオブジェクトまたはアクティベーションへのパターン以外は無効。
        if (!(endPresentations[0] instanceof IActivationPresentation) ||
            !(endPresentations[1] instanceof IClassifierRolePresentation)
            && !(endPresentations[1] instanceof IActivationPresentation)) {
            message = "invalid_message.message";
        }
        //親が折り返しメッセージだった場合。
        if (parentMessage.isReturnMsgPresentation()) {
            message = "invalid_parent_message.message";
        }
        return message;
    }

    /**
     * 先頭と末尾を除いた点の配列を戻します。
     */
    public Pnt2d[] stripEndpoints(Pnt2d[] points) {
        // Needs at least two points; the result has length - 2 entries taken from index 1 onward.
        // Example: a three-point preview yields just its corner. Fewer than two points would give
        // a negative array size and throw NegativeArraySizeException.
        Pnt2d[] p = new Pnt2d[points.length - 2];
        for (int i = 0; i < p.length; i++) {
            p[i] = points[i + 1];
        }
        return p;
    }

    /**
     * Keeps every point, including the start and the pointer end that stripEndpoints drops.
     */
    public List toList(Pnt2d[] points) {
        List list = new ArrayList();
        for (int i = 0; i < points.length; i++) {
            list.add(points[i]);
        }
        return list;
    }

    /**
     * Used by popup presses and Escape. The preview and end state are cleared before the switch,
     * and the default selection mode is requested through the same command path used for creation.
     */
    private void cancelToSelection(InputEvent e) {
        selectionHolder.clearFigures();
        reset();
        diagramCanvas.repaintView();

        CommandEvent ce = new CommandEvent(e.getSource(),
                                              e.getID(),
                                              "DefaultSelectionMode",
                                              new DefaultSelectionModeCommand(),
                                              e.getModifiers());
        executeCommand(ce);
    }
    /**
     * The preview is replaced with a new line rather than emptied. Slot 0 is refilled from
     * parentMessage, so the mode stays ready for another branch from the same message.
     */
    public void reset() {
        if (previewPath != null) {
            //選択解除する
            selectionHolder.clearFigures();
            previewPath = new DecoratedLine();
            previewPath.setStartPointIndex(4);
            previewPath.setDecoration(1, 1);
        }
        endPresentations[0] = null;
        endPresentations[1] = null;
        if (parentMessage != null) {
            setParentMessage(parentMessage);
        }
    }
    /**
     * マウス位置から分岐メッセージの点列を計算し、終点のプレゼンテーションを決定します。
     */
    public Pnt2d[] computeBranchPoints(MouseEvent e) {
        //マウスポインタの論理座標値へ変換
        double xl = this.coordinateConverter.toModelX(e.getX());
        double yl = this.coordinateConverter.toModelY(e.getY());
        Pnt2d point = new Pnt2d(xl, yl);
        
        // Elements from findElementsAt take priority. The classifier role from findTargetsAt is
        // used only when they are empty, and with neither the target stays null.
        List ePresentations = findElementsAt(e, 4);
        List targets = findTargetsAt(e);
        // Cleared first so that a target from the previous move never carries over.
        endPresentations[1] = null;
        if (!ePresentations.isEmpty() || targets != null && !targets.isEmpty()) {
            if (ePresentations != null && !ePresentations.isEmpty()) {
                endPresentations[1] = findPresentation(ePresentations);
            } else {
                endPresentations[1] = (IJomtPresentation) targets.get(0);
            }
        }
        // The first corner sits below and to the right of the start by the default branch height
        // and width. In the different-ends case below it flips to the left when the pointer is
        // left of the start.
        double x = startPoint.x
                   + MessagePresentation.getBranchMessageDefaultWidth();
        double y = startPoint.y
                   + MessagePresentation.getBranchMessageDefaultHeight();
        IUPresentation source = endPresentations[0];
        IUPresentation target = endPresentations[1];
        // resolveFather swaps an activation for getFather() and leaves anything else as it is, and
        // a null target counts as different. Example for different ends, assuming defaults of 20
        // and 30: start (100, 200) and pointer (300, 260) give (100, 200), (120, 230), (300, 230).
        // A pointer x of 50 gives a corner at (80, 230); the pointer y is never used.
        if (resolveFather(source) != resolveFather(target)) {
            //点の設定
            if (!(point.x >= startPoint.x)) {
            	x = startPoint.x
                - MessagePresentation.getBranchMessageDefaultWidth();
            }
            return new Pnt2d[] {
                    startPoint,
                    new Pnt2d(
                            x,
                            y),
                    new Pnt2d(
                            point.x,
                            y)};
        } else {
            // Same resolved ends produce a loop: the corner, then right by the self width, down by
            // the self height, then across to the pointer x. Example with start (100, 200), branch
            // defaults 20 and 30, self defaults 40 and 25 and pointer x 90: (100, 200), (120,
            // 230), (160, 230), (160, 255), (90, 255).
            double selfMsgWidth =
                    MessagePresentation.getSelfMessageDefaultWidth(); //メッセージ長
            double selfMsgHeight =
                    MessagePresentation.getSelfMessageDefaultHeight();
            //点の設定
            return new Pnt2d[] {
                    startPoint,
                    new Pnt2d(
                            x,
                            y),
                    new Pnt2d(
                            x + selfMsgWidth,
                            y),
                    new Pnt2d(
                            x + selfMsgWidth,
                            y + selfMsgHeight),
                    new Pnt2d(
                            point.x,
                            y + selfMsgHeight)};
        }
    }
    /**
     * Guards the move and release handlers; it stays false unless initialize found a selected
     * message to branch from.
     */
    private boolean isSequenceDiagramReady() {
        return editor.getDiagram2() instanceof USequenceDiagram
                && parentMessage != null;
    }
    /**
     * Non-activations, null included, come back unchanged.
     */
    private IUPresentation resolveFather(IUPresentation presentation) {
        if (presentation instanceof IActivationPresentation) {
            return ((IActivationPresentation) presentation).getFather();
        }
        return presentation;
    }
    /* *******************************************************************
     *  Ignoring Events
     * *******************************************************************/
    /**
     * マウスボタンがクリックされました。
     * @param e イベント
     */
    public void mouseClicked(MouseEvent e) {
        e.consume();
    }
    /**
     * マウスカーソルが、このコンポーネントへ入りました。
     * @param e マウスイベント
     */
    public void mouseEntered(MouseEvent e) {
        e.consume();
    }

    /**
     * マウスカーソルが、このコンポーネントから出ました。
     * @param e マウスイベント
     */
    public void mouseExited(MouseEvent e) {
        e.consume();
    }
    /**
     * マウスボタンが押された状態でドラッグされました。
     * 何もしません。
     * @param e マウスイベント
     */
    public void mouseDragged(MouseEvent e) {
        e.consume();
    }
    /**
     * イベントを消費します。
     */
    public void keyTyped(KeyEvent e) {
        e.consume();
    }
    /**
     * イベントを消費します。
     */
    public void keyPressed(KeyEvent e) {
        e.consume();
    }
    /**
     * cancels the current action if ESC was pressed.
     */
    public void keyReleased(KeyEvent e) {
        // Escape cancels, and every key release is consumed whether or not it was Escape.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancelToSelection(e);
        }
        e.consume();
    }
    /**
     * マウスイベントの座標が存在するオブジェクトを探索します。
     * @param e イベント
     * @return ターゲットのリスト
     */
    public List findTargetsAt(MouseEvent e) {
        // Never returns null. The list is empty or holds the one classifier role PresentationUtils
        // finds at the pointer's model coordinates.
        List presentations = editor.getDiagram2().getPresentations();
        List result = new ArrayList();
        
        double x = this.coordinateConverter.toModelX(e.getX());
        double y = this.coordinateConverter.toModelY(e.getY());

        IClassifierRolePresentation target =
                PresentationUtils.findClassifierRoleAt(presentations,
                        new Pnt2d(x, y));
        if (target != null) {
            result.add(target);
        }
        return result;
    }
    /**
     * プレビューパスの終点側の点がオブジェクトの範囲内にあれば true を戻します。
     */
    private boolean containsTargetPoint(IJomtPresentation presentation) {
        // Picks the pointer end of the preview: index 2 of a three-point path or index 4 of a
        // five-point one.
        Pnt2d[] points = previewPath.getPoints();
        int pos = 2;
        if (previewPath.getPoints().length > 3) {
            pos = 4;
        }
        if (!(presentation instanceof IClassifierRolePresentation)) {
            //ここにくることは無いが、一応判定をいれる。
            return false;
        }
        IClassifierRolePresentation classifierRole = (IClassifierRolePresentation)presentation;
        if (classifierRole.getBoundsRect().contains(points[pos])) {
            return true;
        }
        return false;
    }
}
