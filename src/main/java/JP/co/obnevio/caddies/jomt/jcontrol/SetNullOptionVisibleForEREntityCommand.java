/*
 * Supplies the entity accessors for its SetVisibleForEREntityCommand base. They read and write the
 * null-option visibility of ER entity presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;

public class SetNullOptionVisibleForEREntityCommand extends SetVisibleForEREntityCommand {

    public SetNullOptionVisibleForEREntityCommand() {
    }

    
     public boolean isEREntityVisible(IEREntityPresentation p) {
        return p.getNullOptionVisibility();
    }

         public void setEREntityVisible(IEREntityPresentation p, boolean value) {
        p.setNullOptionVisibility(value);
    }
}
