/*
 * Exports either a single mind map or the general information to an RTF file, as a cancellable
 * task with an indeterminate progress display. The caller sets the output file, and optionally a
 * mind map, before the task runs. execute records success in written and sets finished on every
 * failure or cancel path. postOperation then opens the document only when the export succeeded and
 * the user preference asks for it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.jomt.rtf.RTFWriter;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.MissingResourceException;

import unnamed.AppContext;
import unnamed.CancellableTask;
import unnamed.ElementKey;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class RTFConvertCommand extends CancellableTask {

    private File outputFile;
    private boolean written;
    
    private UMindMapDiagram mindmapDiagram;
    

    public RTFConvertCommand() {
        super();
        cancellable = true;
        // The dialog's parent frame comes from the main project pane, so the pane must already
        // exist when this command is constructed.
        parentFrame = (Frame) ((ElementKey)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        setDialogTitle(localize("ui.dialog.rtf_convert.title"));
    }

    /**
     * Always indeterminate, because the writer reports messages rather than a measurable fraction
     * of work done.
     */
    public boolean isIndeterminate() {
        return true;
    }

    public void execute() {
        // A missing output file ends the task at once as failed, without creating a writer.
        if (outputFile == null) {
            progress.appendMessage("Failed.\n");
            finished = true;
            return;
        }
        try {
            RTFWriter rtf = new RTFWriter(outputFile);
            rtf.setProgress(progress);
            // A mind map set through setMindmapDiagram takes priority; without one, the general
            // information is written instead.
            if(mindmapDiagram != null){
                rtf.writeMindmap(mindmapDiagram);
            }else{
                rtf.writeInfos();
            }
            // written is set only after the writer returns normally, so any exception leaves it
            // false.
            written = true;
        }
        catch (FileNotFoundException e) {
            progress.appendMessage("Failed.\n");
            finished = true;
            MessageView.showError("app", "tell_save_fail.message");
        }
        catch (CancelException e) {
            progress.appendMessage("Canceled.\n");
            finished = true;
        }
        catch (Exception e) {
            progress.appendMessage("Failed.\n");
            finished = true;
            MessageView.reportException(e);
        }
        finally {
        }
    }

    public void postOperation() {
        boolean openAfterExport =
            AppContext.viewPreferences.getBooleanWithDefault(
            "ui.export_rtf.group.basic.open_document_after_export");
        // Opens the file only if the write succeeded, the preference is on, and no failure or
        // cancel path set finished.
        if (written && openAfterExport && !finished) {
            OpenURLCommand cmd = new OpenURLCommand();
            try {
                cmd.setUrl(outputFile.toURI().toURL());
                cmd.execute();
            }
            catch (MalformedURLException e1) {
                MessageView.showError("app", "tell_open_fail.message");
            }

        }
    }

    /**
     * 出力先ファイルをセットします。
     * @param _file 出力先のファイル
     */
    public void setOutputFile(File _file) {
        outputFile = _file;
    }

    private String localize(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        }
        catch (MissingResourceException ex) {
            // A missing resource falls back to the key itself, so the dialog title is never null.
            return key;
        }
    }

    public void setMindmapDiagram(UMindMapDiagram mindmapDiagram) {
        this.mindmapDiagram = mindmapDiagram;
    }

}
