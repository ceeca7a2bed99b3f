package unnamed;

import javax.swing.JDialog;

/**
 * The only thing added to DialogWrapper is the SubsystemMarker type. The owner dialog goes straight
 * to the superclass.
 */
public class SimpleDialog extends DialogWrapper implements SubsystemMarker {
    public SimpleDialog(JDialog jdialog) {
        super(jdialog);
    }
}
