package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMIReader;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMIReaderFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMLImporter;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.xml.sax.SAXException;

import unnamed.AppContext;
import unnamed.ElementKey;
import unnamed.FileChooserFactory;
import unnamed.IconLoader;
import unnamed.ImageFileFilter;
import unnamed.MessageView;

/**
 * XMI インポートコマンド. Reads an XMI file that the user chooses (one written by the XMI
 * export, by the API or by the command-line runner) into a new project, with its diagrams when
 * the file holds them, and shows that project in place of the current one (a changed project is
 * offered for saving first; a server login stays). A file that is no such XMI is refused with
 * "tell_open_fail" and the current project stays. LoginWSCommand runs it after a login, when it
 * brings the server's project into the local copy instead.
 */
public class ImportXMIWSCommand extends ServerLongCommand {

    /** 取り込む候補にはじめからチェックを入れるかどうか. */
    private boolean defaultSelections = false;

    /** 初回ログインかどうか. */
    private boolean firstLogin = false;

    public void setDefaultSelections(boolean defaultSelections) {
        this.defaultSelections = defaultSelections;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * XMI インポートのロジック.
     */
    public void execute() {
        // After a login the server's project is what is imported: the server keeps it as a
        // project file, which OpenPrjWSCommand fetches into the local copy and opens.
        if (firstLogin && AppContext.loginState.loggedIn && AppContext.loginState.loginUser != null) {
            // The file dialog is skipped in this case.
            executeCommand(new OpenPrjWSCommand());
            return;
        }
        File file = chooseFile();
        if (file == null) {
            return;
        }
        // The new project is built apart from the current one. On any failure below it is dropped,
        // and the current project is untouched.
        Project project = new Project();
        try {
            String text = XMLImporter.preRead(file);
            // Read only after preRead; XMLImporter.modelManageInfo is likewise used below for this
            // file.
            int readFrom = XMLImporter.getReadFrom();
            // A readFrom of 1 selects the diagram reader.
            XMIReader reader = XMIReaderFactory.getDiagramReader(readFrom == 1);
            // A readFrom of 0, or text shorter than the reader accepts, is refused before anything
            // changes.
            if (readFrom == 0 || text.length() < reader.getShortestFileLength()) {
                MessageView.showError("app", "tell_open_fail.message");
                return;
            }
            if (AppContext.sessionManager.getProjectPane() != null) {
                // The stream context is set only when a project pane exists.
                project.doc.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
            }
            project.doc.setModelManageInfo(XMLImporter.modelManageInfo);
            project.doc.loadPresentation(text, reader, "");
            project.doc.getEntry("ProjectModel");
        } catch (IOException e) {
            MessageView.showError("app", "tell_open_fail.message");
            return;
        } catch (SAXException e) {
            MessageView.showError("app", "tell_open_fail.message");
            return;
        } catch (Exception e) {
            MessageView.reportException(e);
            return;
        }
        // The project is not saved anywhere yet.
        project.doc.setDocumentName("no_title");

        // 現在のプロジェクトを閉じる (変更があれば保存を確認する; サーバへの接続はそのまま)
        if (AppContext.recentHistory.getCurrentProject() != null) {
            ClosePrjSeqCommand close = new ClosePrjSeqCommand();
            close.setPromptSave(true);
            executeCommand(close);
            // If the user cancels closing, the current project stays and the import is abandoned.
            if (AppContext.recentHistory.getCurrentProject() != null) {
                return;
            }
        }

        // This is paired with setActive(false) below, which runs even after a failure, because the
        // catch does not return.
        AppContext.modelEditorUtils.setActive(true);
        try {
            AppContext.recentHistory.registerProject(project);
            CreateProjectViewCommand view = new CreateProjectViewCommand();
            view.setProject(project);
            executeCommand(view);
            IconLoader.initNewProject(project.doc);
            IconLoader.initProjectIcons(project.doc);
            IconLoader.registerStereotypeObservers(project.doc);
            project.syncProperty();
            AppContext.modelEditorUtils.openProject(project);
            AppContext.modelEditorUtils.refresh();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
        AppContext.modelEditorUtils.setActive(false);
    }

    private File chooseFile() {
        Component parent = null;
        if (AppContext.sessionManager.getProjectPane() != null) {
            parent = ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper())
                    .getComponent();
        }
        JFileChooser chooser = FileChooserFactory.createFileChooser(AppContext.getUserDir());
        ImageFileFilter filter = new ImageFileFilter(new String[] {"xml", "xmi"}, "XMI file");
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // The chosen folder becomes the start folder of the next dialog.
        AppContext.setUserDir(chooser.getSelectedFile().getParent());
        return chooser.getSelectedFile();
    }
}
