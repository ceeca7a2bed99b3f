/*
 * Supplies the object-class accessors for its SetVisibleForObjectCommand base. They read and write
 * the visibility of all attributes together.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;

public class SetObjectAttributeVisibleCommand extends SetVisibleForObjectCommand {

    public SetObjectAttributeVisibleCommand() {
    }
    
 
    public boolean isObjectClassVisible(IObjectClassPresentation p) {
        return p.getAllAttributeVisibility();
    }

    
     public void setObjectClassVisible(IObjectClassPresentation p, boolean value) {
        p.setAllAttributeVisibility(value);
    }
}
