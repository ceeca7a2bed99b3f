/*
 * Shows the about dialog, owned by the frame taken from the project pane's wrapper component and
 * cast to Frame.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AboutDialog;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.ElementKey;

import java.awt.Frame;

public class AboutProductCommand extends BaseCommand {

    public void execute() {
        Frame frame = (Frame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper())
                .getComponent();
        new AboutDialog(frame).show();
    }
}
