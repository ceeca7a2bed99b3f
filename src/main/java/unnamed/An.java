package unnamed;

import java.util.EventListener;

/**
 * コマンドイベントのリスナ
 */
public interface An extends EventListener {

    /**
     * コマンドイベントを受け取る
     * @param e コマンドイベント
     */
    void commandPerformed(CommandEvent e);
}
