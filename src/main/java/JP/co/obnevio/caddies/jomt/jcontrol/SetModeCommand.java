/*
 * Switches the application to a named mode, first running the "ModifyName" command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;

public class SetModeCommand extends BaseCommand {
    private String mode = null;

    public void setParameter(String mode) {
        this.mode = mode;
    }

    public void execute() {
        // Without setParameter the command does nothing.
        if (mode == null) {
            return;
        }
        try {
            // ModifyName runs before the mode changes; if it throws, applyMode is skipped and the
            // exception is reported.
            executeCommand("ModifyName");
            AppContext.modeManager.applyMode(mode);
        } catch (Exception e) {
        	MessageView.reportException(e);
        }
    }
}
