package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import unnamed.AppContext;
import unnamed.MessageView;

/**
 * サーバプロジェクトの XMI インポートコマンド.
 * <p>
 * The server's models reach the client as XMI, read by the XMI reader of package
 * {@code jcontrol.xmi}. That reader is not part of the tree yet (see the README), so this
 * command tells the user that the import could not run and leaves the project as it is.
 */
public class ImportXMIWSCommand extends ServerLongCommand {

    /** 取り込む候補にはじめからチェックを入れるかどうか (XMI リーダーが選択肢を示すときに使う). */
    private boolean defaultSelections = false;

    /** 初回ログインかどうか. */
    private boolean firstLogin = false;

    public void setDefaultSelections(boolean defaultSelections) {
        this.defaultSelections = defaultSelections;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * XMI インポートのロジック.
     */
    public void execute() {
        if (AppContext.serverConnection.loginUser == null) {
            MessageView.showInfo("app", "no_login.message");
            return;
        }
        MessageView.showError("app", "xmi_import_unavailable.message");
    }
}
