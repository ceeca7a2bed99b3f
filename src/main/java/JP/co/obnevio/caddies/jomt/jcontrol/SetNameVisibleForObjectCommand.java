/*
 * Shows or hides the name of object presentations. isApplicable accepts only those.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetNameVisibleForObjectCommand extends SetVisibleCommand {

    public SetNameVisibleForObjectCommand() {
    }


     public boolean isApplicable(IUPresentation p) {
        return (p instanceof IObjectPresentation);
    }


     public boolean getVisibility(IUPresentation p) {
            // The cast is unchecked, so callers must filter with isApplicable first.
            IObjectPresentation tmp = (IObjectPresentation)p;
            return tmp.getNameVisibility();
    }


     public void setVisibility(IUPresentation p, boolean visible) {
            IObjectPresentation tmp = (IObjectPresentation)p;
            tmp.setNameVisibility(visible);
    }
}
