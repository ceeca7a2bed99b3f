/*
 * Creates constraints for the element shown in the property view's current tab. After a successful
 * commit it passes the new constraint to that tab when the tab is a ConnectorPropViewBase.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;
import unnamed.ConnectorPropViewBase;
import unnamed.PropertyPanel;

public class CreateConstraintFromPropViewCommand
    extends CreateConstraintCommand {

    public CreateConstraintFromPropViewCommand() {
    }

    @Override
    public UModelElement findTarget() {
        return findTargetFromPropView();
    }

    public UModelElement findTargetFromPropView() {
    	return getPropertyOwner().getModelElement();
    }

	private PropertyPanel getPropertyOwner() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation()
                .getCurrentTab();
	}

    @Override
	public void onConstraintCreated(UConstraint constraint) {
        // The tab is looked up again here, so the notice goes to whichever tab is current after
        // the commit; any other panel type ignores it.
        PropertyPanel propView = getPropertyOwner();
        if( !(propView instanceof ConnectorPropViewBase)){
            return;
        }
        ((ConnectorPropViewBase)propView).onConstraintCreated(constraint);
	}

}
