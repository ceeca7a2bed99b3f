/*
 * Base for server commands that run execute on a background AsyncTask and report progress through
 * a ProgressTracker shown in a ProgressDialog. go starts the background run, and showDialog
 * creates and shows the dialog. setDialogVisible and disposeDialog post their dialog changes to
 * the Swing event thread. The tracker and dialog fields are shared across those threads, and
 * disposeDialog clears both, so showDialog must run again before setDialogVisible has a dialog to
 * act on. Cancelling only marks the tracker, and only when cancelable is true.
 */
package JP.co.obnevio.caddies.jomt.server;

import JP.co.obnevio.caddies.golf.util.CancelException;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import unnamed.AppContext;
import unnamed.AsyncTask;
import unnamed.BaseCommand;
import unnamed.Cancelable;
import unnamed.ElementKey;
import unnamed.ProgressDialog;
import unnamed.ProgressTracker;

/** 
 * サーバとの通信を行うロングタイムなコマンド用の基底クラスです。
 */
public abstract class ServerLongCommand extends BaseCommand implements Cancelable {

    /**
     * プログレスモニタ
     */
    public ProgressTracker progress = new ProgressTracker();

    /**
     * プログレスモニタ取得
     */
    public ProgressTracker getProgress() {
    	return progress;
    }
    
    /**
     * キャンセル有効かどうか
     */
    public boolean cancelable = false;

    /**
     * このコマンドの実行を別スレッドで開始します。
     */
    public void go() {
    	// execute runs on the AsyncTask thread, not the event thread. Dialog changes are
    	// therefore routed through SwingUtilities.invokeLater in the methods below.
    	new AsyncTask() {
            // サーバ実行本体
            public Object construct() {
                execute();
                return this;
            }
        }.start();
    }
    
    /**
     * コマンドの実行を中止します。
     */
    public boolean cancel() {
        // When cancelable is false, the request is refused and the tracker is left alone;
        // otherwise only the tracker's cancelled flag changes, and nothing here interrupts the
        // background thread.
        if (cancelable) {
            progress.setCancelled(true);
            return true;
        }
        return false;
    }
    
    /**
     * 終了後処理
     */
    public void postOperation() {
    }

    /**
     * キャンセル可能かどうかを返します。
     */
    public boolean canCancel() {
        return cancelable;
    }
    
    /**
     * キャンセル完了したかどうかを返します。
     */
    public boolean isFinishedCancel() {
        return finishedCancel;
    }
    
    /**
     * A public flag read by isFinishedCancel; nothing in this class sets it, so it stays false
     * unless other code assigns it.
     */
    public boolean finishedCancel = false;
    
    /**
     * プログレスダイアログ
     */
    public ProgressDialog progressDialog;
    
    /**
     * ダイアログを表示します。
     */
    public void showDialog() {
    	Frame parent = null;
        // In debug mode the dialog gets no owner frame; otherwise the owner is the component
        // behind the project pane's wrapper, cast to Frame.
        if (!AppContext.isDebugMode()) {
            parent = (Frame) ((ElementKey) (AppContext.sessionManager.getProjectPane().getWrapper())).getComponent();
        }
        progressDialog = new ProgressDialog(parent, true, this);

        progressDialog.setSize(200, 60);

        // With a null owner, setLocationRelativeTo centres the 200 by 60 dialog on the screen.
        progressDialog.setLocationRelativeTo(parent);
        progressDialog.start();
        progressDialog.setVisible(true);
    }

    /**
     * 画面にダイアログを見えるようにします。
     * 
     * @param show true の場合見えるようにします。<br>
     *            false の場合画面から消します。
     */
    public synchronized void setDialogVisible(final boolean show) {

        // In debug mode nothing is posted, so the dialog keeps whatever visibility it already had.
        if (AppContext.isDebugMode()) {
            return;
        }
        // The synchronized modifier covers only the posting of this Runnable; its body runs later
        // on the event thread and does nothing when the dialog is null.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    try {
                        if (show) {
                            try {
                                // setProgress may throw CancelException; it is swallowed so that
                                // the dialog is still shown, or disposed, with progress at 0 or
                                // 100 percent.
                                progress.setProgress(0);
                            }
                            catch (CancelException e1) {
                            }
                            progressDialog.setVisible(show);
                        }
                        else {
                            try {
                                progress.setProgress(100);
                            }
                            catch (CancelException e1) {
                            }
                            progressDialog.dispose();
                        }
                        // The 100 ms pause runs on the event thread, and every Exception and Error
                        // raised in this block, including an interrupt, is ignored.
                        Thread.sleep(100);
                    }
                    catch (Exception e) {
                        // 無視する
                    }
                    catch (Error e) {
                        // 無視する
                    }
                }
            }
        });
    }
    
    /**
     * 進捗を100%にしてダイアログを破棄します。
     */
    public synchronized void disposeDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    try {
                        progress.setProgress(100);
                    }
                    catch (CancelException e1) {
                    }
                    // The order is closeProgress, a 100 ms pause, then disabling, disposing and
                    // emptying the dialog; afterwards getProgress returns null and the dialog
                    // field is null.
                    progressDialog.closeProgress();
                    Thread.sleep(100);
                    progress = null;
                    progressDialog.setEnabled(false);
                    progressDialog.dispose();
                    progressDialog.removeAll();
                    progressDialog = null;
                }
                catch (Exception e) {
                    // 無視する
                }
                catch (Error e) {
                    // 無視する
                }
            }
        });
    }
    /**
     * 終了処理
     */
    public void finalize() throws Throwable {
        progress = null;
        progressDialog.setEnabled(false);
        progressDialog.dispose();
        progressDialog.removeAll();
        progressDialog = null;
        super.finalize();
    }
    /**
     * Fixed at false in this base class.
     */
    public boolean isAutoCloseProgressAfterFinishSucessfully(){
        return false;
    }
}
