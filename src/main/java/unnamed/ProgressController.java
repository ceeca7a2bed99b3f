package unnamed;

/**
 * 長い処理(保存、エクスポート)の間の割込禁止
 *
 * startProgress sets CommandDispatcher.busy, so the mouse and key handlers ignore input, and
 * shows the wait cursor on the main window. stopProgress takes the wait cursor away once the work
 * itself is done; endProgress, which callers reach whether the work succeeded or not, gives the
 * cursor back if it is still shown and puts busy back as it was before startProgress. An
 * endProgress without a startProgress before it changes nothing.
 */
public class ProgressController {

    /**
     * startProgress から endProgress までの間 true
     */
    private boolean started = false;

    /**
     * startProgress の前の CommandDispatcher.busy
     */
    private boolean wasBusy = false;

    /**
     * 待機カーソルを表示しているコンテキスト。表示していない場合 null
     */
    private Context context = null;

    /**
     * 待機カーソルの前のカーソル
     */
    private EditorCursor savedCursor = null;

    /**
     * 割込禁止ON
     */
    public void startProgress() {
        if (!started) {
            // Only the outermost start records the old busy flag, so nested starts cannot
            // overwrite it with true.
            started = true;
            wasBusy = CommandDispatcher.busy;
        }
        CommandDispatcher.busy = true;
        // The wait cursor is shown only when a main window exists.
        if (context == null && AppContext.sessionManager != null
                && AppContext.sessionManager.getProjectPane() != null) {
            // Skipped while a cursor is already shown, so a second start never saves the wait
            // cursor as the one to restore.
            context = AppContext.sessionManager.getProjectPane().getWrapper();
            savedCursor = context.getCursor();
            context.setCursor(AppContext.FigureFactory.getWaitCursor());
        }
    }

    /**
     * 進捗表示(待機カーソル)を終了する。割込禁止は endProgress まで続く
     */
    public void stopProgress() {
        // Does nothing when no wait cursor is shown, so it may be called more than once.
        if (context != null) {
            context.setCursor(savedCursor);
            context = null;
            savedCursor = null;
        }
    }

    /**
     * 割込禁止OFF
     */
    public void endProgress() {
        stopProgress();
        // started is a flag, not a count: one endProgress ends every nested startProgress at once.
        if (started) {
            started = false;
            CommandDispatcher.busy = wasBusy;
        }
    }
}
