package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Panel that builds one row per setting key. The type, label and default of a key come from the
 * preferences (AppContext.viewPreferences): key + ".type", key + ".label" and the key itself.
 * Types "boolean" (check box), "color" (color button) and any other (text field) are built here;
 * subclasses add their own row kinds by overriding addRow.
 *
 * This class uses the ColumnLayout
 */
public class BasePanel extends JPanel implements ActionListener {

    /**
     * The setting keys in display order.
     */
    public List keys = new ArrayList();

    /**
     * The component that edits each key.
     */
    public Map components = new HashMap();

    /**
     * Values kept beside the components, such as the paint of a color button.
     */
    public Map extras = new HashMap();

    /**
     * The values of the first (custom) combo item of each combo key.
     */
    public Map firstValues = new HashMap();

    public void setKeys(List keys) {
        this.keys = keys;
    }

    /**
     * Builds the rows and fills them from the settings.
     */
    public void load() {
        rebuild();
    }

    /**
     * The maps are cleared rather than replaced so that any existing references to them stay
     * valid. The components are then rebuilt in key order.
     */
    public void rebuild() {
        // Old rows are removed first so they are not kept beside the rebuilt ones.
        removeAll();
        firstValues.clear();
        components.clear();
        extras.clear();

        // addRow casts the layout it gets back to ColumnLayout, so it must be given one.
        ColumnLayout layout = new ColumnLayout();
        setLayout(layout);
        // The same constraints object goes to every row, so a row that changes it changes it for
        // the rows after it.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0;

        for (Iterator i = keys.iterator(); i.hasNext();) {
            addRow(layout, c, (String) i.next());
        }

        // Needed because the rows were added to a panel that may already be on screen.
        revalidate();
        repaint();
    }

    /**
     * Puts the current settings back into the rows already built, without building them again.
     */
    public void reload() {
        // Only keys that already have a component are refreshed; keys added to the list since the
        // last rebuild need rebuild().
        for (Iterator i = components.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            Object component = components.get(key);
            // Only check boxes, text fields and color buttons are refreshed here; other row kinds
            // keep the values they show.
            if (component instanceof JCheckBox) {
                ((JCheckBox) component).setSelected(lookupBoolean(key));
            } else if (component instanceof JTextField) {
                ((JTextField) component).setText(lookupString(key));
            } else if (component instanceof JButton) {
                setPaint(key, lookupEntry(key));
            }
        }
    }

    /**
     * Picks the row builder from the type stored for the key.
     */
    public void addRow(GridBagLayout gridbag, GridBagConstraints c, String key) {
        // A key with no stored type ends up in the text field branch.
        String type = (String) getType(key);
        // Throws ClassCastException unless the layout is a ColumnLayout.
        ColumnLayout layout = (ColumnLayout) gridbag;

        if ("boolean".equals(type)) {
            JCheckBox checkBox = new JCheckBox(getLabel(key), lookupBoolean(key));
            layout.addRow(this, new JComponent[] {checkBox});
            components.put(key, checkBox);
        } else if ("color".equals(type)) {
            JButton button = new JButton();
            button.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createRaisedBevelBorder(),
                    BorderFactory.createLineBorder(Color.BLACK)));
            button.setPreferredSize(new Dimension(100, 15));
            button.setContentAreaFilled(false);
            button.setOpaque(true);
            // The key is the action command, so actionPerformed finds the row from the event.
            button.setActionCommand(key);
            button.addActionListener(this);
            layout.addPair(this, new JLabel(getLabel(key)), button);
            components.put(key, button);
            // Comes after the put, because setPaint looks the button up in components.
            setPaint(key, lookupEntry(key));
        } else {
            JTextField textField = new JTextField(lookupString(key));
            layout.addPair(this, new JLabel(getLabel(key)), textField);
            components.put(key, textField);
        }
    }

    /**
     * A color button opens the color chooser; OK gives the button the chosen paint.
     */
    public void actionPerformed(ActionEvent e) {
        String key = e.getActionCommand();
        // Ignores actions whose command is not the key of a color button.
        if (!(components.get(key) instanceof JButton)) {
            return;
        }
        // With no paint stored yet, the chooser opens with no color.
        Paint current = (Paint) extras.get(key);
        DrawingSettings chooser =
            DrawingSettings.getInstance(current == null ? null : current.getColor());
        chooser.release();
        // 1 is the chooser's OK result
        if (chooser.getLineWidth() == 1) {
            setPaint(key, chooser.getCanvas());
        }
    }

    private void setPaint(String key, Paint paint) {
        extras.put(key, paint);
        // A null paint is still stored, clearing the entry, but the button keeps its old
        // background.
        if (paint != null) {
            ((JButton) components.get(key)).setBackground(paint.getColor());
        }
    }

    /**
     * The values shown in the rows, by key: Boolean for check boxes, String for text fields,
     * Paint for color buttons, the index of the selected button (as text) for radio groups and
     * the number for spinners. A combo writes its selected parts under key + ".selected" and its
     * first item's parts under the sub keys of that item; a paper combo writes key + ".width" and
     * key + ".height" in points.
     */
    public Map getStyles() {
        Map styles = new HashMap();
        for (Iterator i = components.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            Object component = components.get(key);

            if (component instanceof JCheckBox) {
                styles.put(key, Boolean.valueOf(((JCheckBox) component).isSelected()));
            } else if (component instanceof JTextField) {
                styles.put(key, ((JTextField) component).getText());
            } else if (component instanceof JButton) {
                // A button with no paint writes no entry, so the key is absent rather than null.
                if (extras.get(key) != null) {
                    styles.put(key, extras.get(key));
                }
            } else if (component instanceof RadioButtonGroup) {
                Enumeration en = ((RadioButtonGroup) component).getButtonGroup().getElements();
                // Counts the buttons before the selected one; with none selected, nth ends as the
                // number of buttons.
                int nth = 0;
                while (en.hasMoreElements()) {
                    if (((AbstractButton) en.nextElement()).isSelected()) {
                        break;
                    }
                    nth++;
                }
                styles.put(key, String.valueOf(nth));
            } else if (component instanceof JSpinner) {
                Number number = (Number) ((JSpinner) component).getValue();
                // percentage settings are stored as fractions
                if ("cent".equals(getType(key))) {
                    // Example: 75 in the spinner is stored as "0.75".
                    styles.put(key, String.valueOf(number.doubleValue() / 100.0));
                } else {
                    styles.put(key, String.valueOf(number));
                }
            } else if (component instanceof JComboBox) {
                Object selected = ((JComboBox) component).getSelectedItem();
                if (selected instanceof MediaSizeName) {
                    // Example: A4, 210 by 297 mm, gives about 595.3 by 841.9 points.
                    MediaSize size = MediaSize.getMediaSizeForName((MediaSizeName) selected);
                    // one millimeter is about 2.8346 points
                    styles.put(key + ".width",
                            String.valueOf(2.834645669291339 * size.getX(MediaSize.MM)));
                    styles.put(key + ".height",
                            String.valueOf(2.834645669291339 * size.getY(MediaSize.MM)));
                } else {
                    // Any other item is read as a comma-separated list of parts; an item that is
                    // not a String fails this cast.
                    putComboValues(styles, key, (String) selected);
                }
            }
        }
        return styles;
    }

    private void putComboValues(Map styles, String key, String selected) {
        String[] selectedKeys = AppContext.viewPreferences.getSubKeys(key + ".selected");
        // The blank item stands for all parts empty.
        String[] parts = (selected == null || selected.equals(""))
            ? new String[0] : selected.split(",", -1);
        // The -1 limit keeps trailing empty parts, so "a,," has three. Each sub key takes its part
        // by position: missing parts become "" and extra parts are dropped.
        for (int i = 0; i < selectedKeys.length; i++) {
            styles.put(selectedKeys[i], i < parts.length ? parts[i] : "");
        }

        String[] itemKeys = AppContext.viewPreferences.getSubKeys(key);
        String[] first = (String[]) firstValues.get(key);
        // The first item's values are written only when firstValues holds some for this key.
        if (itemKeys.length > 0 && first != null) {
            String[] partKeys = AppContext.viewPreferences.getSubKeys(itemKeys[0]);
            // Stops at the shorter of the two arrays; a null value leaves that part key unwritten.
            for (int i = 0; i < partKeys.length && i < first.length; i++) {
                if (first[i] != null) {
                    styles.put(partKeys[i], first[i]);
                }
            }
        }
    }

    public String getLabel(String key) {
        return AppContext.viewPreferences.getLabel(key);
    }

    public Object getType(String key) {
        return AppContext.viewPreferences.getDefaultValue(key + ".type");
    }

    public String getDefaultSetting(String key) {
        return AppContext.viewPreferences.getDefaultValue(key);
    }

    /**
     * The labels of the parts of a combo key's value, one per key + ".selected" sub key.
     */
    public String[] getItems(String key) {
        String[] partKeys = AppContext.viewPreferences.getSubKeys(key + ".selected");
        // One label per sub key, in the order getSubKeys returns them.
        String[] items = new String[partKeys.length];
        for (int i = 0; i < partKeys.length; i++) {
            items[i] = getLabel(partKeys[i]);
        }
        return items;
    }

    public boolean lookupBoolean(String key) {
        return AppContext.viewPreferences.getBooleanWithDefault(key);
    }

    public String lookupString(String key) {
        return AppContext.viewPreferences.getStringWithDefault(key);
    }

    public Paint lookupEntry(String key) {
        return AppContext.viewPreferences.getColorWithDefault(key);
    }
}
