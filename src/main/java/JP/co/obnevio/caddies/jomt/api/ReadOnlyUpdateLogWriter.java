package JP.co.obnevio.caddies.jomt.api;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log of the command-line runners (xml export, update of read-only references). Each line starts
 * with the time. While no log file is open, or when it cannot be created, the lines go to
 * standard error.
 */
public class ReadOnlyUpdateLogWriter {

    private static PrintWriter writer = null;

    private ReadOnlyUpdateLogWriter() {
    }

    /**
     * Opens the log file, closing one that is open. An existing file is appended to.
     *
     * @param path path of the log file
     */
    public static synchronized void initalize(String path) {
        // The previous file is flushed and released first. If the new one fails, lines go to
        // standard error.
        close();
        try {
            // Append mode: existing lines are kept. The text is always written as UTF-8.
            writer = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(path, true), "UTF-8"));
        } catch (IOException e) {
            writer = null;
            System.err.println("cannot open log file: " + path);
        }
    }

    /**
     * Writes one line of information.
     */
    public static synchronized void showInfoString(String message) {
        PrintWriter out = getWriter();
        out.println(timeStamp() + " [INFO] " + message);
        // Flushed after every line, so the file holds it even if close is never called.
        out.flush();
    }

    /**
     * Writes an exception with its stack trace.
     */
    public static synchronized void showException(Throwable e) {
        PrintWriter out = getWriter();
        out.println(timeStamp() + " [ERROR] " + e);
        e.printStackTrace(out);
        out.flush();
    }

    /**
     * Closes the log file. Later lines go to standard error until initalize is called again.
     */
    public static synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    private static PrintWriter getWriter() {
        if (writer == null) {
            // A new wrapper on each call. It is never closed, because that would close System.err.
            return new PrintWriter(System.err);
        }
        return writer;
    }

    private static String timeStamp() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The time is
        // local.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }
}
