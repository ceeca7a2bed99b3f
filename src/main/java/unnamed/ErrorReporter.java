/*
 * Static output helper. Every message goes to one shared PrintWriter, which is standard error
 * unless setWriter replaces it, and each print is flushed at once. debugMode switches the
 * behaviour: debug prints and two of the not-implemented warnings appear only when it is on.
 * reportError throws AssertionFailError in debug mode; otherwise it shows an error dialog and
 * writes a stack trace to the writer.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.AssertionFailError;

import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 * エラーを投げるなど、出力が必要な場面で使うクラス。
 * デバッグ時、このクラスのdebugPrint()などを使う。
 */
public class ErrorReporter {
    
    private static PrintWriter writer = new PrintWriter(System.err);
    
    public static boolean debugMode = false;
    
    /**
     * 出力先を設定する。
     * @param w データの出力先
     */
    public static void setWriter(PrintWriter w) {
        // A null writer is ignored, so the current writer stays in place.
        if (w != null) {
            writer = w;
        }
    }
    
    /**
     * ライン出力する。アプリケーションの内部でつかわれる通常の表示はこのメソッド。
     * @param msg 出力する文字列
     */
    public static void printLine(String msg) {
        writer.println(msg);
        writer.flush();
    }
    
    /**
     * デバッグ用出力を行う。（デバッグ時以外何も表示しないため、重要な情報の表示には使用しない）
     * @param msg 出力する文字列
     */
    public static void debugPrint(String msg) {
        if (debugMode) {
            printLine(msg);
        }
    }
    
    /**
     * エラー処理を行う。誤った実行が行われているときに、誤っている旨の通知と実行トレースを表示する。
     * @param msg エラーメッセージ
     */
    public static void reportError(String msg) throws AssertionFailError {
        
        if (debugMode) {
            // In debug mode the error propagates to the caller, and the dialog and trace below are
            // skipped.
            throw new AssertionFailError(msg);
        }
        
        JOptionPane.showMessageDialog(
                null,
                "Exception occured. Maybe a this tool's bug. \n"
                + "We hope you report this bug. The report's way \n"
                + "is written by BUG REPORT in README file, then \n"
                + "please read it. Thank you.",
                "Alert",
                JOptionPane.ERROR_MESSAGE);
        // A new AssertionFailError is created only to capture the current call stack. It is
        // printed, not thrown, so the caller continues after the report.
        AssertionFailError errorTrace = new AssertionFailError();
        writer.println(
                "----------------------------------------------------------");
        writer.println("                      Error Trace                          ");
        writer.println(
                "----------------------------------------------------------");
        errorTrace.printStackTrace(writer);
        writer.flush();
    }
    
    public static void warnMethodNotImplemented() {
        if (debugMode) {
            printLine(
                    "Method not yet implemented: ");
        }
    }
    
    public static void warnCodeNotImplemented() {
        if (debugMode) {
            printLine("Code not yet implemented: ");
        }
    }
    
    public static void warnNotImplemented(String methodName) {
        // Unlike the two warnings above, this one prints whether or not debugMode is set.
        printLine("Code not yet implemented: " );
    }
    
    public static void reportImpossibleAction() throws AssertionFailError {
        reportError("impossible action. maybe a bug.");
    }
    
    public static void reportImpossibleActionDetail(String detail) throws AssertionFailError {
        reportError("impossible action. " + detail);
    }
}
