/*
 * Closes the active diagram editor through the session manager, does nothing when none is active
 * and reports any exception.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AbstractDiagramView;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;

public class CloseEditorCommand extends BaseCommand {

    public void execute() {
        try {
            AbstractDiagramView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }
            AppContext.sessionManager.removeEditor(editor);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
