/*
 * Closes every open diagram editor except the active one. The other editors are first collected
 * into a separate list and only then removed, so removeEditor never changes the collection being
 * iterated. Nothing happens when there is no session manager or no active editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;

public class CloseOtherEditorsCommand extends BaseCommand {

    public void execute() {
        if (AppContext.sessionManager == null) {
            return;
        }
        try {
            AbstractDiagramView current =
                AppContext.sessionManager.getActiveDiagramEditor();
            if (current == null) {
                return;
            }
            List others = collectOtherEditors(current);
            closeEditors(others);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    private void closeEditors(List editors) {
        for (Object obj : editors) {
            AbstractDiagramView editor = (AbstractDiagramView) obj;
            AppContext.sessionManager.removeEditor(editor);
        }
    }

    private List collectOtherEditors(AbstractDiagramView current) {
        List filtered = new ArrayList();
        for (Object obj : AppContext.sessionManager.getEditors()) {
            AbstractDiagramView view = (AbstractDiagramView) obj;
            // Comparison is by identity, so only the exact active instance stays open.
            if (view != current) {
                filtered.add(view);
            }
        }
        return filtered;
    }
}
