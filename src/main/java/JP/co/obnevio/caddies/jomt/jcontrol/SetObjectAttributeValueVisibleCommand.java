/*
 * Shows or hides attribute values in object-class presentations. isApplicable accepts only those.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetObjectAttributeValueVisibleCommand extends SetVisibleCommand {

    public SetObjectAttributeValueVisibleCommand() {
    }

     public boolean isApplicable(IUPresentation p) {
        return (p instanceof IObjectClassPresentation);
    }

     public boolean getVisibility(IUPresentation p) {
            // The cast is unchecked, so callers must filter with isApplicable first.
            IObjectClassPresentation tmp = (IObjectClassPresentation)p;
            return tmp.getValueVisibility();
    }

     public void setVisibility(IUPresentation p, boolean visible) {
            IObjectClassPresentation tmp = (IObjectClassPresentation)p;
            tmp.setValueVisibility(visible);
    }
}
