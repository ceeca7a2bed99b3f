package unnamed;

/**
 * Runs construct on a thread of its own. Subclasses put the work in construct; start begins it
 * and returns at once.
 */
public abstract class AsyncTask {

    /**
     * The thread is created once per task, so start may be called only once; a second call throws
     * IllegalThreadStateException.
     */
    private final Thread thread;

    public AsyncTask() {
        thread = new Thread(new Runnable() {
            public void run() {
                construct();
            }
        });
    }

    /**
     * The work to run on the task's thread. The returned value is not used.
     */
    public abstract Object construct();

    /**
     * Starts the thread that calls construct.
     */
    public void start() {
        thread.start();
    }
}
