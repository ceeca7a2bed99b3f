/*
 * Handles a newly created activity diagram by refreshing the subactivity graph panel shown in the
 * property view and selecting the diagram there. It then runs the command that shows the diagram's
 * properties.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.SubactivityGraphPanel;
import unnamed.AppContext;
import unnamed.PropertyPanel;

/**
 * プロパティビューの表示対象をアクティビティ図とする実装クラス
 *
 */
public class OpenNewActivityDgmPropertyViewCommand  extends CreateActivityDiagramFromPrjCommand{
    /**
     * Constructor
     */
    public OpenNewActivityDgmPropertyViewCommand(){
    	;
    }
    /**
     * @return プロパティパネル
     */
    public PropertyPanel getPropertyTarget() {
        // Returns the tab currently shown in the property view's presentation.
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }
    /**
     * プロパティビューにアクティビティ図のプロパティ情報を設定し、
     * プロパティを表示するコマンドを発行する
     *
     * @param diagram 図
     */
    public void afterDiagramCreated(UDiagram diagram) {
        // A null diagram, or one that is not an activity diagram, is ignored.
        if (diagram == null || !(diagram instanceof UActivityDiagram)) {
            return;
        }
        PropertyPanel propertyPanel = getPropertyTarget();
        // When the active property panel is not a SubactivityGraphPanel, nothing happens.
        if (propertyPanel instanceof SubactivityGraphPanel) {
            SubactivityGraphPanel adpPanel = (SubactivityGraphPanel) propertyPanel;
            // The panel's diagram items are reloaded before the diagram is selected, and the
            // property command then runs through executeCommand with the diagram as its element.
            adpPanel.reloadDiagramItems();
            adpPanel.selectDiagram((UActivityDiagram)diagram);
            OpenActivityDiagramPropertyViewCommand cmd = new OpenActivityDiagramPropertyViewCommand();
            cmd.setModelElement(diagram);
            executeCommand(cmd);
        }
    }
}
