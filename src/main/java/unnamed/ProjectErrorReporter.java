package unnamed;

import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.SourcePosition;

/**
 * Print the errors/warnings whenever applied.
 *
  */
public class ProjectErrorReporter implements DocErrorReporter {



    /**
     * Print an error message.
     * @param msg  message to print
     */

    public void printError(String msg) {
        MessageLogger.printError(msg);
    }

      /**
     * Ignores an error message relative to a particular position.
     * @param msg  message that is ignored
     */
    public void printError(SourcePosition pos, String msg) {
    }

    /**
     * Print a notice-message.
     * @param msg  message to print
     */
    public void printNotice(String msg) {
         MessageLogger.printNotice(msg);
    }

    /**
     * Ignores a notice message relative to a particular position.
     * @param msg  message that is ignored
     */
    public void printNotice(SourcePosition pos, String msg) {
    }

    /**
     * Print a warning message.
     * @param msg  message to print
     */
    public void printWarning(String msg) {
        MessageLogger.printWarning(msg);
    }

    /**
     * Ignores a warning message relative to a particular position.
     * @param msg  message that is ignored
     */
    public void printWarning(SourcePosition pos, String msg) {
    }
}
