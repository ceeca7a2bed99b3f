/*
 * Abstract command that adds one interaction operand to a combined fragment inside a transaction.
 * A subclass supplies the fragment through resolveFragment on the first execution, and the field
 * then keeps it. If the operator accepts a single operand and one already exists, an error message
 * is shown instead. Otherwise the operand is created, the fragment's first presentation rebuilds
 * its operands, the layout is adjusted and the transaction commits. Exceptions are reported and
 * roll back the transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * インタラクションオペランド生成コマンド
 *
 */
public abstract class CreateInteractionOperandCommand extends BaseCommand {

    /**
     * 組み合わせフラグメントモデルオブジェクト
     */
    private UCombinedFragment fragment;

    /**
     * このコマンドを実行します。
     * <p>
     * 次の順番で処理を実行します。
     * <ol>
     * <li>特定のオペレータの場合、既にオペランドが存在すればメッセージを表示して何もしない。
     * <li>トランザクションを開始する。
     * <li>オペランドモデルを新しく生成する。
     * <li>プレゼンテーションを更新する。
     * <li>トランザクションを終了する。
     * </ol>
     * </p>
     */
    public void execute() {

        EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
        if (fragment == null) {
            fragment = resolveFragment();
        }
        // If the subclass finds no fragment, execute ends silently without a message or a
        // transaction.
        if (fragment == null) {
            return;
        }

        // Set only after startTransaction succeeds, so the generic handler rolls back only a
        // transaction that was opened. The one-operand return exits before any transaction exists.
        boolean started = false;
        try {
            // オペランドが１の時はそれ以上作成できない
            boolean isOneOnly = fragment.getOperator().isParticularOperator() &&
                                !fragment.getOperands().isEmpty();
            // For example, a particular operator on a fragment that already has one operand shows
            // the message and changes nothing.
            if (isOneOnly) {
                MessageView.showError("uml", "one_operand_only.message");
                return;
            }

            document.startTransaction();
            started = true;
            createOperand(document, fragment);
            // The presentation update runs after the model change and inside the same transaction.
            updatePresentationOperands();
            document.commitTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            document.rollbackTransaction();
        } catch (Exception e) {
            // Other exceptions are reported and roll back the transaction if it was begun.
            MessageView.reportException(e);
            if (started) {
                document.rollbackTransaction();
            }
        } finally {
        }
    }

    /**
     * オペランドモデルを生成し、組み合わせフラグメントに追加します。
     * 
     * @param document
     *            ドキュメント
     * @param fragment
     *            組み合わせフラグメントモデルオブジェクト
     * @return オペランドモデルオブジェクト
     */
    private UInteractionOperand createOperand(EntityStore document,
                                              UCombinedFragment fragment) {
        SimpleInteractionOperand simple = new SimpleInteractionOperand(
                document);
        return simple.createInteractionOperand(fragment);
    }

    /**
     * 組み合わせフラグメントモデルを解決します。
     * <p>
     * サブクラスで具象化します。
     * </p>
     * 
     * @return 組み合わせフラグメントモデル
     */
    public abstract UCombinedFragment resolveFragment();

    /**
     * プレゼンテーションのオペランドを更新します。
     * 
     */
    private void updatePresentationOperands() {
        // The fragment needs at least one presentation; the first one is the one updated.
        ICombinedFragmentPresentation combined = (ICombinedFragmentPresentation) fragment
                .getPresentations().get(0);
        combined.updateOperands();

        // This command is not executed; it is used only to call adjustLayout on the updated
        // presentation.
        SetEnclosingCombinedFragmentsCommand command = new SetEnclosingCombinedFragmentsCommand();
        command.setCombinedFragmentPresentation(combined);
        command.adjustLayout(combined);
    }
}
