/*
 * Builds a modal dialog that edits view preferences whose keys are read from the default value of
 * an option key and split by ColorParser.splitWords. Each showDialog call makes a fresh dialog,
 * keeps it in a static field and has its option panel load current values; it does not make the
 * dialog visible itself. OK copies the panel's key-to-value map into AppContext.viewPreferences,
 * stores it and hides the dialog, while Cancel only hides it, and dialogResult records which of
 * the two closed it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class ExportOptionDialog extends JDialog implements ActionListener {

    /**
     * Replaced by every showDialog call, so it holds only the most recently built dialog.
     */
    private static ExportOptionDialog instance = null;

    public JPanel optionPanel;

    /**
     * Set to 1 by OK and 2 by Cancel; starting at 2 means a dialog closed some other way reads the
     * same as Cancel.
     */
    private int dialogResult = 2;

    private ExportOptionDialog(Frame owner) {
        this(owner, "ui.export_sql.option", "ui.dialog.export_sql_option.title");
    }

    /**
     * @param option the key that lists the options shown
     * @param title the key of the title
     */
    private ExportOptionDialog(Frame owner, String option, String title) {
        // Passing true makes the dialog modal, so setVisible(true) blocks its caller until a
        // button hides it.
        super(owner, true);

        optionPanel = createOptionPanel(option);

        JPanel buttonPanel = createButtonPanel();
        Container c = getContentPane();
        c.add(new JScrollPane(optionPanel), BorderLayout.CENTER);
        c.add(buttonPanel, BorderLayout.SOUTH);

        setTitle(translate(title));
        pack();
        // Replaces the packed size with a fixed 300 by 300; the scroll pane around the option
        // panel takes up any overflow.
        setSize(300, 300);
        setLocationRelativeTo(owner);
    }

    private String translate(String key) {
        return ResourceManager.getProjectViewMessages().getString(key);
    }

    private JPanel createOptionPanel(String option) {
        BasePanel result = new ListOptionPanel();

        List list = new ArrayList();
        // An empty key skips the preference lookup and leaves the panel with no keys.
        if (!option.equals("")) {
            // Keys come from the option's default value, not from any value the user has set for
            // it.
            String option_list = AppContext.viewPreferences.getDefaultValue(option);
            String[] tmp = ColorParser.splitWords(option_list);
            for (int i = 0; i < tmp.length; i++) {
                list.add(tmp[i]);
            }
        }
        result.setKeys(list);

        result.doLayout();

        return result;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(ResourceManager.getProjectViewMessages().getString("projectview.button.ok.label"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);

        JButton cancel = new JButton(ResourceManager.getProjectViewMessages().getString("projectview.button.cancel.label"));
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);

        // The panel is right-aligned, so the last button added ends up rightmost: OK on macOS,
        // Cancel elsewhere.
        if (ResourceManager.isMacOs()) {
            panel.add(cancel);
            panel.add(ok);
        } else {
            panel.add(ok);
            panel.add(cancel);
        }

        JPanel container = new JPanel(new BorderLayout());
        container.add(new JSeparator(), BorderLayout.NORTH);
        container.add(panel, BorderLayout.SOUTH);

        return container;
    }

    public static ExportOptionDialog showDialog(Frame owner) {
        // A new dialog every time, so its panel is rebuilt and reloaded from the current
        // preferences.
        instance = new ExportOptionDialog(owner);
        ((BasePanel)instance.optionPanel).load();
        return instance;
    }

    /**
     * As showDialog(Frame), for the options listed under another key.
     */
    public static ExportOptionDialog showDialog(Frame owner, String option, String title) {
        instance = new ExportOptionDialog(owner, option, title);
        ((BasePanel)instance.optionPanel).load();
        return instance;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("OK")) {
            dialogResult = 1;
            // Options are saved before the dialog hides, so they are in the preferences by the
            // time a modal setVisible(true) returns to the caller.
            saveOptions();
            setVisible(false);
        } else if (command.equals("CANCEL")) {
            dialogResult = 2;
            setVisible(false);
        }
    }

    private void saveOptions() {

        Map map = ((BasePanel)optionPanel).getStyles();
        applyValues(map);
        // One store after all values are set persists the whole map at once.
        AppContext.viewPreferences.store();
    }

    private void applyValues(Map map) {
        Iterator id = map.keySet().iterator();
        while (id.hasNext()) {
            Object key = id.next();

            Object value = map.get(key);

            // Keys are cast to String, so a map with any other key type fails here with
            // ClassCastException.
            AppContext.viewPreferences.setValue((String) key, value);
        }
    }
}
