/*
 * Closes the property view window only when the session's property view is a DiagramEditorPanel;
 * otherwise it does nothing, and exceptions are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.DiagramObserver;
import unnamed.AppContext;
import unnamed.DiagramEditorPanel;
import unnamed.MessageView;

public class ClosePropViewCommand extends BaseCommand {

    public void execute() {
        try {
            DiagramObserver view = AppContext.sessionManager.getPropertyView();
            if (!(view instanceof DiagramEditorPanel)) {
                return;
            }
            DiagramEditorPanel propView = (DiagramEditorPanel) view;
            AppContext.sessionManager.closeWindow(propView);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
