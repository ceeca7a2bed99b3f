/*
 * Shows or hides the name of object flow state presentations. isApplicable accepts only those
 * presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetNameVisibilityForObjectFlowStateCommand extends SetVisibleCommand {

    public SetNameVisibilityForObjectFlowStateCommand() {
    }


    public boolean isApplicable(IUPresentation p) {
        return (p instanceof IObjectFlowStatePresentation);
    }


    public boolean getVisibility(IUPresentation p) {
        // The cast is unchecked, so any other presentation must be filtered out by isApplicable
        // first.
        IObjectFlowStatePresentation tmp = (IObjectFlowStatePresentation) p;
        return tmp.getNameVisibility();
    }


    public void setVisibility(IUPresentation p, boolean visible) {
        IObjectFlowStatePresentation tmp = (IObjectFlowStatePresentation) p;
        tmp.setNameVisibility(visible);
    }
}
