/*
 * Repairs activation presentations inside the transaction that CorrectModelCommand.execute opens
 * around doCorrect. Each activation in a snapshot of the document's elements goes through four
 * checks in order. It is removed if it has no incoming and no outgoing message. Left and right
 * activation links that are null, outside the document or not mirrored on the other side are
 * pruned. Finally, incoming messages whose target is another activation and outgoing messages
 * whose source is another activation are dropped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

import unnamed.ModelDocument;

public class CorrectActivationPresentationCommand extends CorrectModelCommand {

    /**
     * アクティベーションのプレゼンテーションを修正します。
     */
    public void doCorrect() throws IllegalModelTypeException {

        // プロジェクトのチェック
        if (project == null) {
            return;
        }

        ModelDocument doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        // 全要素を取得
        Object[] objArray = doc.getAllElements().toArray();
        // Looping over an array copy keeps the loop steady while pre.remove() and the link
        // removals change the document's contents.
        for (int i = 0; i < objArray.length; i++) {
            Object entity = objArray[i];
            if (entity instanceof IActivationPresentation) {
                IActivationPresentation pre = (IActivationPresentation) entity;

                // メッセージの接続が一本もないアクティベーションは削除
                if (pre.getAllIncomeMessages().isEmpty() && pre.getAllOutMessages().isEmpty()) {
                    pre.remove();
                }

                // 存在しないか対応の取れていない左側のアクティベーション関連を削除
                Object[] lftArray = pre.getAllLeftActivation().toArray();
                for (int k = 0; k < lftArray.length; k++) {
                    IActivationPresentation lftPres =
                        (IActivationPresentation) lftArray[k];

                    // A link is kept only when it is symmetric: if A lists B on its left, B must
                    // list A on its right, so B listing only C on its right makes A drop B.
                    if (lftPres == null
                        || !doc.containsEntity(lftPres)
                        || !lftPres.getAllRightActivations().contains(pre)) {
                        pre.removeLeftActivation(lftPres);
                    }

                }

                // 存在しないか対応の取れていない右側のアクティベーション関連を削除
                Object[] rgtArray = pre.getAllRightActivations().toArray();
                for (int k = 0; k < rgtArray.length; k++) {
                    IActivationPresentation rgtPres =
                        (IActivationPresentation) rgtArray[k];

                    if (rgtPres == null
                        || !doc.containsEntity(rgtPres)
                        || !rgtPres.getAllLeftActivation().contains(pre)) {
                        pre.removeRightActivation(rgtPres);
                    }

                }

                // ターゲットが自身でない受信メッセージを削除
                List incomes = pre.getAllIncomeMessages();
                // Walks from the end so that remove(k) shifts only entries already checked; a
                // forward loop would skip the entry after each removal.
                for (int k = incomes.size() - 1; k >= 0; k--) {
                    IMessagePresentation msg = (IMessagePresentation) incomes.get(
                        k);
                    IActivationPresentation tar =
                        (IActivationPresentation) msg.getTargetPresentation();

                    // Compared by reference, so only this very object counts as the message's
                    // target.
                    if (tar != pre) {
                        incomes.remove(k);
                    }
                }

                // ソースが自身でない送信メッセージを削除
                List outs = pre.getAllOutMessages();
                for (int k = outs.size() - 1; k >= 0; k--) {
                    IMessagePresentation msg = (IMessagePresentation) outs.get(k);
                    IActivationPresentation sou =
                        (IActivationPresentation) msg.getSourcePresentation();

                    if (sou != pre) {
                        outs.remove(k);
                    }
                }

            }
        }
    }
}
