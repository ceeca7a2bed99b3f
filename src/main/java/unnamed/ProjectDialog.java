/*
 * Dialog wrapper around a JDialog that is also an editable target.
 */
package unnamed;

import javax.swing.JDialog;

public class ProjectDialog extends DialogWrapper implements
        EditableTarget {

    public ProjectDialog(JDialog dialog) {
        super(dialog);
    }
}
