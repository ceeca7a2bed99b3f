/*
 * Shows or hides the name of port presentations. isApplicable accepts only those.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetNameVisibleForPortCommand extends SetVisibleCommand {

    public SetNameVisibleForPortCommand() {
    }

    
     public boolean isApplicable(IUPresentation p) {
        return (p instanceof IPortPresentation);
    }


    public boolean getVisibility(IUPresentation p) {
            // The cast is unchecked, so callers must filter with isApplicable first.
            IPortPresentation tmp = (IPortPresentation)p;
            return tmp.getNameVisibility();
    }

    
     public void setVisibility(IUPresentation p, boolean visible) {
            IPortPresentation tmp = (IPortPresentation)p;
            tmp.setNameVisibility(visible);
    }
}
