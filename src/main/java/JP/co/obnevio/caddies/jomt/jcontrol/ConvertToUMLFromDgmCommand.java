/*
 * Converts the objects selected in the active diagram editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.DiagramEditorView;

public class ConvertToUMLFromDgmCommand extends ConvertToUMLCommand {

    public Object[] getSelectedObjects() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        return editor.getSelectedObjects();
    }
}
