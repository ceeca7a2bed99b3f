/*
 * Copies the selected state of the "ModifySetCenterPntMode" mode from the active editor's
 * controller into the diagram's view info. It expects an active editor whose controller is a
 * DiagramViewListener.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewListener;

/**
 * 中心点モードを切り替えるコマンド
 *
 */
public class ModifySetCenterPntModeCommand extends BaseCommand {

    public void execute() {
        DiagramEditorView ed = 
                AppContext.sessionManager.getActiveDiagramEditor();
        DiagramViewListener listener = (DiagramViewListener)ed.getController();
        boolean isAuto = listener.isModeSelected(
                "ModifySetCenterPntMode");
        ed.getDiagramElement().getViewInfo().setSetCenterPntMode(isAuto);
    }
}
