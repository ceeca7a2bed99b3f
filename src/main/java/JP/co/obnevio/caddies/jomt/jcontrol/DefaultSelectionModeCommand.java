/*
 * Switches the application to the default selection mode, first running ModifyName when the active
 * editor has an active figure. An exception from either step is reported to the message view
 * instead of being thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.MessageView;

public class DefaultSelectionModeCommand extends BaseCommand {
    @Override
    public void execute() {
        
        try {
            startNameEdit();
            AppContext.modeManager.setDefaultMode("DefaultSelectionMode");
        } catch (Exception anyExcp) {
            MessageView.reportException(anyExcp);
        }
    }

    /**
     * Without an active editor or an active figure this returns without renaming, and the mode
     * switch still happens.
     */
    private void startNameEdit() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return;
        }
        Object interactionState = editor.getActiveFigure();
        if (interactionState == null) {
            return;
        }
        executeCommand("ModifyName");
    }
}
