/*
 * Shows or hides the instance name of node instance presentations. isApplicable accepts only
 * those.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetNodeInstanceNameVisibilityCommand extends SetVisibleCommand {

    public SetNodeInstanceNameVisibilityCommand() {
    }

     public boolean isApplicable(IUPresentation p) {
        return (p instanceof INodeInstancePresentation);
    }

     public boolean getVisibility(IUPresentation p) {
            // The cast is unchecked, so callers must filter with isApplicable first.
            INodeInstancePresentation tmp = (INodeInstancePresentation)p;
            return tmp.getInstanceNameVisibility();
    }

     public void setVisibility(IUPresentation p, boolean visible) {
            INodeInstancePresentation tmp = (INodeInstancePresentation)p;
            tmp.setInstanceNameVisibility(visible);
    }
}
