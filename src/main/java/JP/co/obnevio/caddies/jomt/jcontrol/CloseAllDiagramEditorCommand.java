/*
 * Closes every open diagram editor and then lays out again the tab component of the project pane's
 * editor, when there is one; any failure is reported instead of thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import javax.swing.JTabbedPane;

import unnamed.TabbedPaneHost;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ConflictListener;

public class CloseAllDiagramEditorCommand extends BaseCommand {

    public void execute() {
        try {
            AppContext.sessionManager.closeAllEditors();
            ConflictListener manager = AppContext.sessionManager.getProjectPane().getEditor();
            if (manager != null) {
                ((JTabbedPane) ((TabbedPaneHost) manager).getComponent()).doLayout();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
