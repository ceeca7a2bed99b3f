package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

/**
 * Interface-creating mode whose new presentation hides all attributes and operations.
 */
public class CreateProvidedInterfaceComponentMode
    extends CreateProvidedInterfaceMode {

    public ILabelPresentation newPresentation() {
        IClassifierPresentation p =
            (IClassifierPresentation) super.newPresentation();
        p.setAllAttributeVisibility(false);
        p.setAllOperationVisibility(false);

        return p;
    }
}
