/*
 * Supplies the object-class accessors for its SetVisibleForObjectCommand base. They read and write
 * the visibility of attributes without values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;

public class SetNoValueAttributeVisibleCommand extends SetVisibleForObjectCommand {

    public SetNoValueAttributeVisibleCommand() {
    }

    public boolean isObjectClassVisible(IObjectClassPresentation p) {
        return p.getNoValueAttributeVisibility();
    }

    public void setObjectClassVisible(IObjectClassPresentation p, boolean value) {
        p.setNoValueAttributeVisibility(value);
    }
}
