/*
 * Lets the user pick Java source files and parses them into the current project's document.
 * execute shows an ImportFileChooser limited to names ending in .java and returns if the dialog is
 * not approved or no file is selected. It then runs a JavaParseCommand on the chosen files. Before
 * and after the parse it moves the selection in the diagram window's main and secondary views back
 * to their first rows. Any exception is reported through MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.DiagramViewPanel;
import unnamed.ImportFileChooser;
import unnamed.ImportFileEntry;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.DiagramOption;

/**
 * JavaファイルをプロジェクトにImportするコマンドクラスです。
 *
 */
public class ImportJavaFileCommand extends BaseCommand {

    public void execute() {
        JFrame topFrame = (JFrame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();

        try {
            // The chooser opens at the file-system root.
            ImportFileChooser dlg = new ImportFileChooser(topFrame, "/");

            JavaFileFilter filter = new JavaFileFilter() {

                    public String description = "Java files";
                    public String[] extensions = new String[]{"java"};

                    // Rewrites extensions in place, then builds the label from them. It runs from
                    // the initializer below.
                    public void buildDescription() {
                        for (int i = 0; i < extensions.length; ++i) {
                            // Adds the dot, so java becomes .java and accept matches the whole
                            // suffix: Main.java passes and a name such as notjava does not.
                            extensions[i] = new StringBuffer().append(".").append(extensions[i]).toString();
                        }

                        // With one extension the label becomes Java files (*.java). With two, such
                        // as java and jav, it becomes Java files (*.java; *.jav). The last
                        // extension is added outside the loop so no separator trails it, which
                        // needs at least one extension.
                        StringBuffer sb = new StringBuffer(description);
                        sb.append(" (");
                        for (int i = 0; i < extensions.length - 1; ++i) {
                            sb.append("*");
                            sb.append(extensions[i]);
                            sb.append("; ");
                        }
                        sb.append("*");
                        sb.append(extensions[extensions.length - 1]);
                        sb.append(")");
                        description = sb.toString();
                    }

                    {
                        // Java runs instance initializers in textual order, so description and
                        // extensions are already assigned when this runs. Placed above them, it
                        // would see null fields.
                        buildDescription();
                    }

                    public boolean accept(Object o) {
                        // The chooser passes an ImportFileEntry wrapper, not a File.
                        ImportFileEntry helper = (ImportFileEntry) o;
                        File f = helper.getFile();
                        String name = f.getName();
                        for (int i = 0; i < extensions.length; i++) {
                            // endsWith is case-sensitive, so Main.JAVA is rejected.
                            if (name.endsWith(extensions[i])) {
                                return true;
                            }
                        }
                        return false;
                    }

                    public String getDescription() {
                        return description;
                    }
                };

            dlg.setFileFilter(filter);

            dlg.setTitle(ResourceManager.getInstance().getString("ui.dialog.select_java_file.title"));
            dlg.setSize(600, 450);
            dlg.setLocationRelativeTo(topFrame);
            dlg.setVisible(true);
            // Closing or cancelling the dialog leaves the project untouched.
            if (!dlg.wasApproved()) {
                return;
            }
            List files = dlg.getSelectedFiles();
            if (files == null || files.size() == 0) {
                return;
            }

            DiagramViewPanel viewPanel = AppContext.sessionManager.getDiagramWindow();
            DiagramOption mainView = null;
            DiagramOption subView = null;
            // Both trees select their root before the parse and again after it, the main tree
            // moving through its second row so that the selection is seen to change.
            if (viewPanel != null) {
                mainView = viewPanel.getMainViewModel();
                subView = viewPanel.getSecondaryViewModel();
                if (mainView != null) {
                    mainView.selectFirstRow(mainView.getFirstRow());
                }
                if (subView != null) {
                    subView.selectFirstRow(subView.getFirstRow());
                }
            }
            // With no current project this dereference throws, and the catch below reports the
            // exception.
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            JavaParseCommand command = new JavaParseCommand(doc);
            // The chooser's list is passed to the parser unchanged.
            command.setFiles(files);
            executeCommand(command);

            if (viewPanel != null) {
                if (mainView != null) {
                    mainView.selectFirstRow(mainView.getSecondRow());
                    mainView.scrollToRow(mainView.getFirstRow());
                    mainView.selectFirstRow(mainView.getFirstRow());
                }
                if (subView != null) {
                    subView.selectFirstRow(subView.getFirstRow());
                }
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
