/*
 * Refreshes models that the current project references read-only from other project files. If the
 * current model still has the old "jude.referenceModels" tag, the work is handed to
 * UpdateOldReferedModelCommand and nothing else is done. Otherwise it selects referenced projects
 * whose files are newer than the timestamp stored for their index, or all existing ones when
 * forceUpdate is set, and runs UpdateReferedModelsCommand on them. Callers read the outcome from
 * updated, allResolved and hasError, and errors are logged through ReadOnlyUpdateLogWriter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.api.ReadOnlyUpdateLogWriter;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.ReferredFiles;

/**
 * 参照モデル群の更新処理を行います。
 * 
 */
public class UpdateReadOnlyCommand extends BaseCommand {

    private boolean forceUpdate;
    private boolean updated;

    public boolean allResolved = true;

    public boolean hasError = false;

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isUpdated() {
        return updated;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {

        try {

            // updated is set to true only when the migration stored no exception.
            if (hasReferenceModelsTag()) {
                UpdateOldReferedModelCommand command = new UpdateOldReferedModelCommand();
                if (AppContext.isDebugMode()) {
                    // デバッグ時は直接実行する
                    command.execute();
                } else {
                    executeCommand(command);
                }

                Throwable e = command.getException();
                if (e != null) {
                    hasError = true;
                    ReadOnlyUpdateLogWriter.showException(e);
                    return;
                }

                updated = true;

                return;
            }

            UpdateReferedModelsCommand command = new UpdateReferedModelsCommand();
            String[] paths = findChangedProjects(forceUpdate);
            // When no project needs an update, execute returns with updated false. allResolved may
            // already be false because of missing files.
            if (paths.length == 0) {
                return;
            }

            command.setReferencePaths(paths);

            if (AppContext.isDebugMode()) {
                // デバッグ時は直接実行する
                command.execute();
            } else {
                executeCommand(command);
            }

            // This keeps any false set by findChangedProjects for missing files and combines it
            // with the update command's result.
            allResolved = allResolved && command.isSucceeded();

            // A command error sets hasError and leaves updated false.
            Throwable e = command.getError();
            if (e != null) {
                hasError = true;
                ReadOnlyUpdateLogWriter.showException(e);
                return;
            }

            updated = true;

        } catch (Throwable e) {
            // Other throwables, including a non-numeric timestamp, are logged but leave hasError
            // and updated unchanged.
            ReadOnlyUpdateLogWriter.showException(e);
        }
    }

    private boolean hasReferenceModelsTag() {
        UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), "jude.referenceModels");
        return taggedValue != null;
    }

    private String[] findChangedProjects(boolean force) {

        String[] paths = ReferredFiles.getReferencedProjectPaths();
        List resolvedList = new ArrayList();

        for (int i = 0; i < paths.length; i++) {

            File file = ReferredFiles.resolveFile(paths[i]);
            // A missing file clears allResolved, is logged and is skipped, even when force is set.
            if (!file.exists()) {
                String documentPath = AppContext.recentHistory.getCurrentProject().doc.getDocumentName();
                allResolved = false;
                ReadOnlyUpdateLogWriter.showInfoString(documentPath + " refered project " + paths[i] + " not found.");
                continue;
            }

            // i is the position in the referenced path list. A stored timestamp of 1000 with a
            // file lastModified of 1500 selects the path. With no timestamp tag the stored value
            // is 0, so any file with a positive lastModified is selected.
            if (force || file.lastModified() > getTimestamp(i)) {
                resolvedList.add(paths[i]);
                continue;
            }
        }

        return (String[]) resolvedList.toArray(new String[0]);
    }

    private long getTimestamp(int i) {
        UTaggedValue timestampTag = SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), "jude.ref_prj.timestamp." + i);
        if (timestampTag != null && timestampTag.getValue() != null) {
            // The tag body must be a decimal long; a parse failure propagates to the catch in
            // execute.
            return Long.parseLong(timestampTag.getValue().getBody());
        }

        return 0;
    }
}
