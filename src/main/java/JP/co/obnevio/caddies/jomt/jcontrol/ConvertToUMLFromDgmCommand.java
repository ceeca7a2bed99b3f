package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.DiagramEditor3;

/**
 * Converts the topics selected in the current diagram editor.
 */
public class ConvertToUMLFromDgmCommand extends ConvertToUMLCommand {

    public Object[] getSelectedObjects() {
        DiagramEditor3 editor = AppContext.sessionManager.getActiveDiagramEditor();
        return editor.getSelectedObjects();
    }
}
