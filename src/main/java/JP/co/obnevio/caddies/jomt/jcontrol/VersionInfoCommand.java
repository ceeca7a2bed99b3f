package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;

public class VersionInfoCommand extends BaseCommand {

    /**
     * 実行
     */
    public void execute() {
        // Shows the application's version information.
        AppContext.sessionManager.getVersionInfo().show();
    }
}
