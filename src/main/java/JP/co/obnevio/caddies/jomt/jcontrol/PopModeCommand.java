/*
 * Pops the style mode of the active diagram editor; any failure, including having no active
 * editor, is reported through MessageView instead of being thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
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
            DiagramEditorView current = AppContext.sessionManager.getActiveDiagramEditor();
            current.getStyle().popMode();
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

}
