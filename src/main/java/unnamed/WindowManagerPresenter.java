package unnamed;

/**
 * Presenter of the window manager (ViewManager). ViewManager stops it while a command edits the
 * model (see OpenDiagramEditorCommand, CorrectAllInvalidModelCommand) and starts it again
 * afterwards; while it is stopped, refresh does not repaint, and start repaints once.
 */
public class WindowManagerPresenter extends EmptyComponent implements PartitionFactoryImpl {

    /**
     * False between stop and start.
     */
    private boolean started = true;

    /**
     * 開始する。
     */
    public void start() {
        // started is set before refresh; otherwise this single repaint would be skipped.
        started = true;
        refresh();
    }

    /**
     * 停止する。
     */
    public void stop() {
        // Refreshes made while stopped are dropped, not queued. One start ends any number of
        // stops.
        started = false;
    }

    /**
     * 表示を更新する。Skipped while stopped.
     */
    public void refresh() {
        if (started) {
            super.refresh();
        }
    }
}
