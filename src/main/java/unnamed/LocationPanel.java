/*
 * Edit panel for print location texts: one wrapping text area for each "basic.print.location"
 * preference subkey, with a row of item buttons above them. A button inserts the placeholder
 * "&<value>" into the text area that last gained focus, which focusGained keeps track of. The
 * areas' texts are read or written as an array in key order, or joined with commas.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 欄外の編集パネル
 */
public class LocationPanel extends JPanel  implements ActionListener, FocusListener{
    /**
     * One area for each location subkey, in key order; getLocationValues, setLocationValues and
     * getLocationValue all index it in that order.
     */
    public JTextArea[] textAreas;
    /**
     * Target of the button inserts; set to the first area at build time and then follows focus.
     */
    private JTextArea focusedArea;

    /**
     * コンストラクタ
     */
    public LocationPanel() {
        setLayout(new BorderLayout());
        add(createItemPanel(), BorderLayout.NORTH);
        add(createLocationPanel(), BorderLayout.CENTER);
    }

    /**
     * 欄外の編集パネルを生成する。
     * @return 編集パネルのインスタンス
     */
    private JPanel createLocationPanel() {
        JPanel location = new JPanel();
        final String[] keys = AppContext.viewPreferences.getSubKeys("basic.print.location");
        JPanel[] locPanel = new JPanel[keys.length];
        JLabel[] locLabel = new JLabel[keys.length];
        textAreas = new JTextArea[keys.length];
        for (int i = 0; i < keys.length; i++) {
            locLabel[i] = new JLabel(AppContext.viewPreferences.getLabel(keys[i]));
            textAreas[i] = new JTextArea();
            textAreas[i].setLineWrap(true);
            textAreas[i].addFocusListener(this);
            JScrollPane pane = new JScrollPane(textAreas[i]);
            // Each area scrolls inside a 180x200 pane placed below its label.
            pane.setPreferredSize(new Dimension(180,200));
            locPanel[i] = new JPanel(new BorderLayout());
            locPanel[i].add(locLabel[i], BorderLayout.NORTH);
            locPanel[i].add(pane, BorderLayout.SOUTH);
        }
        
        for (int i = 0; i < locPanel.length; i++) {
            location.add(locPanel[i]);
        }

        // The first area is the insert target until another area gains focus.
        focusedArea = textAreas[0];
        focusedArea.requestFocus();
        return location;
    }

    /**
     * 項目のエントリーボタンを含む編集パネルを配置する。
     * @return 項目のエントリーボタンを含む編集パネル
     */
    private JPanel createItemPanel() {
        final String[] keys = AppContext.viewPreferences.getSubKeys("basic.print.item");
        // Without item keys no button row is built and null is returned.
        if (keys == null) {
            return null;
        }

        JPanel items = new JPanel();
        String label;
        JButton button;
        for (int i = 0; i < keys.length; i++) {
            label = AppContext.viewPreferences.getLabel(keys[i]);
            button = new JButton(label);
            // The action command is the key's default value, which actionPerformed wraps into the
            // placeholder.
            button.setActionCommand(AppContext.viewPreferences.getDefaultValue(keys[i]));
            button.addActionListener(this);
            items.add(button);
        }
        return items;
    }


    public void actionPerformed(ActionEvent e) {
        final String value = e.getActionCommand();
        if (focusedArea != null) {
            // Replaces the current selection, or inserts at the caret when nothing is selected.
            // Example: the command "page" inserts "&<page>".
            focusedArea.replaceSelection(new StringBuffer().append("&<").append(value).append(">").toString());
        }
    }

    /**
     * テキスト編集領域に入力された文字列連結して取得する。
     * @return 連結したテキスト文字列
     */
    public String getLocationValue() {
        String locations = "";
        for (int i = 0; i < textAreas.length; i++) {
            // Each text gets a trailing comma, and the last one is cut after the loop.
            locations = new StringBuffer().append(locations).append(textAreas[i].getText()).append(",").toString();
        }
        final int size = locations.length();
        // Exactly three empty areas give ",,," and return the empty string; otherwise only the
        // final comma is dropped, so the texts "a", "" and "b" give "a,,b".
        return locations.equals(",,,") ? "" : locations.substring(0, size-1);
    }

    /**
     * テキスト編集領域に文字列をセットする。
     */
    public void setLocationValues(String[] values) {
        for (int i = 0; i < textAreas.length; i++) {
            // values must have at least as many entries as there are text areas; extra entries are
            // ignored.
            textAreas[i].setText(values[i]);
        }
    }

    /**
     * テキスト編集領域の文字列を取得する。
     * @return 文字列
     */
    public String[] getLocationValues() {
        final String[] locationValues = new String[textAreas.length];
        for (int i = 0; i < locationValues.length; i++) {
            locationValues[i] = textAreas[i].getText();
        }
        return locationValues;
    }

    public void focusGained(FocusEvent e) {
        // Only text areas become the insert target; other sources are ignored.
        if (e.getSource() instanceof JTextArea) {
            focusedArea = (JTextArea) e.getSource();
        }
    }

    public void focusLost(FocusEvent e) {
    }
}
