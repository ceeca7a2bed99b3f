/*
 * Builds a state-machine transition from the two endpoints picked in the inherited
 * relation-drawing state, checks that they may be joined, and posts an undoable command that adds
 * the transition to the diagram. createRelation depends on canConnectToPresentation accepting both
 * inherited endpoints before it casts them. isValidTarget filters which figures may serve as an
 * end while drawing, and stylePreview fixes the look of the preview line. onTransitionCreated lets
 * a subclass alter the presentation before the canvas is activated and the command is built.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateTransitionCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MergePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * 遷移作成モードクラス。
 *
 */
public class CreateTransitionMode extends CreateRelationMode {

    /**
     * 遷移関係を作成する。
     *
     * @param e マウスイベント
     */
    @Override
    public void createRelation(MouseEvent e) {
        // The presentation is created before validation, so a rejected pair simply discards it.
        TransitionPresentation trp = new TransitionPresentation();

        // 遷移を生成できるか確認する
        if (! canConnectToPresentation()) {
            // For an invalid pair an error message is shown and reset() is called, so no command
            // is posted.
            MessageView.showError("uml", "invalid_transition.message");
            reset();
            return;
        }

        // 両端を取得する
        StateVertexPresentation start =
            (StateVertexPresentation) endpoints[0];
        // Both casts hold because canConnectToPresentation returns false unless each endpoint is a
        // StateVertexPresentation.
        StateVertexPresentation end =
            (StateVertexPresentation) endpoints[1];

        // 開始位置と終了位置を設定する
        applyPoints(trp);

        // 始点情報を設定する
        applySourceEnd(trp, start);

        // 終点情報を設定する
        applyTargetEnd(trp, end);

        // 最前面に配置する
        int nFrontDepth =
            PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        // Depth is the presentation count minus one, so a diagram holding 5 presentations gives
        // the transition depth 4.
        trp.setDepth(nFrontDepth);

        // The hook runs before the canvas redraw and before the command is posted, so subclasses can
        // adjust the transition while it is still unattached.
        onTransitionCreated(trp);

        diagramCanvas.activate();

        // アンドゥ可能コマンドを生成してアプリに通知する
        CreateTransitionCommand cmd = new CreateTransitionCommand();
        // The command carries both endpoints, the new presentation, the diagram and whether shift
        // was held when the relation was finished.
        cmd.setSourcePresentation(start);
        cmd.setTargetPresentation(end);
        cmd.setPresentation(trp);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setShiftDown(e.isShiftDown());
        executeCommand(
            new CommandEvent(
                e.getSource(),
                e.getID(),
            "CreateTransition",
                cmd,
                e.getModifiers()));

        // The event is consumed so no later listener acts on the same mouse event.
        e.consume();
    }

    /**
     * 遷移関係が作成された直後に呼び出される。<br>
     * このメソッドはフックメソッドである。
     *
     * @param transition 作成された関係プレゼンテーション
     */
    public void onTransitionCreated(TransitionPresentation transition) {
    }

    /**
     * プレゼンテーションを接続可能か確認する。
     *
     * @return プレゼンテーションを接続可能な場合は{@code true}を返す
     */
    @Override
    public boolean canConnectToPresentation() {
        // 型を確認する
        if (! (endpoints[0] instanceof StateVertexPresentation &&
               endpoints[1] instanceof StateVertexPresentation)) {
            // Anything other than two state vertices is refused; a null endpoint also fails here,
            // because instanceof is false for null.
            return false;
        }

        // 同一ノードに遷移を接続することはできない
        if (endpoints[0] == endpoints[1]) {
            // A self transition is allowed on other state vertices but refused when the single
            // endpoint is a junction, merge, fork or join presentation.
            if (endpoints[0] instanceof JunctionPointPresentation ||
                endpoints[0] instanceof MergePresentation ||
                endpoints[0] instanceof ForkPresentation ||
                endpoints[0] instanceof JoinPresentation) {
                return false;
            }
        }

        // 初期疑似状態を終点とすることはできない
        if (endpoints[1] != null && targetIsInitialState()) {
            // A transition may start at an initial pseudo-state but may not end at one.
            return false;
        }

        return true;
    }

    /**
     * 終点は初期疑似状態か確認する。
     *
     * @return 終点が初期疑似状態の場合は{@code true}を返す
     */
    private boolean targetIsInitialState() {
        if (endpoints[1] instanceof IInitialStatePresentation) {
            return true;
        }
        return false;
    }

    /**
     * 関係線を作成するのに必要なマウスボタンを指定する。
     *
     * @return 関係線を作成するのに必要なマウスボタン
     */
    @Override
    public int getSearchLevel() {
        return 4;
    }

    /**
     * 関係プレビューの線種を設定する。
     *
     * @param isForward 固定端を始点としている場合は{@code true}
     * @param isSelfRelation 自己遷移の場合は{@code true}
     */
    @Override
    public void stylePreview(boolean isForward,
                             boolean isSelfRelation) {
        // Both parameters are ignored, so the preview looks the same whichever end is fixed and
        // for a self transition.
        previewShape.setLineStyle(4);
        previewShape.setFillStyle(0);
        previewShape.setDecoration(1, 1);
    }

    /**
     * 関係終点として有効なプレゼンテーションを判断する。
     *
     * @param inPresentation 判定対象のプレゼンテーション
     * @return 関係終点として有効な場合は{@code true}を返す
     */
    @Override
    public boolean isValidTarget(IJomtPresentation inPresentation) {
        // Any state vertex except a final state is accepted; every other presentation, including
        // null, is rejected.
        if (inPresentation instanceof IStateVertexPresentation &&
            ! isFinalState((IStateVertexPresentation) inPresentation)) {
            return true;
        }

        return false;
    }

    /**
     * 終了状態か確認する。
     *
     * @param inPresentation ステートプレゼンテーション
     * @return 終了状態の場合は{@code true}を返す
     */
    private boolean isFinalState(IStateVertexPresentation inPresentation) {
        if (inPresentation instanceof IFinalStatePresentation) {
            return true;
        }
        return false;
    }
}
