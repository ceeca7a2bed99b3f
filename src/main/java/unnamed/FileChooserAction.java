/*
 * Command that shows a file chooser dialog parented to the current session window's frame. The
 * constructor builds the dialog and reports any failure to MessageView instead of throwing.
 */
package unnamed;

import java.awt.Frame;
import java.io.File;

public class FileChooserAction implements Command {

    private FileChooserDialog chooserDialog;

    /**
     * 新しい <code>FileChooserAction</code> のインスタンスを生成します。
     */
    public FileChooserAction() {
        try {
            Frame parentFrame = (Frame) ((ApplicationWindow) ProjectManager.sessionManager.getSession()
                    .getWindow()).getFrame();
            IResource.register(ProjectManager.sessionManager.getSession().getWindow());
            chooserDialog = FileChooserDialog.create(parentFrame);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * ファイル選択ダイアログを表示します。
     */
    public File chooseFile() {
        chooserDialog.setVisible(true);
        // Any result other than 1 counts as a cancel and yields null.
        boolean isCanceled =  chooserDialog.getResult() != 1;
        if (isCanceled) {
            return null;
        }
        ProjectManager.projectLock.setActive(false);
        return null;
    }

}
