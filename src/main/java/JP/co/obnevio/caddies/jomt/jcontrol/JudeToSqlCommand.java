/*
 * Exports the ER entities picked in a dialog of the open project to an SQL file. The dialog is
 * shown again and again until the user cancels, picks an unused path or agrees to overwrite. An
 * existing target is then renamed to a ".bak" backup before the exporter writes the new file.
 * Failures are turned into messages, and the wait cursor manager's exit flag is reset on every way
 * out.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.SimpleUML.IllegalParameterException;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.SqlExportDialog;
import unnamed.BaseCommand;
import unnamed.SqlExporter;
import unnamed.AppContext;
import unnamed.WaitCursorManager;
import unnamed.MessageView;
import unnamed.FrameWrapper;

/**
 * JUDE to Sql command.
 * 
 */
public class JudeToSqlCommand extends BaseCommand {

    /*
     * @see BaseCommand#execute()
     */
    public void execute() {
        // Nothing is exported when no project is open or the project has no document loaded.
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project == null) {
                return;
            }
            if (project.doc == null) {
                return;
            }

            Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            // Holds the last chosen path and is passed to each new dialog, so choosing again
            // reopens it with that path.
            String selectedFile = null;
            List entities;
            File file;
            while (true) {
                SqlExportDialog dialog = new SqlExportDialog(frame, selectedFile);
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);

                // Any result code other than 1 ends the command without writing anything.
                if (dialog.getResultCode() != 1) {
                    // cancel
                    return;
                }

                selectedFile = dialog.getFileName();
                entities = dialog.getEREntities();
                // An empty selection ends the command with an error instead of reopening the
                // dialog.
                if (entities.isEmpty()) {
                    MessageView.showError("app", "tell_no_entity_to_export_sql.message");
                    return;
                }

                // Make a file for the selected path.
                file = new File(selectedFile);

                // If a file with the same name exists, ask whether
                // to overwrite it, cancel or choose again.
                if (file.exists()) {
                    // An answer of 0 overwrites, 2 cancels, and any other value loops back to the
                    // dialog.
                    int val = MessageView.countEntries("app", "ask_overwrite_file.message");
                    if (val == 0) {
                        break;
                    } else if (val == 2) {
                        return;
                    }
                } else {
                    break;
                }
            }

            // If it exists, keep a backup file.
            if (file.exists()) {
                // The backup name adds ".bak" to the whole path, e.g. "out.sql" becomes
                // "out.sql.bak". An older backup is deleted first so the rename can take its name.
                String backupFileName = file + ".bak";
                File backupFile = new File(backupFileName);
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                file.renameTo(backupFile);
            }

            // save file.
            SqlExporter exp = new SqlExporter();

            exp.export(file.getPath(), entities);
            MessageView.showQuestion("app", "tell_exported.message");
        } catch (IllegalParameterException e) {
            // nothing to do.
        } catch (IOException e) {
            // An IllegalParameterException above is dropped without a message, while I/O failures
            // report that saving failed.
            MessageView.showError("app", "tell_save_fail.message");
        } catch (Exception e) {
            MessageView.reportException(e);
        } finally {
            // Runs after early returns too, so the flag is reset however the command ends.
            WaitCursorManager.getInstance().setExitAllowed(true);
        }
    }
}
