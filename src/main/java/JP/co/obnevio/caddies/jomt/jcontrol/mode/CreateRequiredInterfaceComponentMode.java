/*
 * Required-interface mode whose new classifier presentation hides all attributes and operations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

public class CreateRequiredInterfaceComponentMode
    extends CreateRequiredInterfaceMode {

    public ILabelPresentation createPresentation() {
        // The cast holds because the parent mode builds a ClassifierPresentation.
        IClassifierPresentation cls = (IClassifierPresentation) super.createPresentation();

        cls.setAllAttributeVisibility(false);
        cls.setAllOperationVisibility(false);

        return cls;
    }

}
