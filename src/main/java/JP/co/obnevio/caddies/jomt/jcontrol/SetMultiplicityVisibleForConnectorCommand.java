/*
 * Shows or hides the multiplicity labels of connector presentations for the SetVisibleCommand
 * flow. Every other kind of presentation is rejected by isApplicable.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetMultiplicityVisibleForConnectorCommand extends SetVisibleCommand {

    public SetMultiplicityVisibleForConnectorCommand() {
    }

     public boolean isApplicable(IUPresentation p) {
        return (p instanceof IConnectorPresentation);
    }

    
     /**
      * A presentation that is not a connector reports false instead of failing a cast.
      */
     public boolean getVisibility(IUPresentation p) {
        boolean visible = false;
        if (p instanceof IConnectorPresentation) {
            IConnectorPresentation tmp = (IConnectorPresentation)p;
            visible = tmp.getMultiplicityVisibility();
        }
        return visible;
    }

    
     /**
      * Any other presentation kind is left untouched without error.
      */
     public void setVisibility(IUPresentation p, boolean visible) {
        if (p instanceof IConnectorPresentation) {
            IConnectorPresentation tmp = (IConnectorPresentation)p;
            tmp.setMultiplicityVisibility(visible);
        }
    }
}
