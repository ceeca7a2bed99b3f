package unnamed;

import java.util.List;

/**
 * Called by EntityStore.commitTransaction after a commit that changed read-only elements was
 * refused and rolled back. The rollback notifies no store listener, so the open editors are shown
 * again from the model, and the user is told why the change was not made.
 */
public class ExtendedStoreListener implements Refreshable {

    public void refresh() {
        List editors = AppContext.sessionManager.getEditors();
        // Each editor is cast to AbstractDiagramView; any other editor type throws
        // ClassCastException.
        for (int i = 0; i < editors.size(); i++) {
            ((AbstractDiagramView) editors.get(i)).refreshView();
        }
        // The error is shown only after every editor has been redrawn.
        MessageView.showError("app", "read_only_error.message");
    }

}
