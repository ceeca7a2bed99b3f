/*
 * Stores the chosen name/ID display mode for the model tree in the view preferences, switches the
 * tree's label mode to match, then rebuilds and repaints the tree. setParameter supplies "name",
 * "nameid" or "id"; a null mode does nothing, and an unknown string changes neither the
 * preferences nor the label mode but still refreshes the tree.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.ModelTreeView;
import unnamed.RecentHistory;

public class ShowNameInTreeCommand extends BaseCommand {

    public String showMode = null;

    public void setParameter(String showMode) {
        this.showMode = showMode;
    }

    public void execute() {
        if (showMode == null) {
            return;
        }
        if (showMode
                .equals("name")) {
            AppContext.viewPreferences
                    .setBoolean("view.tree.show_name", true);
            AppContext.viewPreferences
                    .setBoolean("view.tree.show_id", false);
        } else if (showMode
                .equals("nameid")) {
            AppContext.viewPreferences
                    .setBoolean("view.tree.show_name", true);
            AppContext.viewPreferences
                    .setBoolean("view.tree.show_id", true);
        } else if (showMode
                .equals("id")) {
            AppContext.viewPreferences
                    .setBoolean("view.tree.show_name", false);
            AppContext.viewPreferences
                    .setBoolean("view.tree.show_id", true);
        }

        // Without a current project and store, the preferences are saved but the tree is left
        // untouched.
        RecentHistory cs = AppContext.recentHistory;
        if (cs == null) {
            return;
        }
        Project project = cs.getCurrentProject();
        if (project == null) {
            return;
        }
        EntityStore document = project.doc;
        if (document == null) {
            return;
        }
        ModelTreeView browser = AppContext.sessionManager.getDiagramWindow()
                .getTreeView();

        try {
            // Each label mode object is obtained from the tree itself, and updateTree then
            // repaintTree run even when no branch here matched.
            if (showMode.equals("name")) {
                browser.setLabelMode(browser.getNameLabelMode());
            } else if (showMode
                    .equals("nameid")) {
                browser.setLabelMode(browser.getNameIdLabelMode());
            } else if (showMode
                    .equals("id")) {
                browser.setLabelMode(browser.getIdLabelMode());
            }
            browser.updateTree();
            browser.repaintTree();
        } catch (BadTransactionException bte) {
            // Reports the failure and rolls back the current project's store.
            MessageView.reportException(bte);
            document.rollbackTransaction();
        }
    }

}
