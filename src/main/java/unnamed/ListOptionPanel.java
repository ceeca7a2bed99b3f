package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Lists option rows. A check box option whose text is kept under key + ".text" gets a text field
 * in the row below it, enabled while the box is checked.
 */
public class ListOptionPanel extends BasePanel {

    public void addRow(GridBagLayout gridbag, GridBagConstraints c, String key) {
        // The base row comes first; the check box that it stores under key is looked up below.
        super.addRow(gridbag, c, key);

        final String textKey = key + ".text";
        // Only a boolean option with a default for key + ".text" gets the extra field.
        if (!"boolean".equals(getType(key))
                || AppContext.viewPreferences.getDefaultValue(textKey) == null) {
            return;
        }
        // Relies on the base row having stored a JCheckBox under key for a boolean option.
        final JCheckBox checkBox = (JCheckBox) components.get(key);
        final JTextField textField = new JTextField(lookupString(textKey));
        // The field starts in step with the box, and the listener keeps it so.
        textField.setEnabled(checkBox.isSelected());
        checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                textField.setEnabled(checkBox.isSelected());
            }
        });
        ((ColumnLayout) gridbag).addRow(this, new JComponent[] {new JLabel(" "), textField});
        // Stored under the text key, next to the check box under key.
        components.put(textKey, textField);
    }
}
