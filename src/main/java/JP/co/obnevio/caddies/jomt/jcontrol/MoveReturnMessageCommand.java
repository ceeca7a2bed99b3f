/*
 * Resizes every selected activation by the vertical movement of a return message, inside one
 * document transaction. When no targets were set, all presentations of the active diagram editor
 * are used; presentations that are not activations are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 戻りメッセージの移動に合わせて、複数選択したアクティベーションをリサイズするクラスです。
 */
public class MoveReturnMessageCommand extends MoveCommand {

	/**
	 *  戻りメッセージの移動量でアクティベーションをリサイズします。
   */
	public void execute() {
		try {
			EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

			if (doc == null) {

				return;
			} else if (this.targets == null) {
				DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
				if (editor != null) {
					// With no targets given, every presentation in the active diagram editor
					// becomes a target.
					this.targets = editor.getPresentations();
				}
			}
			if (targets == null || targets.length == 0) {

				return;
			} else if (movement == null) {

				return;
			}

			try {
				doc.startTransaction();
				IUPresentation preCp;
				for (int i = 0; i < targets.length; i++) {

					preCp = targets[i];
					if (preCp instanceof IActivationPresentation) {
						IActivationPresentation ap = (IActivationPresentation) preCp;
						// Each activation is resized by movement.y and not moved.
						ap.resizeByMovingReturnMsg(this.movement.y);
					}

				}
				doc.commitTransaction();
				
			} catch (BadTransactionException e) {
				MessageView.reportException(e);
				// A BadTransactionException is reported and the transaction is undone.
				doc.rollbackTransaction();
			}
		} catch (Exception exception) {
			MessageView.reportException(exception);
		}
	}

}
