package unnamed;

import javax.swing.JDialog;

/**
 * The only thing added to BaseDialog2 is the SubsystemMarker type. The owner dialog goes straight
 * to the superclass.
 */
public class SimpleDialog extends BaseDialog2 implements SubsystemMarker {
    public SimpleDialog(JDialog jdialog) {
        super(jdialog);
    }
}
