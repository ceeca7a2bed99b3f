/*
 * Takes the constraint target from the model element shown in the current tab of the property
 * view's presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;

public class CreateConstraintFromDgmCommand extends CreateConstraintCommand {

    public CreateConstraintFromDgmCommand() {
    }


    @Override
    public UModelElement findTarget() {
        return findTargetFromDiagram();
    }

    public UModelElement findTargetFromDiagram() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation()
                .getCurrentTab().getModelElement();
    }

}
