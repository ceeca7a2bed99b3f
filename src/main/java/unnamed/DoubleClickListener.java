package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 管理ダイアログのプロジェクトリスト用マウスリスナです。<br>
 * プロジェクト選択モードでダブルクリックされた場合は、OKボタンが押下された場合と同じ処理をします。<br>
 * 
 */
public class DoubleClickListener extends MouseAdapter {

    private final WsManagementDialog dialog;

    /**
     * コンストラクタです。
     */
    public DoubleClickListener(WsManagementDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * ダブルクリックを検出します。<br>
     * 前回の押下から400ミリ秒以内の押下をダブルクリックとします（ユーザ／グループリストと同じ判定）。<br>
     * 
     * @param ev マウスイベント。
     */
    public void mousePressed(MouseEvent ev) {
        long clickTime = System.currentTimeMillis();
        // Result 1 is what the OK button sets.
        if ((clickTime - dialog.lastClickTime) < 400 && WsManagementDialog.isSelectMode(dialog)) {
            WsManagementDialog.setResult(dialog, 1);
            dialog.captureSelectedProject();
            dialog.dispose();
        }
        // Updated on every press, in any mode, so each press within 400 ms of the one before
        // counts as a double click.
        dialog.lastClickTime = clickTime;
    }
}
