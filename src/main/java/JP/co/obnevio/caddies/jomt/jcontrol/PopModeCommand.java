package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditor3;
import unnamed.MessageView;

/**
 * スタイルモードの状態をポップするコマンド。<br>
 */
public class PopModeCommand extends BaseCommand {

    /**
     * コンストラクタ。
     */
    public PopModeCommand() {
    }

    /**
     * スタイルモードの状態をポップします。<br>
     */
    public void execute() {
        try {
            // If there is no active diagram, the exception thrown here is reported by the catch.
            DiagramEditor3 current = AppContext.sessionManager.getActiveDiagramEditor();
            current.getStyle().popMode();
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

}
