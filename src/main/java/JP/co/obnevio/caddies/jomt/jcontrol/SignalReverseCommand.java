/*
 * Sets or flips the signal direction of each selected action state presentation whose model has a
 * "signal receipt" or "signal sending" stereotype. A parameter of true or false fixes the
 * direction to apply; without one, each presentation is inverted from its current state. All
 * changes run in one transaction on the current project's document.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * 選択中のアクティビティ図上の状態の信号の向きを反転させる処理です。
 */
public class SignalReverseCommand extends BaseCommand{
	/**
	 * The direction to apply, read only once signalReverseSet is true.
	 */
	public boolean signalReverse = true;
	/**
	 * False means toggle mode; it becomes true only through setSignalReverse.
	 */
	public boolean signalReverseSet = false;

	public void setSignalReverse(boolean b) {
		this.signalReverse = b;
		this.signalReverseSet = true;
	}
	
	/**
	 * A case-insensitive "true" or "false" forces that direction; null or any other text leaves
	 * the command in toggle mode.
	 */
	public void setParameter(String str) {
		if (str != null && str.equalsIgnoreCase("true")) {
			setSignalReverse(true);
		} 
		if (str != null && str.equalsIgnoreCase("false")) {
			setSignalReverse(false);
		}
	}

	/**
	 * 選択中のアクティビティ図上の状態の信号の向きを反転させます。
	 * 
	 */
	
	public void execute() {
        try {
            EntityStore doc =
            	AppContext.recentHistory.getCurrentProject().doc;
            DiagramEditorView target = AppContext.sessionManager.getActiveDiagramEditor();
            Object presentations[] = target.getSelectedObjects();
            if (presentations == null || presentations.length == 0)
                return;

            try {
                doc.startTransaction(); //トランザクション開始宣言
                for (int i = 0; i < presentations.length; i++) {
                	// Selected objects that are not a PresentationRef, or whose presentation is
                	// not an action state, are skipped.
                	if (presentations[i] instanceof PresentationRef) {
                		IUPresentation p =
                			((PresentationRef)presentations[i]).getPresentation();
                		IActionStatePresentation acP = null;			//処理対象の状態（アクションノード）
                		UModelElement element = null;		//モデル要素
						if (p instanceof IActionStatePresentation) {
							element = p.getModel();
							acP = (IActionStatePresentation) p;
						} else continue;
						
						if (hasSignalStereotype(element) == true) {
							//アクションノード
							toggleSignalReverse(acP);
						}
                	}
                }
                doc.commitTransaction(); //トランザクション確定
            } catch (BadTransactionException bte) {
                //正常動作のケースではここにこない
                MessageView.reportException(bte);
                doc.rollbackTransaction(); //後始末
            }
        } catch (Exception ex1) {
            MessageView.reportException(ex1);
        }

    }
	
	private void toggleSignalReverse(IActionStatePresentation presentation) {
		boolean isSignalReverse = presentation.isSignalReverse();
		// In forced mode the value is written only when it differs; in toggle mode it is always
		// inverted, so two runs restore the start.
		if (this.signalReverseSet) {
			if (isSignalReverse != this.signalReverse) {
				presentation.setSignalReverse(this.signalReverse);
			}
		} else {
			presentation.setSignalReverse(!isSignalReverse);
		}
	}
	
	private boolean hasSignalStereotype(UModelElement element) {
		UStereotype stereotype = element.getStereotype();
		if (stereotype == null) {
			return false;
		}
		String stereotypeStr = stereotype.getNameString();
		// Matching is exact and case-sensitive, so "Signal Receipt" does not qualify.
		if (stereotypeStr != null 
				&& (stereotypeStr.equals("signal receipt")
						|| stereotypeStr.equals("signal sending"))) {
			return true;
		}
		return false;
	}
	
}
