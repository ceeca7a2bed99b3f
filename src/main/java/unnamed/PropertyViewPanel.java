/*
 * Adds a one-button panel to the south of the frame's content pane. The button's label is
 * translated by the controller, and clicking it asks the controller to close.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A view panel with a button that closes the property view.
 */
public class PropertyViewPanel extends ViewPanel
        implements ComponentFactoryImpl {

    /** ボタン用パネルだ。
     */
    private JPanel panel;

    // Componentを構築する。
    @Override
    public void initPanel() {
        panel = new JPanel(new GridLayout());

        // controller must be a ViewController, since both the label lookup and the click handler
        // cast it.
        JButton btn = new JButton(
                ((ViewController) controller).translate(
                        "projectview.button.close_property.label"));

        btn.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                ((ViewController) PropertyViewPanel.this.controller).close();
            }
        });

        panel.add(btn);
        this.frame.getContentPane().add("South", panel);
    }
}
