/*
 * Base for commands that show or hide one aspect of diagram presentations. Callers may set
 * presentations and a visible value, directly or by parsing "true"/"false"; execute falls back to
 * the active editor's presentations, then in one transaction either forces each applicable
 * presentation to that value or flips its current value. Subclasses supply isApplicable,
 * getVisibility and setVisibility, and may hook afterApply, which runs before commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 可視性コマンド
 */
public abstract class SetVisibleCommand extends BaseCommand {

    /**
     * 対象プレゼンテーション
     */
    public IUPresentation[] presentations = null;

    /**
     * 可視性
     */
    public boolean visible = true;

    /**
     * 可視性指定フラグ
     */
    public boolean visibleSpecified = false;

    /**
     * 可視性を指定する。
     *
     * @param visible 可視性
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // This flag switches execute from toggle mode to force mode; nothing in this class clears
        // it, so a reused instance keeps forcing the last value.
        this.visibleSpecified = true;
    }

    /**
     * 可視性の文字列を解析する。
     *
     * @param visible 可視性を表す文字列
     */
    public void setParameter(String visible) {
        // Comparison ignores case; any other string, including null or "yes", leaves both fields
        // unchanged and execute stays in toggle mode.
        if (visible != null && visible.equalsIgnoreCase("true"))
            setVisible(true);
        if (visible != null && visible.equalsIgnoreCase("false"))
            setVisible(false);
    }

    /**
     * コマンドを実行する。
     * 可視性が指定されていない場合は各対象の可視性を反転する。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {

            // When no presentations were supplied they are taken from the active editor and stored
            // in the field, so another execute on the same instance reuses that set.
            if (presentations == null) {
                DiagramEditorView diagram =
                        AppContext.sessionManager.getActiveDiagramEditor();
                if (diagram != null) {
                    presentations = diagram.getPresentations();
                }
            }

            // A null or empty set returns before any transaction is started.
            if (presentations == null || presentations.length == 0) return;

            try {

                doc.startTransaction();

                for (int i = 0; i < presentations.length; i++) {
                    if (isApplicable(presentations[i])) {
                        boolean visibility = getVisibility(presentations[i]);
                        if (visibleSpecified) {
                            // Force mode writes only on a difference: with visible false, a
                            // presentation reading true is set to false and one already false is
                            // skipped.
                            if (visibility != visible) {
                                setVisibility(presentations[i], visible);
                            }
                        } else {
                            // Toggle mode flips each presentation on its own, so a mixed selection
                            // stays mixed but inverted.
                            setVisibility(presentations[i], !visibility);
                        }
                    }
                }

                // afterApply runs before commit so its changes land in the same transaction as the
                // visibility changes.
                afterApply();

                doc.commitTransaction();

            } catch (BadTransactionException e) {
                // Any other exception skips this block and is only reported by the outer handler.
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * （継承）コマンドの後処理を行う。サブクラスで必要な場合のみオーバライドする。
     */
    public void afterApply() {
    }

    /**
     * （継承）適用可能かどうかを判定する。
     *
     * @param presentation 判定対象
     * @return true:適用可能 false:適用不可能
     */
    public boolean isApplicable(IUPresentation presentation) {
        // By default every presentation qualifies; subclasses narrow this by type so the casts in
        // their getVisibility and setVisibility hold.
        return true;
    }

    /**
     * （抽象）可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public abstract boolean getVisibility(IUPresentation presentation);

    /**
     * （抽象）可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public abstract void setVisibility(IUPresentation presentation, boolean visible);
}
