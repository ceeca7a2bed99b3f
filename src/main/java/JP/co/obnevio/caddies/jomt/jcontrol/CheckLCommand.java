/*
 * Runs the license check through LicenseCheck.check and holds no state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.LicenseCheck;

public class CheckLCommand extends BaseCommand {

    public void execute() {
        LicenseCheck.check();
    }

}
