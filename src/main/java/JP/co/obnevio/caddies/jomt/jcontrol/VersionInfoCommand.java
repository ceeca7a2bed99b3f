package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AboutDialog2;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;

import java.awt.Frame;

public class VersionInfoCommand extends BaseCommand {

    /**
     * 実行
     */
    public void execute() {
        // Shows the application's version information, owned by the project window's frame.
        Frame frame = (Frame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper())
                .getComponent();
        new AboutDialog2(frame).show();
    }
}
