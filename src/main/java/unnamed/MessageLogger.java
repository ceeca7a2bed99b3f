/*
 * Logging contract keyed by a message list and a message key, with variants that take one value or
 * an argument array, plus count queries per key. The static helpers do not go through any
 * implementation; they print straight to the standard error stream and prefix errors and warnings.
 */
package unnamed;

public interface MessageLogger {

  void logInfo(String listKey, String messageKey);

  void logInfo(String listKey, String messageKey, String value);

  void logError(String listKey, String messageKey, String value);

  void logError(String listKey, String messageKey, Object[] values);

  void logDebug(String listKey, String messageKey);

  void logWarning(String listKey, String messageKey, String value);

  void logWarning(String listKey, String messageKey);

  void logTrace(String listKey, String messageKey, String value);

  void logInfoWithArgs(String listKey, String messageKey, Object[] values);

  void logTraceWithArgs(String listKey, String messageKey, Object[] values);

  void logError(String listKey, String messageKey);

  void logFatal(String listKey, String messageKey);

  void logVerbose(String listKey, String messageKey, String value);

  void logWarningWithArgs(String listKey, String messageKey, Object[] values);

  int getTraceCount(String listKey, String messageKey);

  int getInfoCount(String listKey, String messageKey, String value);

  int getCount(String listKey, String messageKey);

  int getWarningCount(String listKey, String messageKey);

  int getInfoCountWithArgs(String listKey, String messageKey, Object[] values);

  /**
   * The messages of the doclets (DocletBase, ProjectErrorReporter) go to the error stream, as
   * javadoc's own do. error(key, arg) formats the key's text in AppMessageProp with arg.
   */
  static void error(String msg) {
    printError(msg);
  }

  static void error(String key, String arg) {
    String text;
    try {
      text = MessageView.formatMessage("app", key, new Object[] {arg});
    } catch (java.util.MissingResourceException e) {
      text = key + ": " + arg;
    }
    printError(text);
  }

  static void printError(String msg) {
    System.err.println("error: " + msg);
  }

  static void printWarning(String msg) {
    System.err.println("warning: " + msg);
  }

  static void printNotice(String msg) {
    // Notices are printed without a prefix.
    System.err.println(msg);
  }
}
