package unnamed;

/**
 * A task run under a progress dialog, reporting through a ProgressTracker, that can be cancelled,
 * with postOperation for work after it ends.
 */
public interface Cancelable {

    ProgressTracker getProgress();

    void go();

    /**
     * キャンセルします。
     */
    boolean cancel();

    /**
     * キャンセルできるか
     *
     * @return boolean キャンセル可能ならtrue それ以外ならfalse
     */
    boolean canCancel();

    /**
     * 処理完了時にキャンセルしたか　
     * @return boolean 処理完了時にキャンセルしたかを返す
     */
    boolean isFinishedCancel();

    /**
     * 処理終了後に実行する処理
     */
    void postOperation();

    /**
     * @return 処理が正常に終了した時にプログレスダイアログを自動で閉じるか
     */
    boolean isAutoCloseProgressAfterFinishSucessfully();

}
