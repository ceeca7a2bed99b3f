/*
 * A lazily created singleton that turns resource keys into text through three message sets named
 * app, uml and er. It sends user messages to a logger obtained from
 * AppContext.FigureFactory.createSelectionModel on each call. Every show and count method first
 * checks the static quiet flag, and the count methods return -1 while quiet. Several methods treat
 * the bug_report.message or ask_feedback.message key specially, passing the log file path under
 * user.home as an extra argument. reportException writes memory figures, model version history,
 * the stack trace and a model validation run to the writer, which defaults to System.err, before
 * showing the bug report message.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.Rectangle;
import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;

/**
 * ユーザインタフェイス(メッセージウインドウ)を表すクラス。<BR>
 * このクラスは Singleton クラスです。
 *
 */
public class MessageView {

    /**
     * The instance is created on the first getInstance call. The static resource fields are set
     * only by the private constructor, so lookupMessage returns the key unchanged until that call
     * has run.
     */
    private static MessageView instance = null;

    /** 文字列を表示する View。 */
    private ViewContainer view;

    /** デバッグ出力用プリントライタ。 */
    private PrintWriter writer = new PrintWriter(System.err);

    /** メッセージ表示をするかフラグ */
    private static boolean quiet = false;

    // リソースファイル
    private static ConfigProperties appResources;
    private static ConfigProperties umlResources;
    private static ConfigProperties erResources;


    /**
     * コンストラクタです。<BR>
     * 本クラスは Singleton Pattern です。
     */
    private MessageView() {
        // リソースを取得する。
        appResources = ResourceManager.getAppMessages();
        umlResources = ResourceManager.getUmlMessages();
        erResources  = ResourceManager.getErMessages();

        // All three message sets are required. A null makes the constructor throw, so getInstance
        // fails, the instance stays null, and each later call tries again.
        if (appResources == null || umlResources == null || erResources == null) {
            throw (new RuntimeException("resource for MessageView was not found."));
        }
    }

    /**
     * インスタンスを取得します。
     *
     * @return インスタンス
     */
    public static MessageView getInstance() {
        if (instance == null) {
            instance = new MessageView();
        }
        return instance;
    }

    /**
     * メッセージ表示有無設定。<BR>
     * quietモード時はメッセージ表示されない。
     * @param p_quiet quietモードにするなら true
     */
    public static void setQuiet(boolean p_quiet ) {
        // The flag is static and affects every show and count method at once; printObject and
        // lookupMessage ignore it.
        quiet = p_quiet;
    }

    /**
     * メッセージ表示有無取得。<BR>
     * @return true:非表示 false:表示
     */
    public static boolean isQuiet() {
        return quiet;
    }

    /**
     * 出力先のライタを設定します。null の場合は何もしません。
     *
     * @param writer 出力先のライタ
     */
    public void setWriter(PrintWriter writer) {
        // A null argument is ignored, so the current writer stays in place.
        if (writer != null) {
            this.writer = writer;
        }
    }

    /**
     * 出力ストリームを閉じます。
     */
    public void close() {
        // After close the writer is null, so printObject and reportBug skip writing from then on.
        if (writer != null) {
            writer.flush();
            writer.close();
            writer = null;
        }
    }


    /**
     * 指定した文字列をメッセージ領域へ追加表示します。
     *
     * @param line 表示する文字列
     */
    private static void showText(String line) {
        if (quiet) { return ;}

        // The text is appended and its visible area is repainted immediately, so the message
        // appears even while the calling thread is still busy.
        getInstance().view.appendText(line);
        Rectangle rect = getInstance().view.getVisibleRect2();
        getInstance().view.paintRect(rect);
    }

    /**
     * 指定した文字列をメッセージ領域へ表示します。<BR>
     * すでにメッセージが表示されている場合は改行し指定メッセージを表示します。
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     */
    public static void showLine(String resName, String key) {
        if (quiet) { return ;}
        // Returns silently when no view is attached, so line output is dropped until one is
        // present.
        if (getInstance().view == null) { return ;}

        // 文字列を取得する
        String value = lookupMessage(resName, key);

        // 改行文字を取得する
        String lineSep = System.getProperty("line.separator");

        // 改行文字を先頭につける
        String s;
        // A line separator is added only when the area already has text; for example, "A" followed
        // by "B" shows "A", a separator, then "B", with no leading blank line.
        if (getInstance().view.getCurrentText().equals("")) {
            s = value;
        } else {
            s = lineSep + value;
        }

        showText(s);
    }

    /**
     * 情報メッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     */
    public static void showInfo(String resName, String key) {
        // Info messages reuse showError, so they reach the logger through logInfo.
        if (quiet) { return ;}

        // エラーメッセージの表示機能を使う。
        showError(resName, key);
    }

    /**
     * 警告メッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     */
    public static void showWarning(String resName, String key) {
        if (quiet) { return ;}
        // A new logger is obtained on every call; none is kept between messages.
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        // The bug report key is intercepted so the message can name the log file under the user's
        // home directory, for example home plus separator plus IconLoader.logFilePath.
        if("bug_report.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            logger.logWarning(resName, key, appendDir
                     + File.separator + IconLoader.logFilePath);
        }else{
            // Any other key goes to logError without an extra argument.
            logger.logError(resName, key);
        }
    }

    /**
     * 警告メッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param arg 引数を指定します。
     */
    public static void showWarningWithArg(String resName, String key, String arg) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("bug_report.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            logger.logWarning(resName, key, appendDir
                     + File.separator + IconLoader.logFilePath);
        }else{
            // For other keys, arg is wrapped in a one-element array for logTraceWithArgs; for the
            // bug report key, arg is ignored.
            logger.logTraceWithArgs(resName, key, new String[]{arg});
        }
    }

    /**
     * 警告メッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param args 引数を指定します。
     */
    public static void showWarningWithArgs(String resName, String key, Object[] args) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("bug_report.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            logger.logWarning(resName, key, appendDir
                     + File.separator + IconLoader.logFilePath);
        }else{
            // For the bug report key the args array is ignored and only the log file path is
            // passed.
            logger.logTraceWithArgs(resName, key, args);
        }
    }

    /**
     * バグ報告用のメッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     */
    public static void showBugReport(String resName, String key){
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("bug_report.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            // Here the bug report key goes to logTrace with the log file path, and any other key
            // goes to logWarning.
            logger.logTrace(resName, key, appendDir
                     + File.separator + IconLoader.logFilePath);
        }else{
            logger.logWarning(resName, key);
        }
    }

    /**
     * エラーメッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     */
    public static void showError(String resName, String key) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("bug_report.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            // Like the warning variants, the error path appends the log path to the bug report
            // message text.
            logger.logInfo(resName, key, appendDir
                     + File.separator + IconLoader.logFilePath);
        }else{
            // Both branches call logInfo; they differ only in the extra log file path for the bug
            // report key.
            logger.logInfo(resName, key);
        }
    }

    /**
     * エラーメッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param arg 引数を指定します。
     */
    public static void showErrorWithArg(String resName, String key, String arg) {
        if (quiet) { return ;}
        // No key is treated specially here; arg is passed straight through to logInfo.
        AppContext.FigureFactory.createSelectionModel().logInfo(resName, key, arg);
    }

    /**
     * エラーメッセージを表示します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param args 引数を指定します。
     */
    public static void showErrorWithArgs(String resName, String key, Object[] args) {
        if (quiet) { return ;}
        AppContext.FigureFactory.createSelectionModel().logInfoWithArgs(resName, key, args);
    }

    /**
     * 指定したリソース名のキーに対するメッセージを取得します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     *
     * @return メッセージ。指定したキーに対するメッセージが存在
     *      しない場合は、キーそのものを返します。
     */
    public static String getMessage(String resName, String key) {
        // Same result as findMessage: the text, or the key when no text is found.
        return findMessage(resName, key);
    }

    /**
     * 指定したリソース名のキーに対するメッセージを取得します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     *
     * @return メッセージ。指定したキーに対するメッセージが存在
     *      しない場合は、キーそのものを返します。
     */
    public static String findMessage(String resName, String key) {
        String message = null;

        message = lookupMessage(resName, key);

        // メッセージが存在しない場合はキーを返す
        if (message == null) {
            // When the lookup returns null, the key itself is returned, so callers never get null
            // from this method.
            message = key;
        }

        return message;
    }

    /**
     * 指定したリソース名のキーに対するメッセージをフォーマットします。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param args フォーマット引数を指定します。
     *
     * @return フォーマットされたメッセージ。
     */
    public static String formatMessage(String resName, String key, Object[] args) {
        String message = lookupMessage(resName, key);

        // メッセージが存在しない場合はキーを使う
        if (message == null) {
            message = key;
        }

        // The text, or the key, is used as a MessageFormat pattern. Each {n} is replaced by
        // args[n], so "Saved {0}" with args {"a.txt"} gives "Saved a.txt", and a single quote in
        // the pattern must be doubled to appear.
        MessageFormat formatter = new MessageFormat(message);

        return formatter.format(args);
    }

    /**
     * 現在のエラーメッセージに加えて文字列を追加します。
     * 詳細にエラーを報告する場合に使用します。
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     */
    public static void showDetail(String resName, String key) {
        if (quiet) { return ;}
        // Detail lines go to the logger's logDebug.
        AppContext.FigureFactory.createSelectionModel().logDebug(resName, key);
    }

    /**
     * 問い合わせするメッセージを表示します。
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     *
     */
    public static void showQuestion(String resName, String key) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("ask_feedback.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            // For the feedback key, logError receives the log file path as its argument.
            logger.logError(resName, key,
                        appendDir + File.separator + IconLoader.logFilePath);
        }else{
            // Any other question key goes to logFatal with no argument.
            logger.logFatal(resName, key);
        }
    }

    /**
     * 問い合わせするメッセージを表示します。
     *
     * @param resName リソースバンドル名を指定します。
     * @param key キーを指定します。
     * @param args 引数を指定します。
     *
     */
    public static void showQuestionWithArgs(String resName, String key, Object[] args) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("ask_feedback.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            // For the feedback key, logVerbose receives the log file path and the args array is
            // ignored.
            logger.logVerbose(resName, key, appendDir
                        + File.separator + IconLoader.logFilePath);
        }else{
            // Other keys pass the whole args array to logError.
            logger.logError(resName, key, args);
        }
    }

    /**
     * 問い合わせするメッセージを表示します。
     *
     * @param resName リソースバンドル名を指定します。
     * @param key キーを指定します。
     * @param args 引数を指定します。
     *
     */
    public static void showMessageWithArgs(String resName, String key, Object[] args) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("ask_feedback.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            logger.logError(resName, key,
                        appendDir + File.separator + IconLoader.logFilePath);
        }else{
            // Other keys pass args to logWarningWithArgs; the feedback key ignores args.
            logger.logWarningWithArgs(resName, key, args);
        }
    }

    /**
     * 問い合わせするメッセージを表示します。
     *
     * @param resName リソースバンドル名を指定します。
     * @param key キーを指定します。
     * @param arg 引数を指定します。
     *
     */
    public static void showMessageWithArg(String resName, String key, String arg) {
        if (quiet) { return ;}
        MessageLogger logger = AppContext.FigureFactory.createSelectionModel();
        if("ask_feedback.message".equals(key)){
            String appendDir = System.getProperty("user.home");
            logger.logError(resName, key,
                appendDir + File.separator + IconLoader.logFilePath);
        }else{
            // Other keys pass arg to the same logError call that the feedback key uses for the
            // path.
            logger.logError(resName, key, arg);
        }
    }

    /**
     * 情報メッセージがあるかをカウントします。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     *
     * @return 警告メッセージがあるかをカウントします。
     */
    public static int countInfo(String resName, String key) {
        // -1 is returned while quiet so that it cannot be mistaken for a real count of zero.
        if (quiet) { return -1; }

        // 情報メッセージ件数を返す。
        return AppContext.FigureFactory.createSelectionModel().getTraceCount(resName, key);
    }

    /**
     * 警告メッセージがあるかをカウントします。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param arg 引数を指定します。
     *
     * @return 警告メッセージがあるかをカウントします。
     */
    public static int countWithArg(String resName, String key, String arg) {
        if (quiet) { return -1;}

        // Delegates to the logger's getInfoCount with the single argument.
        return AppContext.FigureFactory.createSelectionModel().getInfoCount(resName, key, arg);
    }

    /**
     * エラーがいくつあるかをカウントします。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     *
     * @return エラー数
     */
    public static int countEntries(String resName, String key) {
        if (quiet) { return -1;}

        // Delegates to the logger's getCount.
        return AppContext.FigureFactory.createSelectionModel().getCount(resName, key);
    }

    /**
     * エラーがいくつあるかをカウントします。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     *
     * @return エラー数
     */
    public static int countErrors(String resName, String key) {
        if (quiet) { return -1;}

        // Delegates to the logger's getWarningCount.
        return AppContext.FigureFactory.createSelectionModel().getWarningCount(resName, key);
    }

    /**
     * 警告メッセージがあるかをカウントします。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param key キーを指定します。
     * @param args 引数を指定します。
     *
     * @return 警告メッセージがあるかをカウントします。
     */
    public static int countWithArgs(String resName, String key, Object[] args) {
        if (quiet) { return -1;}

        // Delegates to the logger's getInfoCountWithArgs with the whole args array.
        return AppContext.FigureFactory.createSelectionModel().getInfoCountWithArgs(resName, key, args);
    }

    /**
     * 例外をバグとして報告します。
     *
     * @param e 例外を指定します。
     */
    public static void reportException(Throwable e) {
        // In debug mode nothing is reported, not even the stack trace.
        if(AppContext.isDebugMode()) {
            return ;
        }
        // Bug reports always use the app message set.
        reportBug("app", e);
    }

    /**
     * 指定したオブジェクトを表示します。
     * @param o 表示するオブジェクト
     */
    public static void printObject(Object o) {
        // The quiet flag is not checked; output is skipped only when the writer is closed.
        PrintWriter writer = getInstance().writer;
        if (writer != null) {
            writer.println(o);
        }
    }

    /**
     * Bug情報に加え、診断情報とスタックトレースも出力ストリームに
     * 出力します。<BR>
     *
     * @param resName リソースファイル名を指定します。
     * @param e 例外を指定します。
     */
    private static void reportBug(String resName, Throwable e) {
        PrintWriter printWriter = getInstance().writer;
        // The diagnostics need an open writer; the bug report message and the stack trace on
        // standard error are produced in any case.
        if (printWriter != null) {
            printDiagnostics(e, printWriter);
        }
        showError(resName,"bug_report.message");

        // This second copy of the trace goes to standard error, separate from the one written into
        // the writer.
        e.printStackTrace();
    }

    private static void printDiagnostics(Throwable e, PrintWriter printWriter) {
        Runtime rt = Runtime.getRuntime();
        // Used memory is total minus free, for example 256 MB total and 56 MB free give 200 MB
        // used. freeMemory is read again for the printout, so the figures shown can differ
        // slightly.
        final long used = rt.totalMemory() - rt.freeMemory();

        final StringBuffer sb = new StringBuffer();
        sb.append("MaxMemory:  " + rt.maxMemory() + " bytes.")
          .append(System.getProperty("line.separator"))
          .append("TotalMemory: " + rt.totalMemory() + " bytes.")
          .append(System.getProperty("line.separator"))
          .append("FreeMemory:  " + rt.freeMemory() + " bytes.")
          .append(System.getProperty("line.separator"))
          .append("UsedMemory:   " + used + " bytes.")
          .append(System.getProperty("line.separator"));
        // println adds one more separator after the last appended one, so a blank line follows the
        // memory block.
        printWriter.println(sb.toString());

        Project project = AppContext.recentHistory.getCurrentProject();
        // With no current project, the version sections are replaced by a single line and the
        // trace follows.
        if (project == null) {
            printWriter.println("This model hasn't been opened yet.");
        } else {
            printWriter.println("");
            printWriter.println("----------------------------------------------------------");
            printWriter.println("                      ModelVersion                        ");
            printWriter.println("----------------------------------------------------------");
            printWriter.println("");
            ModelManageInfo info = project.doc.getModelManageInfo();
            // A document without version information prints a note instead of the version and
            // history lines.
            if (info == null) {
                printWriter.println("This model does not have the model version.");
            } else {
                printWriter.println("CurrentModelVersion:  " + info.getCurrentModelVersion());
                printWriter.println("MaxModelVersion:  " + info.getMaxModelVersion());
                printWriter.println("");
                printWriter.println("----------------------------------------------------------");
                printWriter.println("                      VersionHistory                      ");
                printWriter.println("----------------------------------------------------------");
                printWriter.println("");
                List tempList = info.getSortedVersionHistory();
                // The loop runs from the last entry to the first, printing the sorted history in
                // reverse order. Each entry holds the version at index 0 and its start time at
                // index 1, printed as version(time).
                for(int a=tempList.size()-1;a>=0;a--) {
                    String[] tempArray = (String[])tempList.get(a);
                    String version = tempArray[0];
                    String startedTime = tempArray[1];
                    printWriter.println(version+"("+startedTime+")");
                }
            }
        }
        printWriter.println("");
        printWriter.println("----------------------------------------------------------");
        printWriter.println("                      Stacktrace                          ");
        printWriter.println("----------------------------------------------------------");
        printWriter.println("");
        // The trace goes into the same writer, so the report reads as one block.
        e.printStackTrace(printWriter);

        // Validation runs last, after the trace has been written.
        printValidation(printWriter);

        // The flush makes the whole report appear before showError and printStackTrace produce
        // their own output.
        printWriter.flush();
    }

    private static void printValidation(PrintWriter printWriter) {
        // The local collector stores warnings and errors in arrival order and also counts errors.
        class ValidationCollector implements ValidationListener {
            private Vector messages = new Vector();
            private int errorCount = 0;


            public void addWarning(String message) {
                messages.add(message);
            }

            public void addError(String message) {
                errorCount++;
                messages.add(message);
            }

            public boolean hasErrors() {
                return (errorCount > 0) ? true : false;
            }

            public Vector getMessages() {
                return messages;
            }
        }
        JP.co.obnevio.caddies.jomt.jcontrol.ModelValidationCommand command
            = new JP.co.obnevio.caddies.jomt.jcontrol.ModelValidationCommand();

        // The listener is read back through getErrorWriter and cast, so the command must
        // return the same collector instance.
        command.setErrorWriter(new ValidationCollector());

        printWriter.println("");
        printWriter.println("----------------------------------------------------------");
        printWriter.println("                      Model Validation                    ");
        printWriter.println("----------------------------------------------------------");
        printWriter.println("");
        boolean status = command.checkModels();

        Vector messages = ((ValidationCollector)command.getErrorWriter()).getMessages();
        int msgSize = messages.size();
        // The first and last messages are always printed, and the middle ones only when
        // checkModels returns false. For example, four messages print indexes 0 and 3 when it
        // returns true, and 0 to 3 when it returns false; a single message is printed twice.
        printWriter.println((String)messages.get(0));
        if (!status) {
            for (int i=1; i<msgSize-1; i++) {
                printWriter.println((String)messages.get(i));
            }
        }
        printWriter.println((String)messages.get(msgSize-1));
    }

    /** エラーハンドラ。 */
    private static Handler handler;

    /**
     * エラーハンドラを設定します。
     *
     * @param handler エラーハンドラ
     */
    public static void setHandler(Handler handler) {
        MessageView.handler = handler;
    }

    private static int level = 1;




    /**
     * 指定したリソースバンドルの指定キーの文字列を取得します。<BR>
     * リソースバンドルが存在しない場合は、キーを返します。
     *
     * @param resourceName リソースファイル名
     * @param key キー
     *
     * @return 指定したキーの文字列。リソースバンドルが存在しない場合は、
     *      キーを返します。
     */
    public static String lookupMessage(String resourceName, String key) {
        ConfigProperties newResources;

        // 指定したリソースバンドルが存在しない場合はキー
        newResources = findResources(resourceName);
        // An unknown resource name returns the key, so callers see the key rather than null.
        if(newResources == null){
            return key;
        }

        return newResources.getString(key);
    }

    /**
     * 指定したリソースファイルを取得します。<BR>
     * リソースファイルが存在しない場合は、null を返します。
     *
     * @param resourceName リソースファイル名
     *
     * @return 指定したリソースファイルを取得します。
     *      リソースファイルが存在しない場合は、null を返します。
     */
    private static ConfigProperties findResources(String resourceName) {

        // The names must match exactly, including case; a null name throws NullPointerException.
        if (resourceName.equals("app")) {
            return appResources;
        } else if (resourceName.equals("uml")) {
            return umlResources;
        } else if (resourceName.equals("er")) {
            return erResources;
        } else {
            return null;
        }
    }
}
