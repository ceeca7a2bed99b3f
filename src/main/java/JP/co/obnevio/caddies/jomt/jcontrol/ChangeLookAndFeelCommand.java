/*
 * Switches the Swing look and feel by display name. The name set through setParameter or
 * setLookAndFeelName is matched against the installed look and feels, and the matching class name
 * is passed to the session manager. For editions P, E and Z it then runs the UpdataLock command. A
 * missing class shows an error dialog, other reflection and unsupported look-and-feel failures are
 * dropped without a message, and remaining exceptions are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * Look And Fellを変更するコマンド。
 * <p>
 * Look And Feelのクラスが見つからない場合、 エラーメッセージを表示します。
 * 
 * @see BaseCommand
 */
public class ChangeLookAndFeelCommand extends BaseCommand {

    /**
     * Holds a display name as listed by UIManager, not a class name.
     */
    private String lookAndFeelName;

    /**
     * Look And Fellの名前をセットします。
     * 
     * @param String
     *            lookAndFeelName
     * @return void
     */
    public void setLookAndFeelName(String lookAndFeelName) {
        this.lookAndFeelName = lookAndFeelName;
    }

    /**
     * Look And Fellの名前をセットします。
     * 
     * @param String
     *            lookAndFeel
     * @return void
     */
    public void setParameter(String lookAndFeel) {
        this.setLookAndFeelName(lookAndFeel);
    }

    public void execute() {
        try {
            // With no name set, neither the look and feel nor the update lock changes.
            if (lookAndFeelName == null) {
                return;
            }

            UIManager.LookAndFeelInfo plaf[] = UIManager
                    .getInstalledLookAndFeels();
            String lookAndFeelClassName = null;
            for (int i = 0; i < plaf.length; i++) {
                UIManager.LookAndFeelInfo info = plaf[i];
                // Matching is exact and case-sensitive, and the first installed entry with that
                // name wins.
                if (info.getName().equals(lookAndFeelName)) {
                    lookAndFeelClassName = info.getClassName();
                    break;
                }
            }
            // An unknown name leaves the current look and feel, but the edition check below still
            // runs.
            if(lookAndFeelClassName != null)
                AppContext.sessionManager.setLookAndFeel(lookAndFeelClassName);

            String editionType = ResourceManager.getEdition();
            if (editionType.equals("P")
                    || editionType.equals("E")
                    || editionType.equals("Z")) {
                lockUpdates();
            }
        } catch (ClassNotFoundException e) {
            // Look And Feelのクラスがロードできなかった場合の処理
            showUnsupportedMessage();
        } catch (InstantiationException e) {

        } catch (IllegalAccessException e) {
        } catch (UnsupportedLookAndFeelException ex) {
        } catch (Exception ex) {
            // 呼び出し元には投げません。
            MessageView.reportException(ex);
        }

    }

    /**
     * Look&Feelを変更できなかった場合のメッセージを表示します。
     * 
     * @return void
     */
    private void showUnsupportedMessage() {
        MessageView.showError("app", "unsupported_look_and_feel.message");
    }

    /**
     * 更新ロックのコマンドを実行します。
     */
    private void lockUpdates() {
        // Runs the command registered under the name UpdataLock.
        executeCommand("UpdataLock");
    }
}
