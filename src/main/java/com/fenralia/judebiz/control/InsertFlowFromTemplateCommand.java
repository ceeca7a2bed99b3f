/*
 * Pastes the flow of a template project file into the current flowchart while keeping the user's
 * clipboard. execute saves the StateEditable items of the shared AppContext.presentationContainer,
 * then loads the template project from the preset file or from a chooser. It copies the
 * presentations of the template's "Activity Diagram" into that container and filters out
 * partitions and swimlanes. A PasteCommand then runs, and the saved items are restored. The saved
 * selection, the template file and the templateCopied flag pass between these steps through
 * fields.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jcontrol.CopyCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForCommentAnnotatedElementCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForInvalidNamespaceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForProjectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectPresentationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.PasteCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.Log;
import unnamed.BaseCommand;
import unnamed.DiagramHelper;
import unnamed.ChooserImpl;
import unnamed.ChooserWrapper;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationContainer;
import unnamed.FileChooser;

/**
 * フローチャートにテンプレートを挿入するためのコマンドクラス。
 * 
 */
public class InsertFlowFromTemplateCommand extends BaseCommand {

    /**
     * Null when the container was empty at the start; restoreSelection then disables the Paste
     * action instead of restoring items.
     */
    private PresentationContainer savedSelection;

    /**
     * Null means the user is asked for a file; setParameter sets it, and loadTemplateRoot may
     * replace it with the chosen or extended path.
     */
    private File file = null;

    /**
     * Set only by copyTemplateDiagram; it guards the filter, paste and restore steps in execute.
     */
    private boolean templateCopied = false;

    /**
     * テンプレートが定義されたファイルのパスを設定します。
     * 
     * @param path テンプレートが定義されたファイルのパス
     */
    public void setParameter(String path) {
        // An empty path leaves the file unchanged; a path to a missing file clears it, so loading
        // falls back to the chooser.
        if (!path.equals("")) {
            file = new File(path);
            if (!file.exists()) {
                file = null;
            }
        }
    }

    /**
     * フローチャートにテンプレートを挿入します。
     */
    public void execute() {
        // The selection is saved first because copyTemplateDiagram hands the same shared container
        // to the copy command, and restoreSelection clears it at the end.
        saveSelection();
        copyTemplateDiagram();
        // When nothing was copied (a cancelled chooser, a failed load or an empty diagram), no
        // filtering, paste or restore takes place.
        if (templateCopied) {
            removePartitions();
            pasteFlow();
            restoreSelection();
        }
    }

    /*
     * selection(AppContext.presentationContainer)
     * の中にあるStateEditableのみのクリップボードを作って保存する。
     */
    private void saveSelection() {
        PresentationContainer clip = AppContext.presentationContainer;
        if (!clip.isEmpty()) {
            savedSelection = new PresentationContainer();
            for (Iterator i = clip.iterator(); i.hasNext();) {
                Object obj = i.next();
                if (obj instanceof StateEditable) {
                    savedSelection.add((StateEditable)obj);
                }
            }
        }
    }

    private void copyTemplateDiagram() {
        // Reset on every call, so a failed load never lets execute paste stale content.
        templateCopied = false;
        EntityRoot root = null;
        try {
            root = loadTemplateRoot();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CancelException e) {
            e.printStackTrace();
        } catch (NonCompatibleException e) {
            e.printStackTrace();
        }
        // Each load exception is printed and leaves root null, so a failure ends here just as a
        // cancelled chooser does.
        if (root == null) {
            return;
        }
        UDiagram diagram = DiagramHelper.findDiagram(root,
                "Activity Diagram");
        IUPresentation[] pres = (IUPresentation[]) diagram.getPresentations().toArray(
                new IUPresentation[] {});
        PresentationContainer clip = AppContext.presentationContainer;
        // Copying happens only when the container exists and the template diagram has at least one
        // presentation.
        if (clip != null && pres != null && pres.length != 0) {
            clip.setMode(0);
            CopyCommand cmd = new CopyCommand();
            cmd.setPresentations(pres);
            cmd.prepareCopy(clip, diagram);
            templateCopied = true;
        }
    }

    private EntityRoot loadTemplateRoot() throws ClassNotFoundException,
            IOException, CancelException, NonCompatibleException {
        int mode = 1;
        String dialogTitle = "";
        String dir = null;
        if (mode != 0) {
            dir = AppContext.getUserDir();
        } else {
            dir = AppContext.getUserDir();
        }
        if (file == null) {
            FileChooser jfc = createOpenDialog(dir);
            ((ChooserWrapper) jfc).setFilterName("Activity Diagram");
            // Cancelling the chooser returns null, which copyTemplateDiagram treats as nothing to
            // insert.
            if (!jfc.isApproved()) {
                return null;
            }
            file = jfc.getSelectedFile();
            if (mode == 0) {
                AppContext.setUserDir(file.getParent());
            }
        }
        // A path that does not end in Project.FILE_EXTENTION has it appended, and only that
        // extended path is checked for readability; for example, a chosen "flow" becomes "flow"
        // followed by the extension.
        if (!file.getAbsolutePath().toLowerCase().endsWith(
                Project.FILE_EXTENTION)) {
            file = new File(file.getAbsolutePath()
                    + Project.FILE_EXTENTION);
            if (!file.canRead()) {
                MessageView.showInfo("app", "tell_open_fail.message");
                return null;
            }
        }

        ModelDocument newdoc = new ModelDocument();
        newdoc.setStreamContext(AppContext.sessionManager.getProjectPane()
                .getWrapper());
        // The template is loaded into a separate ModelDocument, not into the current project's
        // document.
        EntityRoot root = newdoc.loadRoot(file.getAbsolutePath());
        newdoc.setRoot(root);

        Project project = new Project(newdoc);

        // Four correction commands run in sequence on a Project that wraps the loaded document,
        // each with the parameter "false", before the root is returned.
        CorrectModelForProjectModelCommand cmd = new CorrectModelForProjectModelCommand();
        cmd.setProject(project);
        cmd.setParameter("false");
        executeCommand(cmd);

        CorrectModelForInvalidNamespaceCommand cmd1 = new CorrectModelForInvalidNamespaceCommand();
        cmd1.setProject(project);
        cmd1.setParameter("false");
        executeCommand(cmd1);

        CorrectModelForCommentAnnotatedElementCommand cmd2 = new CorrectModelForCommentAnnotatedElementCommand();
        cmd2.setProject(project);
        cmd2.setParameter("false");
        executeCommand(cmd2);

        CorrectModelCommand cmd3 = new CorrectPresentationCommand();
        cmd3.setProject(project);
        cmd3.setParameter("false");
        executeCommand(cmd3);

        Log.log("CorrectMessagePresentation");

        return root;
    }

    private FileChooser createOpenDialog(String dir) {
        // The template chooser previews the flow of the selected file.
        ChooserWrapper fd = new ChooserWrapper(new ChooserImpl(dir));
        fd.setDialogTitle("Open Dialog");
        return fd;
    }

    private void pasteFlow() {
        PasteCommand paste = new PasteCommand();
        paste.setEnabled(false);
        executeCommand(paste);
    }

    private void restoreSelection() {
        PresentationContainer clip = AppContext.presentationContainer;
        // The container is cleared before the saved items are added back, so the pasted template
        // items do not remain in it.
        clip.clear();
        if (savedSelection != null) {
            for (Iterator i = savedSelection.iterator(); i.hasNext();) {
                Object obj = i.next();
                if (obj instanceof StateEditable) {
                    clip.add((StateEditable)obj);
                }
            }
        } else {
            AppContext.sessionManager.getProjectPane()
                    .getAction("Paste").setEnabled(false);
        }
    }

    private void removePartitions() {
        PresentationContainer clip = AppContext.presentationContainer;
        if (clip != null) {
            Iterator iter = clip.iterator();
            List removedClips = new ArrayList();
            // removedClips collects every item that is neither a UPartition nor an
            // ISwimlanePresentation. The container is then rebuilt from that list, so partitions
            // and swimlanes never reach the paste.
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (!(obj instanceof UPartition)
                        && !(obj instanceof ISwimlanePresentation)) {
                    removedClips.add(obj);
                }
            }
            clip.clear();
            for (Iterator rclips = removedClips.iterator(); rclips.hasNext();) {
                clip.add((StateEditable)rclips.next());
            }
        }
    }

}
