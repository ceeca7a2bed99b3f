/*
 * Dialog owned by a window: passes the owner to WindowDialogBase.
 */
package unnamed;

import java.awt.Window;

public class OwnedWindowDialog extends WindowDialogBase implements DialogOwner {
    public OwnedWindowDialog(Window owner) {
        super(owner);
    }
}
