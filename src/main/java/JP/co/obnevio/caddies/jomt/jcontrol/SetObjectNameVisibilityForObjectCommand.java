/*
 * Shows or hides the instance name of object-class presentations. isApplicable accepts only those.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetObjectNameVisibilityForObjectCommand extends SetVisibleCommand {

    public SetObjectNameVisibilityForObjectCommand() {
    }

     public boolean isApplicable(IUPresentation p) {
        return (p instanceof IObjectClassPresentation);
    }
    public boolean getVisibility(IUPresentation p) {
            // The cast is unchecked, so callers must filter with isApplicable first.
            IObjectClassPresentation tmp = (IObjectClassPresentation)p;
            return tmp.getInstanceNameVisibility();
    }

     public void setVisibility(IUPresentation p, boolean visible) {
            IObjectClassPresentation tmp = (IObjectClassPresentation)p;
            tmp.setInstanceNameVisibility(visible);
    }
}
