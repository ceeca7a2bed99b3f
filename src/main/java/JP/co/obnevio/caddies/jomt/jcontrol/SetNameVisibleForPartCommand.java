/*
 * Shows or hides the name of part presentations. isApplicable accepts only those.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetNameVisibleForPartCommand extends SetVisibleCommand {

    public SetNameVisibleForPartCommand() {
    }

    
     public boolean isApplicable(IUPresentation p) {
        return (p instanceof IPartPresentation);
    }


    public boolean getVisibility(IUPresentation p) {
            // The cast is unchecked, so callers must filter with isApplicable first.
            IPartPresentation tmp = (IPartPresentation)p;
            return tmp.getNameVisibility();
    }


    
     public void setVisibility(IUPresentation p, boolean visible) {
            IPartPresentation tmp = (IPartPresentation)p;
            tmp.setNameVisibility(visible);
    }
}
