package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JFont;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * フォント設定ダイアログです。フォント名、書体、サイズをそれぞれ一覧から選び、各項目の Auto
 * を指定します。見本の文字列に選択中のフォントを表示します。
 * A name, style or size that is not in its list is not taken, so the font keeps its previous
 * value for that item.
 */
public class DefaultDrawable implements Drawable, ActionListener {

    /**
     * These strings must match what toStyle returns. A non-editable combo ignores setSelectedItem
     * for an item not in its list, so the selection stays as it was.
     */
    private static final String[] STYLES = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};

    /**
     * Sizes are strings because setFontSize selects by String.valueOf. A size such as 13 is not
     * listed and leaves the selection unchanged.
     */
    private static final String[] SIZES = {"8", "9", "10", "11", "12", "14", "16", "18", "20",
            "22", "24", "26", "28", "36", "48", "72"};

    private JFont font = new JFont();

    private boolean fontEnabled = true;

    private boolean shadow = false;

    private boolean outline = false;

    private int result = JOptionPane.CLOSED_OPTION;

    private JDialog dialog;

    private JComboBox nameCombo;

    private JComboBox styleCombo;

    private JComboBox sizeCombo;

    private JCheckBox nameAutoCheck;

    private JCheckBox styleAutoCheck;

    private JCheckBox sizeAutoCheck;

    private JLabel sampleLabel;

    public DefaultDrawable() {
        // The names come from the local graphics environment, so a name taken from another machine
        // may be missing from this list.
        nameCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames());
        styleCombo = new JComboBox(STYLES);
        sizeCombo = new JComboBox(SIZES);
        nameAutoCheck = new JCheckBox(getMessage("projectview.item.font_auto.label"));
        styleAutoCheck = new JCheckBox(getMessage("projectview.item.font_auto.label"));
        sizeAutoCheck = new JCheckBox(getMessage("projectview.item.font_auto.label"));
        sampleLabel = new JLabel("", JLabel.CENTER);
        sampleLabel.setBorder(BorderFactory.createTitledBorder(
                getMessage("projectview.item.font_sample.label")));
        nameCombo.addActionListener(this);
        styleCombo.addActionListener(this);
        sizeCombo.addActionListener(this);
        // reset runs last because setFont uses all three combos and the sample label. It also runs
        // after the listeners are added, so selection events write into the font.
        reset();
    }

    /**
     * Selecting in one of the lists takes the value into the font and updates the sample.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == nameCombo && nameCombo.getSelectedItem() != null) {
            font.setFontName((String) nameCombo.getSelectedItem());
        } else if (e.getSource() == styleCombo && styleCombo.getSelectedItem() != null) {
            font.setFontStyle((String) styleCombo.getSelectedItem());
        } else if (e.getSource() == sizeCombo && sizeCombo.getSelectedItem() != null) {
            // parseInt cannot fail here, because the size combo is not editable and SIZES holds
            // only digits.
            font.setFontSize(Integer.parseInt((String) sizeCombo.getSelectedItem()));
        }
        updateSample();
    }

    public void reset() {
        // setFont builds a new JFont, so later selections do not change the object passed in.
        setFont(new JFont());
        nameAutoCheck.setSelected(false);
        styleAutoCheck.setSelected(false);
        sizeAutoCheck.setSelected(false);
        shadow = false;
        outline = false;
        result = JOptionPane.CLOSED_OPTION;
    }

    /**
     * Shows the dialog modally over the window of ViewSettings' provider, dx and dy from its
     * top-left corner, and waits until it is closed.
     */
    public void setSpacing(int dx, int dy) {
        Component owner = null;
        // When the provider is not an ElementKey, the dialog has no owner and dx and dy become
        // screen coordinates.
        if (ViewSettings.getProvider() instanceof ElementKey) {
            owner = ((ElementKey) ViewSettings.getProvider()).getComponent();
        }
        Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        dialog = new JDialog(window, getMessage("projectview.tab.font.label"));
        dialog.setModal(true);
        // The contents are rebuilt on every showing. Adding the shared combos and checks to the
        // new panel takes them out of the previous one.
        dialog.getContentPane().add("Center", createContents());
        dialog.pack();
        if (window != null) {
            Point location = window.getLocationOnScreen();
            dialog.setLocation(location.x + dx, location.y + dy);
        } else {
            dialog.setLocation(dx, dy);
        }
        // The result is reset here, so closing through the window frame reports CLOSED_OPTION.
        result = JOptionPane.CLOSED_OPTION;
        dialog.setVisible(true);
        // The dialog field is only set while the dialog is shown. The OK and Cancel listeners rely
        // on it being non-null.
        dialog.dispose();
        dialog = null;
    }

    private JPanel createContents() {
        JPanel itemPanel = new JPanel(new GridLayout(0, 3, 6, 6));
        itemPanel.add(new JLabel(getMessage("projectview.item.font_name.label")));
        itemPanel.add(nameCombo);
        itemPanel.add(nameAutoCheck);
        itemPanel.add(new JLabel(getMessage("projectview.item.font_style.label")));
        itemPanel.add(styleCombo);
        itemPanel.add(styleAutoCheck);
        itemPanel.add(new JLabel(getMessage("projectview.item.font_size.label")));
        itemPanel.add(sizeCombo);
        itemPanel.add(sizeAutoCheck);
        // fontEnabled is read only while the contents are built, so setFontEnabled takes effect at
        // the next showing.
        nameCombo.setEnabled(fontEnabled);
        styleCombo.setEnabled(fontEnabled);
        sizeCombo.setEnabled(fontEnabled);

        JButton okButton = new JButton(getMessage("projectview.button.ok.label"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = JOptionPane.OK_OPTION;
                dialog.setVisible(false);
            }
        });
        JButton cancelButton = new JButton(getMessage("projectview.button.cancel.label"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = JOptionPane.CANCEL_OPTION;
                dialog.setVisible(false);
            }
        });
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 6, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        JPanel southPanel = new JPanel();
        southPanel.add(buttonPanel);

        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        panel.add("North", itemPanel);
        panel.add("Center", sampleLabel);
        panel.add("South", southPanel);
        return panel;
    }

    /**
     * @return OK_OPTION, or getMarginWidth() when cancelled, or getMarginHeight() when closed
     */
    public int getLineSpacing() {
        return result;
    }

    public int getMarginWidth() {
        return JOptionPane.CANCEL_OPTION;
    }

    public int getMarginHeight() {
        return JOptionPane.CLOSED_OPTION;
    }

    public JFont getFont() {
        return font;
    }

    public void setFont(JFont newFont) {
        font = new JFont(newFont.getFontName(), newFont.getFontStyle(), newFont.getFontSize(),
                newFont.isUnderlined(), newFont.isStruckthrough());
        nameCombo.setSelectedItem(font.getFontName());
        styleCombo.setSelectedItem(font.getFontStyle());
        sizeCombo.setSelectedItem(String.valueOf(font.getFontSize()));
        updateSample();
    }

    public void setFontEnabled(boolean enabled) {
        fontEnabled = enabled;
    }

    public void setFontName(String fontName) {
        nameCombo.setSelectedItem(fontName);
    }

    public void setFontStyle(String fontStyle) {
        styleCombo.setSelectedItem(fontStyle);
    }

    public void setFontSize(int fontSize) {
        sizeCombo.setSelectedItem(String.valueOf(fontSize));
    }

    public boolean isFontNameAuto() {
        return nameAutoCheck.isSelected();
    }

    public void setFontNameAuto(boolean auto) {
        nameAutoCheck.setSelected(auto);
    }

    public boolean isFontStyleAuto() {
        return styleAutoCheck.isSelected();
    }

    public void setFontStyleAuto(boolean auto) {
        styleAutoCheck.setSelected(auto);
    }

    public boolean isFontSizeAuto() {
        return sizeAutoCheck.isSelected();
    }

    public void setFontSizeAuto(boolean auto) {
        sizeAutoCheck.setSelected(auto);
    }

    public void setSampleText(String text) {
        sampleLabel.setText(text);
    }

    public void setBold(boolean value) {
        // The style goes through the combo, and its action event writes the style into the font.
        // The current italic setting is kept.
        setFontStyle(toStyle(value, font.isItalic()));
    }

    public void setItalic(boolean value) {
        setFontStyle(toStyle(font.isBold(), value));
    }

    public void setUnderline(boolean value) {
        // Underline and strike-through go straight into the font. The sample shows neither,
        // because updateSample passes only bold and italic.
        font.setUnderlined(value);
    }

    public void setStrikeThrough(boolean value) {
        font.setStruckThrough(value);
    }

    /**
     * shadow and outline are only stored and reset. Nothing shown here reads them.
     */
    public void setShadow(boolean value) {
        shadow = value;
    }

    public void setOutline(boolean value) {
        outline = value;
    }

    private static String toStyle(boolean bold, boolean italic) {
        // Only names from STYLES are returned, so the combo accepts every result.
        if (bold) {
            return italic ? "BOLDITALIC" : "BOLD";
        }
        return italic ? "ITALIC" : "PLAIN";
    }

    private void updateSample() {
        // Bold and italic are OR-ed bits, so BOLDITALIC gives Font.BOLD | Font.ITALIC.
        int style = Font.PLAIN;
        if (font.isBold()) {
            style |= Font.BOLD;
        }
        if (font.isItalic()) {
            style |= Font.ITALIC;
        }
        sampleLabel.setFont(new Font(font.getFontName(), style, font.getFontSize()));
    }

    /**
     * A missing key is shown as the text itself instead of throwing.
     */
    private static String getMessage(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
