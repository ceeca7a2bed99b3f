package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;
import unnamed.ConnectorPropertiesPanel;
import unnamed.PropertyPanel;

/**
 * OpenNewAssociationPropertyViewCommand
 */
public class OpenNewAssociationPropertyViewCommand extends OpenNewPropertyViewCommand{
    /**
     * プロパティパネルを取得する。
     *
     */
    public PropertyPanel getPropertyViewTarget() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }
    /**
     * 関係を取得する。
     *
     * @return 要素
     */
    public UModelElement findModelElement() {
        // The active property panel is assumed to be a ConnectorPropertiesPanel. Any other panel
        // makes the cast throw.
        return ((ConnectorPropertiesPanel)getPropertyViewTarget()).getSelectedAssociation();
    }
}
