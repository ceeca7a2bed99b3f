/*
 * Key handler that MemberSelectDialog attaches to its available-members list. Enter stores "OK",
 * calls onConfirm and disposes the dialog. Escape stores "CANCEL" and disposes it. Any other key
 * does nothing.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * リスト用キーイベントリスナです。<br>
 * 
 */
public class ListKeyListener extends KeyAdapter {

    private final MemberSelectDialog dialog;

    /**
     * コンストラクタです。
     */
    public ListKeyListener(MemberSelectDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * DIALOGでキー入力された場合の処理です。<br>
     * Enterキーの場合はOKボタンが押下された場合と同じ処理をします。<br>
     * ESCキーの場合はCANCELボタンが押下された場合の処理をします。<br>
     * 
     * @param ev キーイベント。
     */
    public void keyPressed(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.result = "OK"; //$NON-NLS-1$
            dialog.onConfirm();
            dialog.dispose();
        } else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.result = "CANCEL"; //$NON-NLS-1$
            dialog.dispose();
        }
    }
}
