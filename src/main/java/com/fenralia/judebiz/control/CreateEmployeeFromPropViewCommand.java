/*
 * Creates an Employee in the current model, with one transaction per attempt. Each attempt
 * resolves the owner afresh through findOwner, casts it to a namespace, creates the employee there
 * and gives it an id and a name from the project's packageNum counter before checking both
 * elements and committing. No owner means the command ends without a transaction.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleEmployee;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import com.fenralia.judebiz.model.Employee;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelElementPanel;
import unnamed.PropertyPanel;
import unnamed.ElementUtil;

/**
 * モデルエクスプローラまたはプロパティビューから従業員を作成するコマンド
 */
public class CreateEmployeeFromPropViewCommand extends BaseCommand {
    
    /**
     * Overwritten by findOwner on every attempt, so no value carries over between runs.
     */
    private UModelElement owner;

    /**
     * {@inheritDoc}
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        
        // Up to 100 attempts. A semantics error rolls back and retries. Other exceptions are
        // reported; inside the transaction they are also rolled back and end the command.
        int count = 100;
        while(count-- > 0) {
            try {
                owner = findOwner(doc);
                if(owner == null) {
                    return;
                }
                
                UNamespace ns = (UNamespace) owner;

                try {
                    doc.startTransaction();

                    SimpleEmployee simpleEmployee = new SimpleEmployee(doc);
                    Employee employee = simpleEmployee.createEmployee(ns);
                    // The id and the name share one counter value: packageNum 7 gives id "7" and
                    // name "employee7", and the post-increment in the name leaves the counter at
                    // 8.
                    simpleEmployee.setString(
                            "id", AppContext.recentHistory.getCurrentProject().packageNum + "");
                    simpleEmployee.setName("employee" + AppContext.recentHistory.getCurrentProject().packageNum++);

                    ns.ensureWellFormed();
                    employee.ensureWellFormed();

                    doc.commitTransaction();

                } catch (UMLSemanticsException e) {
                    // retry
                    doc.rollbackTransaction();
                    continue;
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                    return;
                } catch (RuntimeException e) {
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                    return;
                }
                return;

            } catch (Exception e) {
                MessageView.reportException(e);
            }
        }
    }

    /**
     * モデルエクスプローラまたはプロパティビューからオーナを見つける
     *
     * @param doc  エンティティーストアの{@link EntityStore}
     *
     * @return 見つけたオーナを返す
     */
    private UModelElement findOwner(EntityStore doc) {

        // The editor's current model wins when present, but only if it is the very same object as
        // ElementUtil's current model; otherwise null is returned without falling back to the
        // property view.
        owner = AppContext.modelEditorUtils.getCurrentModel();
        if(owner != null) {
            if(owner == ElementUtil.getCurrentModel()) {
                return owner;
            } else {
                return null;
            }
        }

        // Only when there is no editor model does the lookup close the active diagram editor and
        // then read the current property tab.
        DiagramEditorView activeEditor =
            AppContext.sessionManager.getActiveDiagramEditor();
        if (activeEditor != null) {
            activeEditor.onClose();
        }

        PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
        
        // The tab must be a ModelElementPanel showing a UModel; any other selection gives null.
        if(panel instanceof ModelElementPanel && panel.getModelElement() instanceof UModel) {
            return (UModel) panel.getModelElement();
        } else {
            return null;
        }
    }
}
