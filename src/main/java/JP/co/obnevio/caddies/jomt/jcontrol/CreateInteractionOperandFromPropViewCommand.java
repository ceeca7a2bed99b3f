/*
 * Operand-creation command that takes the combined fragment from the element selected in the
 * property view, and closes any active diagram editor before returning it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;
import unnamed.DiagramEditorView;

public class CreateInteractionOperandFromPropViewCommand extends
		CreateInteractionOperandCommand {
	/**
     * {@inheritDoc}
     * <p>
     * プロパティービューで選択された組み合わせフラグメントを取得します。
     * </p>
     */
	public UCombinedFragment resolveFragment() {
        return findFromPropertyView();
	}
	    private UCombinedFragment findFromPropertyView() {
	        UModelElement me = AppContext.sessionManager.getPropertyView()
	                .getModelHandle().getPresentation().getModelElement();
	        // For any other kind of element null is returned, the editor stays open, and execute
	        // does nothing.
	        if (me instanceof UCombinedFragment) {
	            DiagramEditorView de =
	                AppContext.sessionManager.getActiveDiagramEditor();
	            if (de != null) {
	                // The editor is closed only when a combined fragment was found.
	                de.onClose();
	            }
	            return (UCombinedFragment) me;
	        }
	        return null;
	    }
}
