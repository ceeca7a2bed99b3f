/*
 * Operand-creation command that takes the combined fragment from the model of the first
 * presentation in the active diagram editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.DiagramEditorView;

public class CreateInteractionOperandFromPrjCommand extends
		CreateInteractionOperandCommand {
	/**
     * {@inheritDoc}
     * <p>
     * 現在のダイアグラムエディタの先頭のプレゼンテーションから組み合わせフラグメントを取得します。
     * </p>
     */
	public UCombinedFragment resolveFragment() {
        return findFromProject();
	}
	    private UCombinedFragment findFromProject() {
	        DiagramEditorView de = AppContext.sessionManager.getActiveDiagramEditor();
	        // With no active editor, or one without presentations, null is returned and execute
	        // does nothing.
	        if (de == null) {
	            return null;
	        }
	        UPresentation[] presentations = de.getPresentations();
	        if (presentations == null || presentations.length == 0) {
	            return null;
	        }
	        // The cast requires the first presentation's model to be a UCombinedFragment.
	        return (UCombinedFragment) (presentations[0])
	        .getModel();
	    }
}
