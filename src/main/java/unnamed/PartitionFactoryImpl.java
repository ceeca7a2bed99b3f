package unnamed;

/**
 * Presenter of the window manager (ViewManager). ViewManager refreshes it when a graph window is
 * added while the diagram window is open, and starts and stops it with its command handler.
 */
public interface PartitionFactoryImpl extends ProjectEventListener {

    /**
     * 開始する。
     */
    public void start();

    /**
     * 停止する。
     */
    public void stop();

}
