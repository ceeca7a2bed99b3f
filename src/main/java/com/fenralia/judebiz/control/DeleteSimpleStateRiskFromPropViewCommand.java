/*
 * Removes the risk shown on the current property tab from the current project's model. execute
 * gets the risk from getSelectedRisk and keeps it in the risk field. It then deletes the risk
 * through its SimpleRisk wrapper inside one document transaction and reports failures through
 * MessageView.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Risk;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyPanel;
import unnamed.StateRiskBase;

/**
 * 業務イベント-プロパティ画面からリスクを削除するためのコマンドクラス。
 * 
 */
public class DeleteSimpleStateRiskFromPropViewCommand extends BaseCommand {

	/**
	 * Overwritten on each execute, including with null when no risk tab is showing.
	 */
	private Risk risk;

	/**
	 * プロパティ画面から選択中のリスクを削除します。
	 */
	public void execute() {
		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
		try {
			risk = getSelectedRisk();
			if (risk == null) {
				return;
			}
			try {
				// On BadTransactionException the error is reported first and the transaction is
				// then rolled back.
				doc.startTransaction();
				((SimpleRisk) SimpleUmlUtil.getSimpleUml(risk)).remove();
				doc.commitTransaction();
			} catch (BadTransactionException bte) {
				MessageView.reportException(bte);
				doc.rollbackTransaction();
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	private Risk getSelectedRisk() {
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		if (editor != null) {
			editor.onClose();
		}
		PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
		// Only a StateRiskBase tab supplies a risk; otherwise null is returned and execute stops.
		if (panel instanceof StateRiskBase) {
			return ((StateRiskBase) panel).getRisk();
		}
		return null;
	}
}
