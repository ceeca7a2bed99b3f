/*
 * Builds the dialog's contents for the owner frame handed to BaseDialog. A ContentPanel fills the
 * center, the button panel from createButtonPanel sits below it, and the window is sized to 700 by
 * 500.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ComponentInstanceDialog extends BaseDialog {
    public ComponentInstanceDialog(JFrame owner) {
        super(owner);
    }

    public void buildContent() {
        JPanel descPanel = new JPanel(new BorderLayout());
        this.contentPanel = new ContentPanel(false);
        JPanel buttonPanel = this.createButtonPanel();
        descPanel.add("Center", this.contentPanel);
        descPanel.add("South", buttonPanel);
        this.getContentPane().add(descPanel);
        this.setSize(700, 500);
    }
}
