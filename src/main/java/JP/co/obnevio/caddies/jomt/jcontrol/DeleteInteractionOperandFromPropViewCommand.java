/*
 * Deletes the selected interaction operands of a combined fragment. Before each operand is
 * removed, its messages and nested fragments are moved into a neighbouring operand. execute reads
 * the selection from the property view's operand panel unless setOperands has already supplied the
 * operands. findTargetOperand picks the operand that receives the children, asking the panel or,
 * when there is no panel, the enclosing fragment. setUseTransaction lets a caller that already
 * holds a transaction run the deletion inside it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.InteractionOperandPanel;
import unnamed.MessageView;

/**
 * 
 * 交互作用オペランドを削除するコマンド。
 *
 */
public class DeleteInteractionOperandFromPropViewCommand extends
        BaseCommand {
    
    /**
     * When false, execute neither starts nor commits a transaction and relies on one the caller
     * has opened.
     */
    private boolean useTransaction = true;
    
    /**
     * コマンドに削除する相互作用オペランドを格納する。
     * 
     */
    private Iterator operands;
    
    /**
     * コンストラクタ。
     */
    public DeleteInteractionOperandFromPropViewCommand() {
    }

    /**
     * 交互作用オペアランドを削除する。
     */
    @Override
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Component comp =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            InteractionOperandPanel panel = null;
            if (comp instanceof InteractionOperandPanel) {
                panel = (InteractionOperandPanel) comp;
                // At least one operand must remain, so when the panel holds a single operand or
                // every operand is selected, an error is shown instead of deleting.
                if (panel.getOperands().size() == 1 || panel.isAllSelected()) {
                    MessageView.showError("uml", "one_operand_at_least.message");
                    return;
                }
            }
            // A non-null component other than the operand panel leaves panel null; the deletion
            // then goes on with the operands given by setOperands and the fallback in
            // findTargetOperand.
            if (comp != null) {
                try {
                    if (useTransaction) {
                        doc.startTransaction();    
                    }
                    SimpleUmlUtil.setEntityStore(doc);
                    // Operands set from outside take precedence over the panel's current
                    // selection.
                    if (operands == null) {
                        operands = panel.getSelectedOperands();
                    }
                    Iterator ite = operands;
                    while (ite.hasNext()) {
                        UInteractionOperand targetOperand =
                            (UInteractionOperand) ite.next();
                        UInteractionOperand sameOperand =
                            findTargetOperand(panel, targetOperand);
                        if (sameOperand != null) {
                            SimpleInteractionOperand simpleTarget =
                                new SimpleInteractionOperand(doc, targetOperand);
                            SimpleInteractionOperand simpleSame =
                                new SimpleInteractionOperand(doc, sameOperand);
                            // Children are moved before the target is removed: messages and
                            // interaction fragments are re-added to the surviving operand, and
                            // children of any other kind are not moved.
                            for (Iterator it = simpleTarget.getAllChildren().iterator();
                                 it.hasNext();) {
                                Object child = it.next();
                                if (child instanceof UMessage) {
                                    simpleSame.addMessage((UMessage) child);
                                } else if (child instanceof UInteractionFragment) {
                                    simpleSame.addFragment((UInteractionFragment) child);
                                }
                            }
                        }
                        // The target is removed whether or not a merge target was found.
                        SimpleUmlUtil.getSimpleUml(targetOperand).remove();
                    }
                    if (useTransaction) {
                        doc.commitTransaction();
                    }
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
    
    /**
     * 削除するオペランドの子要素の移動先となるオペランドを返す。
     * 
     * @param panel オペランドのパネル。null の場合は囲む複合フラグメントの最初のオペランド（削除対象が最初の場合は2番目）を返す
     * @param operand 削除するインタラクション・オペランド
     * @return 子要素の移動先となるオペランド
     */
    private UInteractionOperand findTargetOperand(InteractionOperandPanel panel,
                                                   UInteractionOperand operand) {
        // Without a panel, the children go to the first operand of the enclosing fragment, or to
        // the second when the target itself is first. For operands [A, B, C], deleting A picks B
        // and deleting C picks A. Deleting A from [A] gives index 1, which is not below size 1, so
        // null is returned.
        if (panel == null) {
            int index = operand.equals(operand.getEnclosingFragment().getOperands().get(0)) ? 1 : 0;
            if (index >= operand.getEnclosingFragment().getOperands().size()) {
                return null;
            }
            return (UInteractionOperand) operand.getEnclosingFragment().getOperands().get(index);
        }
        return panel.findMergeTarget(operand);
    }

    public void setUseTransaction(boolean useTransaction) {
        this.useTransaction = useTransaction;
    }

    public void setOperands(Iterator operands) {
        this.operands = operands;
    }
}
