/*
 * Modal dialog that shows a MapOverrideSettings panel for the grid property group above OK and
 * Cancel buttons. The constructor reads the group's key list from the view preferences' default
 * value, splits it into words, gives them to the panel and calls load. The caller shows the dialog
 * and then reads getResult, which is 1 after OK and 2 otherwise, and getValues for the panel's
 * styles. setValues passes an override map into the same panel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class GridDialog extends JDialog implements ActionListener {
    private MapOverrideSettings grid;
    /**
     * Starts as 2, so closing the window without either button reads the same as Cancel.
     */
    private int result = 2;

    public GridDialog(Frame owner) {
        super(owner, true);

        String name = "ui.sysprop.group.grid";
        // loadGrid assigns the field itself and also returns it; load must run on that panel
        // before it is added below.
        grid = loadGrid(name);
        grid.load();

        JPanel buttonPanel = buildButtonPanel();
        Container container = this.getContentPane();
        setSize(450, 300);
        this.setTitle(localize("ui.dialog.grid.title"));
        container.setLayout(new BorderLayout());
        container.add(buttonPanel, BorderLayout.SOUTH);
        container.add(grid, BorderLayout.CENTER);

        setLocationRelativeTo(owner);
    }

    private MapOverrideSettings loadGrid(String name) {
        grid = new MapOverrideSettings();
        List list = new ArrayList();
        // An empty group name gives the panel an empty key list instead of reading preferences.
        if (!name.equals("")) {
            // Each word of the preference's default value becomes one key, kept in order.
            String[] words = ColorParser.splitWords(
                    AppContext.viewPreferences.getDefaultValue(name));
            for (int i = 0; i < words.length; i++) {
                list.add(words[i]);
            }
        }
        grid.setKeys(list);
        return grid;
    }

    private JPanel buildButtonPanel() {
        JPanel panel_1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(
                ResourceManager.getProjectViewMessages().getString(
                        "projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(
                ResourceManager.getProjectViewMessages().getString(
                        "projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        panel_1.add(okButton);
        panel_1.add(cancelButton);
        JPanel panel_2 = new JPanel(new BorderLayout());
        panel_2.add(new JSeparator(), BorderLayout.NORTH);
        panel_2.add(panel_1, BorderLayout.SOUTH);
        return panel_2;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();
        // Both buttons close the dialog. Only "OK" sets 1; any other command leaves the previous
        // result in place.
        if (cmd.equals("OK")) {
            result = 1;
        } else if (cmd.equals("CANCEL")) {
            result = 2;
        }
        this.dispose();
    }

    public Map getValues() {
        return grid.getStyles();
    }

    public int getResult() {

        return result;
    }

    /**
     * Returns the key itself when the resource bundle has no entry for it, so a missing text shows
     * the raw key instead of throwing.
     */
    public static String localize(String key) {

        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public void setValues(Map map) {

        grid.setOverrides(map);
    }
}
