package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * システムプロパティーのダイアログ。
 * The tabs are the sub keys of "system_property" in the preferences
 * (AppContext.viewPreferences): each tab lists the setting keys under its own key and takes
 * its label from key + ".label". OK writes the edited values to the preferences and stores them.
 */
public class SystemPropertyDialog extends JDialog implements ActionListener {

    /**
     * One BasePanel per tab, in tab order.
     */
    private List panels = new ArrayList();

    public SystemPropertyDialog(Frame owner) {
        // The dialog is modal, so showing it blocks the caller until OK or Cancel hides it.
        super(owner, true);

        Container content = getContentPane();
        content.add(createTabs("system_property"), BorderLayout.CENTER);
        content.add(createButtonPanel(), BorderLayout.SOUTH);

        // pack comes before setLocationRelativeTo so the dialog is centred at its final size.
        pack();

        setTitle(AppContext.viewPreferences.getDefaultValue("system_property.title"));
        setLocationRelativeTo(owner);
    }

    /**
     * 指定キーのサブキーごとにタブを作成する。
     * タブラベルは各サブキーの".label"エントリから取得する。
     */
    private JTabbedPane createTabs(String parentKey) {
        JTabbedPane tabs = new JTabbedPane();

        String[] keys = AppContext.viewPreferences.getSubKeys(parentKey);
        for (int i = 0; i < keys.length; i++) {
            String subKey = keys[i];
            String[] sub = AppContext.viewPreferences.getSubKeys(subKey);
            // A sub key with no entries of its own gets no tab.
            if (sub.length == 0) {
                continue;
            }
            BasePanel panel = new BasePanel();
            panel.setKeys(Arrays.asList(sub));
            panel.load();
            // panels gets an entry only when a tab is added, so panel i is always the panel of tab
            // i. applyChanges walks this list.
            panels.add(panel);
            tabs.addTab(AppContext.viewPreferences.getLabel(subKey), new JScrollPane(panel));
        }
        return tabs;
    }

    private Component createButtonPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton ok =
            new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel =
            new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);

        // On macOS, Cancel comes before OK.
        if (ResourceManager.isMacOs()) {
            p.add(cancel);
            p.add(ok);
        } else {
            p.add(ok);
            p.add(cancel);
        }

        JPanel container = new JPanel(new BorderLayout());
        container.add(new JSeparator(), BorderLayout.NORTH);
        container.add(p, BorderLayout.SOUTH);
        return container;
    }

    /**
     * OK applies the values of every tab, then hides the dialog; cancel only hides it.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("OK")) {
            applyChanges();
            // The dialog is hidden, not disposed, so its tabs keep their state.
            setVisible(false);
        } else if (cmd.equals("CANCEL")) {
            // Cancel writes nothing to the preferences.
            setVisible(false);
        }
    }

    /**
     * Writes the values of every tab to the preferences, then stores them once.
     */
    private void applyChanges() {
        for (Iterator i = panels.iterator(); i.hasNext();) {
            Map styles = ((BasePanel) i.next()).getStyles();
            for (Iterator k = styles.keySet().iterator(); k.hasNext();) {
                String key = (String) k.next();
                // Every changed value is set before the single store below persists them together.
                AppContext.viewPreferences.setValue(key, styles.get(key));
            }
        }
        AppContext.viewPreferences.store();
    }
}
