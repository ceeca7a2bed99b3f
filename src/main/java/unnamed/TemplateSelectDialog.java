package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

/**
 * アクティビティテンプレートの選択ダイアログ。
 * Lists the templates by name; OK with a row selected chooses its template, Cancel or OK without
 * a selection chooses none. The dialog is modal.
 */
public class TemplateSelectDialog extends JDialog implements ActionListener {

    /**
     * templates and names must be parallel lists of equal length, because the selected row index
     * of the name list is used as the index into templates.
     */
    private List templates;
    private JList nameList;
    private ButtonModel selected = null;

    public TemplateSelectDialog(JFrame owner, List templates, List names) {
        // Modal, so setVisible(true) blocks until a button hides the dialog; getSelectedTemplate
        // can be read right after it returns.
        super(owner, true);
        this.templates = templates;
        nameList = new JList(names.toArray());
        nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(createButton("projectview.button.ok.label", "OK"));
        buttons.add(createButton("projectview.button.cancel.label", "Cancel"));
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(new JScrollPane(nameList), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(400, 300);
        setLocationRelativeTo(owner);
    }

    private JButton createButton(String key, String command) {
        JButton button = new JButton(localize(key));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        int index = nameList.getSelectedIndex();
        // OK with no row selected (index -1) is treated like Cancel.
        if ("OK".equals(e.getActionCommand()) && index != -1) {
            // Every element of templates must be a ButtonModel, or this cast throws.
            selected = (ButtonModel) templates.get(index);
        } else {
            selected = null;
        }
        setVisible(false);
    }

    /**
     * @return the chosen template, or null when none was chosen
     */
    public ButtonModel getSelectedTemplate() {
        return selected;
    }

    /**
     * A missing message key shows the key itself as the label instead of failing.
     */
    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
