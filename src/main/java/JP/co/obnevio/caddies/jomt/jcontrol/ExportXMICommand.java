package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer.XMLExporter;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFileChooser;

import org.xml.sax.SAXException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.FileChooserFactory;
import unnamed.ImageFileFilter;
import unnamed.MessageView;

/**
 * XMI エクスポートコマンド. Writes the current project as XMI (UTF-8) to the file that was set,
 * or to one the user chooses.
 */
public class ExportXMICommand extends BaseCommand {

    /** 出力先ファイル. */
    private File file = null;

    /**
     * Setting a file skips the dialog. A file chosen in the dialog is also kept in this field, so
     * running this instance again writes there without asking.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        if (project == null) {
            return;
        }
        if (file == null) {
            file = chooseFile(project);
            if (file == null) {
                return;
            }
        }
        Writer writer = null;
        try {
            // The writer is explicitly UTF-8, independent of the platform's default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            XMLExporter.writeAll(project.doc, writer);
        } catch (IOException e) {
            // Failures while opening or writing, and also at close below, show the same message.
            MessageView.showError("app", "cannot_write_export_file.message");
        } catch (SAXException e) {
            MessageView.reportException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    MessageView.showError("app", "cannot_write_export_file.message");
                }
            }
        }
    }

    /**
     * The save dialog, named after the project; ".xml" is added to a name without an XMI
     * extension, and an existing file is overwritten only when the user says so.
     */
    private File chooseFile(Project project) {
        Component parent = null;
        if (AppContext.sessionManager != null && AppContext.sessionManager.getProjectPane() != null) {
            parent = ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper())
                    .getComponent();
        }
        String name = new File(project.doc.getDocumentName()).getName();
        // The check is > 0, so a name that only starts with a dot keeps its dot. "model.jude"
        // becomes "model".
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // Answer 1 to the overwrite question reopens the dialog, 0 overwrites, and any other
        // answer cancels the export.
        while (true) {
            JFileChooser chooser = FileChooserFactory.createFileChooser(AppContext.getUserDir());
            ImageFileFilter filter = new ImageFileFilter(new String[] {"xml", "xmi"}, "XMI file");
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
            chooser.setSelectedFile(new File(name + ".xml"));
            if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            File chosen = chooser.getSelectedFile();
            // The extension check ignores case: "a.XMI" is kept, and "a.txt" becomes "a.txt.xml".
            String lower = chosen.getName().toLowerCase();
            if (!lower.endsWith(".xml") && !lower.endsWith(".xmi")) {
                chosen = new File(chosen.getAbsolutePath() + ".xml");
            }
            // The folder is remembered even when the overwrite prompt then cancels.
            AppContext.setUserDir(chosen.getParent());
            if (chosen.exists()) {
                int answer = MessageView.countEntries("app", "ask_overwrite_file.message");
                if (answer == 1) {
                    continue;
                } else if (answer != 0) {
                    return null;
                }
            }
            return chosen;
        }
    }
}
