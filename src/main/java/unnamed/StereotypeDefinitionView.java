package unnamed;

import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

/**
 * The stereotype definition dialog as a Visibility. The dialog is modal, so setVisible(true)
 * returns once it is closed; isShowing then tells whether it was closed with OK, and isEnabled
 * whether the definition holds changes not yet notified.
 */
public class StereotypeDefinitionView extends DialogWrapper implements Visibility {

    private StereotypeDefinition stereotype;

    public StereotypeDefinitionView(StereotypeDefinitionDialog dialog, StereotypeDefinition stereotype) {
        super(dialog);
        this.stereotype = stereotype;
    }

    public void setVisible(boolean b) {
        // With b true this returns only after the modal dialog is closed.
        window.setVisible(b);
    }

    public boolean isShowing() {
        // This is not about the window being on screen. It is true only after OK.
        return ((StereotypeDefinitionDialog) window).isConfirmed();
    }

    public boolean isEnabled() {
        return stereotype.hasChanged();
    }
}
