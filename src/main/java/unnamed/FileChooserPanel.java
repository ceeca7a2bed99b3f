package unnamed;

import java.io.File;

import javax.swing.JFrame;

/**
 * FileChooser を表示するコマンドです。
 */
public class FileChooserPanel implements Command {

    /** ダイアログ */
    private FileChooserDialog dialog;

    /**
     * If creation fails, the error is reported and dialog stays null, so later calls throw.
     */
    public FileChooserPanel(JFrame frame) {
        try {
            dialog = FileChooserDialog.create(frame);
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * ダイアログを開きます。
     *
     * @return 常にnull
     */
    public File chooseFile() {

        // ダイアログの結果が1以外なら何もしない
        dialog.setVisible(true);
        // A result of 1 is taken as confirmation. After confirmation the editor goes back to
        // the default mode and null is still returned.
        if (dialog.getResult() != 1) {
            return null;
        }

        AppContext.modeManager.update(false);
        return null;
    }

    /**
     * ダイアログのリターンコードを返します。
     */
    public int getDialogResult() {
        return dialog.getResult();
    }
}
