/*
 * Deletes the element selected in the project window's list view by putting it in a one-element
 * set and handing that to DeleteFromModelCommand, then refreshes the list's selection. With
 * nothing selected it returns at once.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.ProjectView;

public class DeleteDiagramFromDgmCommand extends BaseCommand {
    @Override
    public void execute() {
        try {
            ProjectView dgmSelection = AppContext.sessionManager.getDiagramWindow()
                    .getListView();
            if (dgmSelection.getSelectedElement() == null)
                return;
            else {
                // DeleteFromModelCommand takes a set of elements, so the single selection is
                // wrapped in one.
                Set elementsToBeDeleted = new HashSet();
                elementsToBeDeleted.add(dgmSelection.getSelectedElement());
                DeleteFromModelCommand deleteFromModelCommand = new DeleteFromModelCommand();
                deleteFromModelCommand.setElements(elementsToBeDeleted);
                executeCommand(deleteFromModelCommand);
                // Runs after the delete so the list's selection is rebuilt against the model with
                // the element removed.
                dgmSelection.refreshSelection();
            }
        } catch (Exception anyExcp) {
            MessageView.reportException(anyExcp);
        }
    }
}
