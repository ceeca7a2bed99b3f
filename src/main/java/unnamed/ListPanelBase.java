/*
 * Builds a Swing panel whose table lists mind-map topic presentations, one row each, where the
 * user picks the rows to convert to UML and sets each row's kind and target package. The
 * constructor loads the kind options for the active diagram's type and fills each row with a
 * checked box, the topic's parent path, its text, the first kind option and the current package
 * name. It then installs the mouse listener, the kind editor, the column widths and the checkbox
 * renderer. Changing a row to a state-like kind blanks its package, and changing back restores the
 * remembered name. Double-clicking a non-empty package cell opens a package chooser.
 * collectSelection must run before the getSelected methods, which return null until then.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jview.PackageTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ListPanelBase extends JPanel  {

    /**
     * The header labels also serve as column identifiers, because every column lookup in this
     * class goes by these strings.
     */
    private final String selectHeader =
        getResourceString("projectview.table.header.mindmap_topic_uml_convert.select.label");
    private final String parentHeader =
        getResourceString("projectview.table.header.mindmap_topic_uml_convert.parent.label");
    private final String nameHeader =
        getResourceString("projectview.table.header.mindmap_topic_uml_convert.name.label");
    private final String kindHeader =
        getResourceString("projectview.table.header.mindmap_topic_uml_convert.kind.label");
    private final String packageHeader =
        getResourceString("projectview.table.header.mindmap_topic_uml_convert.package.label");

    public DefaultTableModel tableModel;

    // JTable
    public JTable table;
    public JScrollPane scrollPane;
    private ModelComboBox kindChooser;

    private String[] columnNames;
    private String[] packageNames;
    private List kindOptions;

    private List presentations;

    private List selectedPresentations;
    private List selectedKinds;
    private List selectedPackages;

    public static Class booleanClass;
    public static Class objectClass;

    public ListPanelBase(List presentations) {

        // Indexed by row and sized to the presentation count, because createRowData stores each
        // row's starting package name here for the kind listener to restore.
        packageNames = new String[presentations.size()];
        // Field initializers run before the constructor body, so the headers are resolved here.
        // This order fixes model columns 0 to 4, which createRowData fills by position.
        columnNames = new String[]{selectHeader, parentHeader, nameHeader, kindHeader, packageHeader};
        this.presentations = presentations;

        setLayout(new BorderLayout());
        // initTable must run before the scroll pane is built, since the pane wraps the table it
        // creates.
        initTable();
        scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);

    }

    public void initTable() {
        // Kind options must be loaded first, because createRowData puts the first option into each
        // kind cell and installKindEditor fills the combo box from the same list.
        loadKindOptions();
        Object[][] rowData = createRowData(columnNames.length);
        tableModel = new DefaultTableModel(rowData, columnNames) {

            @Override
			public boolean isCellEditable(int row, int column) {
                // Model column indexes are looked up by header text each call, so only the select
                // and kind columns stay editable even if the user drags columns into a new order.
                int selectCol = findColumn(selectHeader);
                int kindCol = findColumn(kindHeader);
                if (column != selectCol && column != kindCol) {
                    return false;
                }
                return true;
            }

            @Override
			public Class getColumnClass(int columnIndex) {
                // Only the select column reports Boolean, which lets JTable treat it as a boolean
                // cell, and every other column reports Object. Both classes are cached in static
                // fields on first use.
                if (columnIndex == findColumn(selectHeader)) {
                    return booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean"))
                        : booleanClass;
                } else {
                    return objectClass == null ? (objectClass = loadClass("java.lang.Object"))
                        : objectClass;
                }

            }

        };
        table = new JTable(tableModel);
        // 行の高さ設定
        table.setRowHeight(18);

        // マウスリスナーのインストール
        installMouseListener();

        // 種別列に対するエディタのインストール
        installKindEditor();

        // 列幅の設定
        setColumnWidths();
        // セルレンダラの設定
        setCellRenderers();

    }

    private void installKindEditor() {
        kindChooser = new ModelComboBox();
        for (int i = 0; i < kindOptions.size(); i++) {
            kindChooser.addItem(kindOptions.get(i));
        }
        ComboBoxCellEditor editor = new ComboBoxCellEditor(kindChooser);
        // One shared combo box edits every kind cell, so the listener below gets its row from the
        // table's current editing row rather than from the event.
        table.getColumn(kindHeader).setCellEditor(editor);
        //kindChooser には選択時にパッケージ操作を行わせたいので、リスナーとしてインストールする
        kindChooser.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
            String selected = (String)e.getItem();
            int col = IconLoader.findColumnIndex(table, packageHeader);
            int row = table.getEditingRow();
            // Item events fired while no cell is being edited are ignored, because there is no row
            // to update.
            if(row == -1){
                //セル編集していない時は抜ける
                return;
            }
            // A kind change fires DESELECTED for the old item and then SELECTED for the new one.
            // On DESELECTED of a non-state-like kind, the package cell is saved into packageNames.
            // On SELECTED, a state-like kind blanks the cell, and any other kind writes back the
            // saved name. Example: row 2 holds package P and switches from a class-like kind to
            // State. The deselect saves P and the State select writes an empty string. Switching
            // back restores P, since deselecting State saves nothing.
            if(e.getStateChange() == ItemEvent.SELECTED){
                //Stateなどの場合は、パッケージを強制的にクリアさせる。
                if(isStateLikeKind(selected)){
                    table.setValueAt("", row, col);
                }else{
                    table.setValueAt(packageNames[row], row, col);
                }
            }else if(!isStateLikeKind(selected)){
                packageNames[row] = (String)table.getValueAt(row, col);
            }
        }
        });

    }

    /**
     * Compares without regard to case against the localized labels of four kinds, read from
     * resources on every call. A missing key is compared as its own key text.
     */
    private boolean isStateLikeKind(String kind){
        return kind.equalsIgnoreCase(getResourceString("ui.mindmap_topic_uml_convert.activity.label")) ||
               kind.equalsIgnoreCase(getResourceString("ui.mindmap_topic_uml_convert.state.label")) ||
               kind.equalsIgnoreCase(getResourceString("ui.mindmap_topic_uml_convert.object.label")) ||
               kind.equalsIgnoreCase(getResourceString("ui.mindmap_topic_uml_convert.note.label"));
    }

    private void loadKindOptions() {
        /**
         * ダイアグラムに応じて種別のオプションをロードする。
         */
        UDiagram d = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
        String diagramType = d.getDiagramType();
        if (diagramType.equals("Class Diagram")) {
            // アクティビティクラス図かどうかでオプションを変える
            if (AtlieTags.isActivityClassDiagram(
                AppContext.sessionManager.getActiveDiagramEditor().getDiagram2())) {
                kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.activity_class");
            } else {
                kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.class");
            }
        } else if (diagramType.equals("UseCase Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.usecase");
        } else if (diagramType.equals("Activity Diagram")) {
            /**
             * アクティビティ図の場合、フローチャートオプションであるかどうか判定して
             * 種別のオプションをロードする。
             */
            boolean isFlowChart = ActivityDiagramUtil.isFlowChart(
                AppContext.sessionManager.getActiveDiagramEditor().getDiagram2());
            if (isFlowChart) {
                kindOptions = splitKindList(
                    "ui.mindmap_topic_uml_convert.kind.flowchart");
            } else {
                kindOptions = splitKindList(
                    "ui.mindmap_topic_uml_convert.kind.activity");
            }
        } else if (diagramType.equals("StateChart Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.statechart");
        } else if (diagramType.equals("Sequence Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.sequence");
        } else if (diagramType.equals("Collaboration Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.collabo");
        } else if (diagramType.equals("Component Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.component");
        } else if (diagramType.equals("Deployment Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.deployment");
        } else if (diagramType.equals("CompositeStructure Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.composite_structure");
        } else if (diagramType.equals("ER Diagram")) {
            kindOptions = splitKindList("ui.mindmap_topic_uml_convert.kind.er");
        }
    }

    private void setColumnWidths() {
        // These are preferred widths only, so the table's resize mode may still stretch or shrink
        // the columns.
        table.getColumn(selectHeader).setPreferredWidth(70);
        table.getColumn(parentHeader).setPreferredWidth(200);
        table.getColumn(nameHeader).setPreferredWidth(200);
        table.getColumn(kindHeader).setPreferredWidth(150);
        table.getColumn(packageHeader).setPreferredWidth(200);
    }

    private void setCellRenderers() {
        // Only the select column gets a custom renderer, and the other columns keep the JTable
        // defaults.
        table.getColumn(selectHeader).setCellRenderer(new CheckBoxCellRenderer());
    }

    private Object[][] createRowData(int cols) {
        /**
         * 行オブジェクトを作成
         */
        String ownerPackage = currentPackageName();
        Object[][] rowData = null;
        if (presentations != null) {
            // Cells are filled by position, so the order of the assignments below must match the
            // header order in columnNames.
            rowData = new Object[presentations.size()][cols];

            for (int i = 0; i < presentations.size(); i++) {
                IMMTopicPresentation pre =
                    (IMMTopicPresentation) presentations.get(i);
                int j = 0;
                // 選択状態
                rowData[i][j++] = Boolean.TRUE;
                // 親ファミリ
                rowData[i][j++] = topicPath(pre);
                // トピック名
                rowData[i][j++] = pre.getText();
                // 種別
                rowData[i][j++] = kindOptions.get(0);
                /**
                 * パッケージ
                 * 初期は現在のパッケージ名を設定
                 */
                rowData[i][j++] = ownerPackage;
                // Saved as the value the kind listener restores when a row leaves a state-like
                // kind.
                packageNames[i] = ownerPackage;
            }
        } else {
            rowData = new Object[0][cols];
        }
        return rowData;
    }

    private String currentPackageName() {

        /**
         * 現在のパッケージの完全パス名を取得
         */
        UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
        String diagramType = diagram.getDiagramType();
        // Activity, statechart, sequence and collaboration diagrams get an empty package name.
        // Because the package cell is then empty, double-clicking it opens no chooser for these
        // rows.
        if (diagramType.equalsIgnoreCase("Activity Diagram")
            || diagramType.equalsIgnoreCase("StateChart Diagram")
            || diagramType.equalsIgnoreCase("Sequence Diagram")
            || diagramType.equalsIgnoreCase("Collaboration Diagram")) {
            return "";
        } else {
            UPackage owningPackage =
                ElementUtil.findOwningPackage(
                    AppContext.recentHistory.getCurrentProject().doc.getRoot(), diagram);

            SimplePackage pack = (SimplePackage) SimpleUmlUtil.getSimpleUml(
                owningPackage);
            // For a default-schema package, the full name of its enclosing namespace is used
            // instead of the package's own name.
            if (pack.isDefaultSchema()) {
                return owningPackage.getNamespace().getFullName();
            } else {
                return owningPackage.getFullName();
            }
        }
    }

    private String topicPath(IMMTopicPresentation p) {
        /**
         * トピックの親ファミリを取得。
         */
        if (p.isRoot()) {
            return "";
        }
        // Walks up from the parent toward the root, putting "::" plus each non-root ancestor's
        // text at the front, then prefixes the root's label. Example: topic C under B under root A
        // gives A's label followed by "::B". A direct child of the root gives just the root's
        // label, and the root itself gives an empty string.
        StringBuffer buffer = new StringBuffer();
        IMMTopicPresentation parent;
        for (parent = p.getParent();
             !parent.isRoot();
             parent = parent.getParent()) {
            buffer.insert(0, "::" + parent.getText());
        }
        buffer.insert(0, parent.getLabel());
        return buffer.toString();
    }


    public void collectSelection() {

        /**
         * 行毎に選択状態表のデータ収集
         */
        int selectColumn = IconLoader.findColumnIndex(table, selectHeader);
        int kindColumn = IconLoader.findColumnIndex(table, kindHeader);
        int packColumn = IconLoader.findColumnIndex(table, packageHeader);
        selectedPresentations = new ArrayList();
        selectedKinds = new ArrayList();
        selectedPackages = new ArrayList();
        // Row i maps back to presentations.get(i), because rows were built in list order and this
        // code installs no row sorter. The three lists stay parallel, so entry k in each describes
        // the same checked row. Each call replaces the lists, so they reflect the table as it is
        // at the time of the call.
        for (int i = 0; i < table.getRowCount(); i++) {
            boolean selected =
                ((Boolean) table.getValueAt(i, selectColumn)).booleanValue();
            if (selected) {
                selectedPresentations.add(presentations.get(i));
                selectedKinds.add(table.getValueAt(i, kindColumn));
                selectedPackages.add(table.getValueAt(i, packColumn));
            }
        }
    }

    public List getSelectedPresentations() {
        return selectedPresentations;
    }

    public List getSelectedKinds() {
        return selectedKinds;
    }

    public List getSelectedPackages() {
        return selectedPackages;
    }

    private static List splitKindList(String kindOptionResourceKey) {
        /**
         * kindOptionResourceKey に指定されたリソースキー名を、カンマで分割し、
         * 種類名の List を作成
         */
        List kinds = new ArrayList();

        String resourceString = getResourceString(kindOptionResourceKey);
        // The resource value is a comma-separated list of keys. Each key gets ".label" appended
        // and is resolved again, so the result holds display labels in resource order.
        String[] keys = resourceString == null ? null
                                               : ColorParser.splitTokens(resourceString, ",");
        for (int i = 0; i < keys.length; i++) {
            kinds.add(getResourceString(keys[i] + ".label"));
        }
        return kinds;
    }

    public static String getResourceString(String key) {
        // A missing resource gives back the key itself instead of an exception, so labels and kind
        // comparisons fall back to the raw key text.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException mre) {
            return key;
        }
    }

    public void installMouseListener() {
        table.addMouseListener(new MouseAdapter() {

            @Override
			public void mouseClicked(MouseEvent e) {
                // Only double-clicks count, and only those in the package column open the chooser.
                if (e.getClickCount() >= 2) {
                    int pkCol = IconLoader.findColumnIndex(table, packageHeader);
                    int col = table.columnAtPoint(e.getPoint());
                    int row = table.rowAtPoint(e.getPoint());
                    if (col == pkCol) {
                        // パッケージが空のセルではダイアログを開かない。
                        if (!((String)table.getValueAt(row, col)).equals("")) {
                            openPackageChooser(col, row);
                        }
                    }
                }
            }

            private void openPackageChooser(int col, int row) {
                // The project pane's wrapper component is cast to JFrame and used as the dialog's
                // owner.
                JFrame frame = (JFrame) ((FrameWrapper)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
                ModelTreeView view = new ModelTreeView();
                PackageTreeModel model
                    = new PackageTreeModel(ModelTreeDialog.createRootNode());
                ModelTreeCellRenderer renderer = new ModelTreeCellRenderer();
                ModelTreeDialog dialog = new ModelTreeDialog(
                    frame, view, model, renderer,
                    getResourceString("ui.package_chooser.dialog.title"));
                dialog.setVisible(true);
                // The selection is read right after setVisible returns. A null selection leaves
                // the cell as it was.
                UModelElement selected = dialog.getSelectedElement();
                if (selected == null) {
                    return;
                }
                // Writes the element's full name. The kind listener saves it into packageNames the
                // next time this row leaves a kind that is not state-like.
                table.setValueAt(selected.getFullName(), row, col);
            }

        });
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so getColumnClass need
     * not declare a checked exception.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // renderer
    class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // The value must be a Boolean as stored by createRowData. One checkbox instance is
            // reused to paint every select cell, so its state is set again on each call.
            setSelected(((Boolean) value).booleanValue());
            setHorizontalAlignment(SwingConstants.CENTER);
            // The background is white whether or not the row is selected, so selected rows show no
            // highlight in this column.
            setBackground(Color.WHITE);
            return this;
        }

    }


}
