package unnamed;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.ProgressDialog;

import java.awt.Frame;

/**
 * 進捗ダイアログを表示しながら別スレッドで実行するコマンドの基底クラスです。
 *
 * perform() shows a modal progress dialog that runs execute() in another thread; the dialog shows
 * the progress and the messages the subclass writes to progress, and can cancel the task when
 * cancellable is set. In debug or headless mode execute() runs in the calling thread.
 */
public abstract class CancellableTask extends BaseCommand implements Cancelable {

    /**
     * プログレスモニタ
     */
    public ProgressTracker progress = new ProgressTracker();

    /**
     * キャンセル可能かどうか
     */
    public boolean cancellable = false;

    /**
     * The subclass sets this when the task ends by failure or cancel; postOperation then knows
     * the task did not complete.
     */
    public boolean finished = false;

    /**
     * 進捗ダイアログの親フレーム。null の場合、親を持たない
     */
    public Frame parentFrame = null;

    /**
     * 進捗ダイアログのタイトル
     */
    private String dialogTitle = null;

    /**
     * 進捗ダイアログのタイトルを設定します。
     * @param dialogTitle タイトル
     */
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * プログレスモニタを返します。
     */
    public ProgressTracker getProgress() {
        return progress;
    }

    /**
     * 進捗ダイアログを表示してコマンドを実行します。ダイアログが閉じられるまで戻りません。
     */
    public void perform() {
        // No dialog here: execute runs in the calling thread and perform returns when it ends.
        if (AppContext.isDebugMode() || AppContext.headlessMode) {
            execute();
            return;
        }
        // The dialog is modal, so setVisible below does not return until the dialog is closed.
        ProgressDialog dialog = new ProgressDialog(parentFrame, true, this, true);
        if (dialogTitle != null) {
            dialog.setTitle(dialogTitle);
        }
        dialog.setSize(400, 250);
        dialog.setLocationRelativeTo(parentFrame);
        dialog.setVisible(true);
    }

    /**
     * このコマンドの実行を別スレッドで開始します。実行後、進捗を100%にします。
     */
    public void go() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    execute();
                } finally {
                    try {
                        // Once the task is cancelled, setting the progress throws CancelException;
                        // finished then marks the task as not completed.
                        progress.setProgress(100);
                    } catch (CancelException e) {
                        finished = true;
                    }
                }
            }
        }).start();
    }

    /**
     * キャンセルします。キャンセル可能でない場合は何もしません。
     */
    public boolean cancel() {
        // Only the flag is set; the running task stops at its next progress update.
        if (cancellable) {
            progress.setCancelled(true);
            return true;
        }
        return false;
    }

    /**
     * キャンセル可能かどうかを返します。
     */
    public boolean canCancel() {
        return cancellable;
    }

    /**
     * 処理が失敗またはキャンセルで終了したかどうかを返します。
     */
    public boolean isFinishedCancel() {
        return finished;
    }

    /**
     * 処理終了後に実行する処理
     */
    public void postOperation() {
    }

    /**
     * @return 処理が正常に終了した時にプログレスダイアログを自動で閉じるか
     */
    public boolean isAutoCloseProgressAfterFinishSucessfully() {
        // False keeps the dialog open after a successful run until the user closes it.
        return false;
    }
}
