package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * ステレオタイプ毎の背景色の設定ダイアログ。
 * One row per stereotype of the project's classifiers and packages, and per stereotype with a
 * colour in the preferences (uml.color.stereotype.NAME, the colour new presentations get); the
 * first row, "", is for elements without a stereotype. A colour is typed as #RRGGBB or chosen
 * with Choose; an empty colour means none. Add closes the dialog in the start state, so that the
 * caller advances it (a new stereotype name is asked for) and shows it again. OK stores the
 * colours in the preferences and ends in the last state; Cancel and closing the window end in the
 * end state.
 */
public class StereotypeColorDialog extends JDialog implements ColumnSettings, ActionListener {

    /**
     * The preference key of a row is this prefix plus the row's stereotype. The first row, "",
     * uses the bare prefix as its key.
     */
    private static final String PREFIX = "uml.color.stereotype.";

    /**
     * getCurrentState is compared with these values through the getStartState, getLastState and
     * getEndState getters.
     */
    private static final int START = 0;
    private static final int EDITING = 1;
    private static final int LAST = 2;
    private static final int END = 3;

    private int state = START;

    private DefaultTableModel model;
    private JTable table;
    private JCheckBox overwriteBox;

    public StereotypeColorDialog(JFrame owner) {
        super(owner, true);
        // Only the colour column can be edited. A row's stereotype, and so its preference key,
        // never changes once the row is added.
        model = new DefaultTableModel(new Object[] {
            localize("ui.stereotype_color_dialog.stereotype.label"),
            localize("ui.stereotype_color_dialog.color.label")}, 0) {
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }
        };
        for (Iterator i = collectStereotypes().iterator(); i.hasNext();) {
            String stereotype = (String) i.next();
            Paint color = AppContext.viewPreferences.getStereotypeColor(stereotype);
            model.addRow(new Object[] {stereotype,
                color == null ? "" : toText(color)});
        }
        table = new JTable(model);
        overwriteBox = new JCheckBox(localize("ui.stereotype_color_dialog.all_diagrams.label"));

        JPanel rowButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        rowButtons.add(createButton("projectview.button.add.label", "Add"));
        rowButtons.add(createButton("ui.stereotype_color_dialog.choose.label", "Choose"));
        rowButtons.add(overwriteBox);
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(table), BorderLayout.CENTER);
        center.add(rowButtons, BorderLayout.SOUTH);

        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okPanel.add(createButton("projectview.button.ok.label", "OK"));
        okPanel.add(createButton("projectview.button.cancel.label", "Cancel"));
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(okPanel, BorderLayout.SOUTH);

        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // The dialog is hidden, not disposed, so the caller can read getColorMap and isOverwrite
        // and, after Add, show it again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                state = END;
            }
        });
        setTitle(localize("ui.stereotype_color_dialog.title"));
        setSize(400, 300);
        setLocationRelativeTo(owner);
    }

    /**
     * "" first, then the stereotypes of the project's classifiers and packages and those with a
     * colour in the preferences, in alphabetical order.
     */
    private List collectStereotypes() {
        TreeSet names = new TreeSet();
        Project project = AppContext.recentHistory.getCurrentProject();
        List elements = new ArrayList(project.doc.getClassifiers());
        elements.addAll(project.doc.getPackages());
        for (Iterator i = elements.iterator(); i.hasNext();) {
            String stereotype = ((UModelElement) i.next()).getStereotypeString();
            if (stereotype != null) {
                names.add(stereotype);
            }
        }
        for (Iterator i = AppContext.viewPreferences.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            // The length check skips the bare prefix key, which belongs to the "" row that is
            // added anyway.
            if (key.startsWith(PREFIX) && key.length() > PREFIX.length()) {
                names.add(key.substring(PREFIX.length()));
            }
        }
        // "" is removed so that it is listed only once, as the first row.
        names.remove("");
        List result = new ArrayList();
        result.add("");
        result.addAll(names);
        return result;
    }

    private JButton createButton(String key, String command) {
        JButton button = new JButton(localize(key));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A colour still being typed is committed first, so that Choose, storeColors and
        // getColorMap see it.
        stopEditing();
        if ("Choose".equals(command)) {
            int row = table.getSelectedRow();
            if (row == -1) {
                return;
            }
            DrawingSettings chooser = DrawingSettings.getInstance(null);
            chooser.release();
            // The row's colour changes only when getLineWidth() returns 1 and getCanvas() is not
            // null. Otherwise the row keeps its colour.
            if (chooser.getLineWidth() == 1 && chooser.getCanvas() != null) {
                model.setValueAt(toText(chooser.getCanvas()), row, 1);
            }
            return;
        }
        if ("Add".equals(command)) {
            // Start state: the caller is expected to call advance and then setActive(true) again.
            state = START;
        } else if ("OK".equals(command)) {
            storeColors();
            state = LAST;
        } else {
            state = END;
        }
        setVisible(false);
    }

    private void stopEditing() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Writes each row's colour to the preferences, or removes it when the row has none (a text
     * that is not #RRGGBB counts as none).
     */
    private void storeColors() {
        for (int row = 0; row < model.getRowCount(); row++) {
            String key = PREFIX + model.getValueAt(row, 0);
            // Cells hold text, both from addRow and from toText. Surrounding blanks are ignored.
            Paint color = AppContext.viewPreferences.toColor(((String) model.getValueAt(row, 1)).trim());
            if (color == null) {
                AppContext.viewPreferences.remove(key);
            } else {
                AppContext.viewPreferences.setColor(key, color.getColor());
            }
        }
        // The preferences are stored once, after every row has been written.
        AppContext.viewPreferences.store();
    }

    /**
     * This reads the table, not the preferences, so it includes edits that were not stored. Rows
     * without a valid colour are left out.
     */
    public Map getColorMap() {
        Map colors = new HashMap();
        for (int row = 0; row < model.getRowCount(); row++) {
            Paint color = AppContext.viewPreferences.toColor(
                    ((String) model.getValueAt(row, 1)).trim());
            if (color != null) {
                colors.put(model.getValueAt(row, 0), color);
            }
        }
        return colors;
    }

    public boolean isOverwrite() {
        return overwriteBox.isSelected();
    }

    /**
     * Shows the dialog, which is modal, so this returns when it is closed in one of its states.
     */
    public void setActive(boolean active) {
        if (active) {
            // The state is set before the modal setVisible blocks. A state read afterwards is
            // therefore the one set by a button or by closing the window.
            state = EDITING;
        }
        setVisible(active);
    }

    public int getCurrentState() {
        return state;
    }

    public int getStartState() {
        return START;
    }

    public int getLastState() {
        return LAST;
    }

    public int getEndState() {
        return END;
    }

    /**
     * Asks for the name of a stereotype and adds its row, without a colour, unless the name is
     * empty or already listed.
     */
    public void advance() {
        String name = JOptionPane.showInputDialog(this,
                localize("ui.stereotype_color_dialog.stereotype.label"));
        // The result is null when the input dialog is cancelled.
        if (name == null || name.trim().equals("")) {
            return;
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            // The comparison uses the trimmed name, so " A" and "A" count as the same stereotype.
            if (model.getValueAt(row, 0).equals(name.trim())) {
                return;
            }
        }
        model.addRow(new Object[] {name.trim(), ""});
    }

    /**
     * The result is "#" followed by the hex text of red, green and blue, the #RRGGBB form that
     * storeColors reads back with toColor.
     */
    private static String toText(Paint color) {
        return "#" + GolfProperties.toHexStringForRGB(color.getRed())
                + GolfProperties.toHexStringForRGB(color.getGreen())
                + GolfProperties.toHexStringForRGB(color.getBlue());
    }

    /**
     * A missing resource shows the key itself instead of failing.
     */
    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
