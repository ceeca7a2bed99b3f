/*
 * Shows the generalizations of the selected classifier as a three-column table (name, other end,
 * role), listing first the generalizations where the classifier is the child and then those where
 * it is the parent. refreshContent rebuilds the rows from the table created by initComponents and
 * keeps the generalizations list in the same order as the rows. getElements and getSelectedItems
 * both map table rows back through that list. The shared observer is attached to each listed
 * generalization and its other end, and those elements are tracked so removeObserver or the next
 * refresh can detach it.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class GeneralizationPropPanel extends PropertyPanel {
    
    public JTable table = null;
    
    public DefaultTableModel tableModel = null;
    
    /**
     * Every element the shared observer was added to during the last refresh; an end class shared
     * by two generalizations appears once per generalization.
     */
    private java.util.List observedElements = new ArrayList();
    /**
     * Index i holds the generalization shown in table row i; getElements and getSelectedItems
     * depend on this matching the row order.
     */
    private java.util.List generalizations = new ArrayList();
    
    /**
     * Edit Name Update InputEvent Handler
     */
    private ModelUpdateHandler updateListener 
        = new ModelUpdateHandler("ModelUpdate");
    
    /** 選択項目削除アクション名 */
    private String deleteActionName = "DeleteGeneralizationFromPropView";
    
    // 　初期化：　各コンポーネント（JTable など）たちの生成と配置
    public void initComponents() {
        // 全体を包絡する JPanel を生成し、ＡＷＴの境界設定 (BorderLayout) に設定
        JPanel allPanel = new JPanel(new BorderLayout());

        // Generalizationテーブル
        tableModel = new DefaultTableModel() {

            public boolean isCellEditable(int row, int column) {
                // Only the name column is editable; columns are matched by their localized header
                // text rather than by position.
                if (getColumnName(column).equals(
                    getLocalizedString
                    ("projectview.table.header.name.label"))) {
                    return true;
                }
                return false;
            }
        };
        tableModel.addColumn(
            getLocalizedString("projectview.table.header.name.label"));

        tableModel.addColumn(
            getLocalizedString(
            "projectview.table.header.to_end_class.label"));

        tableModel.addColumn(
            getLocalizedString("projectview.table.header.class_type.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        // JTable returns the column's class-based default editor when the column has none of its
        // own, so the listener added through row 0 also fires for name edits in every other row.
        int nc = IconLoader.findColumnIndex(table, getLocalizedString(
            "projectview.table.header.name.label"));
        table.getCellEditor(0, nc).addCellEditorListener(updateListener);

        JScrollPane scrollPane = new JScrollPane(table);

        JPanel tablePanel = new JPanel();
        JButton deleteButton = new JButton(getLocalizedString(
            "projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction(deleteActionName));
        tablePanel.add(deleteButton);

        allPanel.add(BorderLayout.CENTER, scrollPane);
        allPanel.add(BorderLayout.SOUTH, tablePanel);
        this.add(allPanel);
    }
    
    public void removeObserver() {
        super.removeObserver();
        for (int i = 0; i < observedElements.size(); ++i) {
            ((UModelElement) observedElements.get(i)).deleteObserver(
                observer);
        }
    }
    
    // 各コンポーネントたちの値を引数の選択Model Elementに応じて設定する
    // 具象Class固有ロジック
    public void refreshContent() {
        ensureInitialized();
        // Selections that are not classifiers leave the table showing its previous content.
        if (! (modelElement instanceof UClassifier)) {
            return;
        }

        // The panel stays disabled while rows are rebuilt and is enabled again at the end of the
        // method.
        setAllEnabled(false);
        UClassifier elem = (UClassifier) modelElement;
        List gens = elem.getGeneralizations(); /* To End */
        int len = gens.size();
        List gens2 = elem.getSpecializations(); /* To Child */
        int len2 = gens2.size();

        // Detaches the observer from the elements of the previous selection before the tracking
        // lists are cleared.
        for (int i = 0; i < observedElements.size(); ++i) {
            ((UModelElement) observedElements.get(i)).deleteObserver(
                observer);
        }
        observedElements.clear();
        generalizations.clear();

        // テーブルの行を指定数に設定
        int nc = IconLoader.findColumnIndex(table, getLocalizedString(
            "projectview.table.header.name.label"));
        int tc = IconLoader.findColumnIndex(table, getLocalizedString(
            "projectview.table.header.to_end_class.label"));
        int cc = IconLoader.findColumnIndex(table, getLocalizedString(
            "projectview.table.header.class_type.label"));
        // Parent-side rows come first, then child-side rows; with 2 parents and 1 child there are
        // 3 rows, and the child row lands at index 0 + len = 2.
        tableModel.setNumRows(len + len2);

        for (int i = 0; i < len; ++i) {
            UGeneralization gen = (UGeneralization) gens.get(i);
            SimpleGeneralization simple = new SimpleGeneralization(null, gen);
            UModelElement toEndClass = simple.getParent();
            // The name cell holds the generalization object itself, and getElements later reads it
            // back through toString.
            table.setValueAt(gen, i, nc);
            table.setValueAt(toEndClass, i, tc);
            table.setValueAt("SubClass", i, cc);

            gen.addObserver(observer);
            toEndClass.addObserver(observer);
            
            observedElements.add(gen);
            observedElements.add(toEndClass);
            
            generalizations.add(gen);
        }

        // Same as the loop above, but the other end is the child and rows are offset by len.
        for (int i = 0; i < gens2.size(); ++i) {
            UGeneralization gen = (UGeneralization) gens2.get(i);
            SimpleGeneralization simple = new SimpleGeneralization(null, gen);
            UModelElement toEndClass = simple.getChild();
            table.setValueAt(gen, i + len, nc);
            table.setValueAt(toEndClass, i + len, tc);
            table.setValueAt("SuperClass", i + len, cc);
            
            gen.addObserver(observer);
            toEndClass.addObserver(observer);

            observedElements.add(gen);
            observedElements.add(toEndClass);
            
            generalizations.add(gen);
        }
        // Discards any edit still in progress so its text is not written into the rebuilt rows.
        table.removeEditor();
        
        // 選択を解除する。
        table.clearSelection();
               
        table.repaint();
        setAllEnabled(true);
    }
    
    //　パネルタイトル設定
    public String getTitle() {
        return getLocalizedString("projectview.tab.generalization.label");
    }
    
    public List getElements() {
        List parameters = new ArrayList();
        // The cell being edited, if any, is read once so the loop can commit that edit before
        // reading the name.
        int er = table.getEditingRow();
        int ec = table.getEditingColumn();

        for (int i = 0; i < this.generalizations.size(); i++) {
            UGeneralization gen = (UGeneralization) generalizations.get(i);
            // The class object is loaded on first use and cached in the static field for later
            // calls.
            ModelParameters mp = new ModelParameters(gen,
                1,
                uGeneralizationClass == null ?
                (uGeneralizationClass = loadClass(
                "JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization")) :
                    uGeneralizationClass);

            int nc = IconLoader.findColumnIndex(table, getLocalizedString(
                "projectview.table.header.name.label"));
            Object obj = null;
            // If this row's name cell is open in the editor, stopCellEditing writes the typed text
            // into the model so the value read below is current.
            if (i == er && nc == ec) {
                DefaultCellEditor dce =
                    (DefaultCellEditor) table.getCellEditor(i, nc);
                dce.stopCellEditing();
            }
            // The row's name text is stored under the key "n0" for its generalization.
            mp.put("n0", table.getValueAt(i, nc).toString());
            parameters.add(mp);
        }
        
        return parameters;
    }

    public Iterator getSelectedItems() {
        // Selected row indices are used directly as positions in generalizations, which holds only
        // while the rows still match the last refresh.
        int[] si = table.getSelectedRows();
        List selected = new ArrayList();
        for (int i = 0; i < si.length; i++) {
            selected.add(generalizations.get(si[i]));
        }
        return selected.iterator();
    }
    
    public static Class uGeneralizationClass;

    /**
     * Turns a missing class into a NoClassDefFoundError so callers need no checked-exception
     * handling.
     */
    public static Class loadClass(String s) {
        Class c;
        try {
            c = Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return c;
    }
}
