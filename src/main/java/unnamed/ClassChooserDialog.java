package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The chooser that JavaParseCommand shows after a Java import: the imported attributes whose type
 * is a class of the model (AttributeTablePanel), each with a check box. The checked ones are
 * turned into associations when OK is pressed; a button checks or clears every check box.
 */
public class ClassChooserDialog extends BaseDialog {

    private AttributeTablePanel attributePanel;

    private JButton selectAllButton;

    public ClassChooserDialog(JFrame owner) {
        super(owner);
    }

    /**
     * Creates attributePanel. needsDisplay and getSelectedElements dereference it, so they work
     * only after this has run.
     */
    public void buildContent() {
        attributePanel = new AttributeTablePanel();
        // The rows start checked, so the button first offers to clear them.
        selectAllButton = new JButton(localize("projectview.button.deselect_all.label"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button keeps its state in its own label: comparing it with the localized
                // select-all text decides the action. The two labels must differ, or every press
                // would check all rows.
                if (selectAllButton.getText().equals(localize("projectview.button.select_all.label"))) {
                    attributePanel.checkAll();
                    selectAllButton.setText(localize("projectview.button.deselect_all.label"));
                } else {
                    attributePanel.uncheckAll();
                    selectAllButton.setText(localize("projectview.button.select_all.label"));
                }
            }
        });
        JPanel header = new JPanel(new BorderLayout());
        header.add(new JLabel(" " + localize("projectview.tab.attribute.label")), BorderLayout.WEST);
        header.add(selectAllButton, BorderLayout.EAST);
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(header, BorderLayout.NORTH);
        mainPanel.add(attributePanel, BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
    }

    /**
     * @return true when the import gave an attribute to choose, so the dialog is worth showing
     */
    public boolean needsDisplay() {
        // With no attribute rows the dialog is not worth showing.
        return attributePanel.hasAttributes();
    }

    /**
     * The checked attributes.
     */
    public List getSelectedElements() {
        return attributePanel.getCheckedNames();
    }
}
