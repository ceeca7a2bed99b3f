package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.AppContext;

/**
 * Shows the application's About dialog.
 */
public class AboutProductCommand extends BaseCommand {

    public void execute() {
        AppContext.sessionManager.getAboutDialog().show();
    }
}
