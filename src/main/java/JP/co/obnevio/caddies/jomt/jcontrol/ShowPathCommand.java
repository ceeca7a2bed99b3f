/*
 * Sets how much of the owning path the selected classifier and package shapes show, all changed
 * inside one transaction. When selectedPresentations is null, the active editor's presentations
 * are used; other shape kinds are left as they are.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ShowPathCommand extends BaseCommand {

	/**
	 * 選択しているプレゼンテーションです。
	 */
	public IUPresentation[] selectedPresentations = null;

	/**
	 * パスの表示方法を表す値です（0: 表示しない、1: 一階層上まで、2: すべて）。
	 */
	public int pathVisibility = 0;

	/**
	 * パスの表示方法を設定します。
	 */
	public void setPathVisibility(int path) {
		pathVisibility = path;
	}


	/**
	 * コマンドを実行します。
	 */
	public void execute() {
        EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
		try {
			// The fetched presentations stay in the field, so a later execute on this object
			// reuses them.
			if (selectedPresentations == null) {
				DiagramEditorView view = AppContext.sessionManager
						.getActiveDiagramEditor();
				if (view != null) {
					selectedPresentations = view.getPresentations();
				}
			}
			// Without shapes no transaction is started.
			if (selectedPresentations == null || selectedPresentations.length == 0) {
				return;
			}

			try {
				doc.startTransaction();

				for (int i = 0; i < selectedPresentations.length; i++) {
					if (selectedPresentations[i] instanceof IClassifierPresentation) {
						((IClassifierPresentation) selectedPresentations[i])
								.setPathVisibility(pathVisibility);
					} else if (selectedPresentations[i] instanceof IPackagePresentation) {
						((IPackagePresentation) selectedPresentations[i])
								.setPathVisibility(pathVisibility);
					}
				}

				doc.commitTransaction();
			} catch (BadTransactionException bte) {
				MessageView.reportException(bte);
				// Reported first, then rolled back so no shape keeps a partial change.
				doc.rollbackTransaction();
			}
		} catch (Exception e) {

			// Other exceptions are only reported; no rollback happens for them.
			MessageView.reportException(e);
		}
	}
}
