/*
 * Removes the role shown on the current property tab from the current project's model. execute
 * gets the role from getSelectedRole and keeps it in the role field. It then deletes the role
 * through its SimpleRole wrapper inside one document transaction and reports failures through
 * MessageView.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Role;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.BusinessRoleTable;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyPanel;

/**
 * 業務イベント-プロパティ画面からロールを削除するためのコマンドクラス。
 * 
 */
public class DeleteRoleFromPropViewCommand extends BaseCommand {

	/**
	 * Overwritten on each execute, including with null when no role tab is showing.
	 */
	private Role role;

	/**
	 * プロパティ画面から選択中の役割を削除します。
	 */
	public void execute() {
		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
		try {
			role = getSelectedRole();
			if (role == null) {
				return;
			}
			try {
				doc.startTransaction();
				((SimpleRole) SimpleUmlUtil.getSimpleUml(role)).remove();
				doc.commitTransaction();
			} catch (BadTransactionException bte) {
				MessageView.reportException(bte);
				doc.rollbackTransaction();
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	private Role getSelectedRole() {
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		// The active diagram editor, if any, is closed before the tab is read.
		if (editor != null) {
			editor.onClose();
		}
		PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
		// Only a BusinessRoleTable tab supplies a role; otherwise null is returned and execute
		// stops.
		if (panel instanceof BusinessRoleTable) {
			return ((BusinessRoleTable) panel).getRole();
		}
		return null;
	}
}
