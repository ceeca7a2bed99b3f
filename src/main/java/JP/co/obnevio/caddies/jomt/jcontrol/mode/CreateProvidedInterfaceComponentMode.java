/*
 * Builds the same interface presentation as its parent mode, then turns off attribute and
 * operation visibility on it before returning it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

public class CreateProvidedInterfaceComponentMode
    extends CreateProvidedInterfaceMode {

    public ILabelPresentation createPresentation() {
        IClassifierPresentation p =
            (IClassifierPresentation) super.createPresentation();
        p.setAllAttributeVisibility(false);
        p.setAllOperationVisibility(false);

        return p;
    }
}
