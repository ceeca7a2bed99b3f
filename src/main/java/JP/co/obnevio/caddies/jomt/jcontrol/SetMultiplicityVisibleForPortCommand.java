/*
 * Shows or hides the multiplicity labels of port presentations. isApplicable accepts only ports.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetMultiplicityVisibleForPortCommand extends SetVisibleCommand {

    public SetMultiplicityVisibleForPortCommand() {
    }

    public boolean isApplicable(IUPresentation p) {
        return (p instanceof IPortPresentation);
    }

    
     /**
      * The cast has no type check, so callers must filter through isApplicable first or get a
      * ClassCastException.
      */
     public boolean getVisibility(IUPresentation p) {
            IPortPresentation tmp = (IPortPresentation)p;
            return tmp.getMultiplicityVisibility();
    }

    
     public void setVisibility(IUPresentation p, boolean visible) {
            IPortPresentation tmp = (IPortPresentation)p;
            tmp.setMultiplicityVisibility(visible);
    }
}
