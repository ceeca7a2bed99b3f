/*
 * Removes the employee shown on the current property tab from the current project's model. execute
 * asks getSelectedEmployee for the target. It then deletes the employee through its SimpleEmployee
 * wrapper inside one document transaction and reports any failure through MessageView.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleEmployee;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Employee;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EmployeePanel;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyPanel;

/**
 * 業務イベント-プロパティ画面から従業員を削除するためのコマンドクラス。
 * 
 */
public class DeleteEmployeeFromPropViewCommand extends BaseCommand {

	/**
	 * プロパティ画面から選択中の従業員を削除します。
	 */
	public void execute() {
		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
		try {
			Employee employ = getSelectedEmployee(doc);
			if (employ == null) {
				return;
			}
			try {
				// The removal runs inside a transaction; on BadTransactionException the error is
				// reported first and the transaction is then rolled back.
				doc.startTransaction();
				((SimpleEmployee) SimpleUmlUtil.getSimpleUml(employ)).remove();
				doc.commitTransaction();
			} catch (BadTransactionException bte) {
				MessageView.reportException(bte);
				doc.rollbackTransaction();
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	private Employee getSelectedEmployee(EntityStore doc) {
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		if (editor != null) {
			// The active diagram editor, if there is one, is closed before the property tab is
			// read.
			editor.onClose();
		}
		PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
		// Only an EmployeePanel tab yields an employee; any other tab gives null, and execute then
		// returns without starting a transaction.
		if (panel instanceof EmployeePanel) {
			return (Employee)((EmployeePanel) panel).getEmployee();
		}
		return null;
	}
}
