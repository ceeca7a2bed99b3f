package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * 管理ダイアログのプロジェクトリスト用キーイベントリスナです。<br>
 * 
 */
public class KeyCloseListener extends KeyAdapter {

    private final WsManagementDialog dialog;

    /**
     * コンストラクタです。
     */
    public KeyCloseListener(WsManagementDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Enterキー、ESCキーの場合は、選択中のプロジェクトを記録してダイアログを閉じます（結果は1）。<br>
     * 
     * @param ev キーイベント。
     */
    public void keyPressed(KeyEvent ev) {
        // Escape does not cancel here: both keys record the selection and give result 1.
        if (ev.getKeyCode() == KeyEvent.VK_ENTER || ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
            WsManagementDialog.setResult(dialog, 1);
            // The project is captured before dispose, while the dialog is still open.
            dialog.captureSelectedProject();
            dialog.dispose();
        }
    }
}
