package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.util.IExObservable;
import JP.co.obnevio.caddies.uml.util.Searchable;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * 検索ビューのパネルです。<br>
 * 検索文字列・置換文字列・大文字小文字の区別を入力し、見つかったモデル要素・プレゼンテーションを
 * 一覧します。ReplaceNameCommand はこれらを CanvasAdapter を通して読みます。<br>
 * 置換ボタンは選択中の結果 (ReplaceName)、すべての結果 (ReplaceName%all) の名前を置換し、
 * 結果の右クリックメニュー (projectview.popupmenu.search_result) はその結果を対象にします。<br>
 */
public class SearchPanel extends JPanel implements ActionListener {

    /**
     * 不正なハイパーリンクを持つ要素を一覧するモード。
     */
    public static final int INVALID_HYPERLINKS = 1;

    /**
     * 名前で検索するモード。
     */
    private static final int NAME = 0;

    /**
     * 検索文字列。
     */
    public JTextField findField = null;

    /**
     * 置換文字列。
     */
    public JTextField replaceField = null;

    /**
     * 大文字小文字を区別するか。
     */
    public JCheckBox caseSensitiveBox = null;

    /**
     * search ボタン。
     */
    public JButton searchButton = null;

    /**
     * 結果テーブルモデル。
     */
    public HistoryTableModel tableModel = null;

    /**
     * 結果テーブル。
     */
    public JTable table = null;

    /**
     * 検索結果データ。
     */
    public List results = new ArrayList();

    /**
     * 現在の検索モード。refresh は同じモードで検索し直します。
     */
    private int mode = NAME;

    /**
     * コンストラクタです。<br>
     */
    public SearchPanel() {
        super();
        initComponents();
    }

    /**
     * コンポーネント生成／初期化。<br>
     */
    public void initComponents() {
        setLayout(new BorderLayout());

        // 結果テーブル生成。
        tableModel = new HistoryTableModel(0) {
            // Results are display-only; no cell can be edited.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableModel.addColumn(translate("projectview.table.header.element.label"));
        tableModel.addColumn(translate("projectview.table.header.parent.label"));

        table = IconLoader.createToolTipTable();
        table.setModel(tableModel);
        table.setDragEnabled(false);
        table.setRowHeight(22);
        // At most one result row is selected.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A right click on a result selects it and shows the commands for it.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                int row = table.rowAtPoint(ev.getPoint());
                if (MouseButtonUtil.isPopupClick(ev) && row != -1) {
                    table.setRowSelectionInterval(row, row);
                    new ResourceUiFactory(ResourceManager.getInstance())
                        .createPopupMenu("projectview.popupmenu.search_result").show(table, ev.getX(), ev.getY());
                }
            }
        });

        add("North", createInputBar());
        add("Center", new JScrollPane(table));
    }

    private JPanel createInputBar() {
        findField = new JTextField();
        // Enter in the find field starts the search, like the button.
        findField.addActionListener(this);
        replaceField = new JTextField();
        caseSensitiveBox = new JCheckBox(translate("projectview.view.search.case_sensitive.label"));
        searchButton = new JButton(translate("projectview.view.button.search.label"));
        searchButton.addActionListener(this);
        JButton replaceButton = new JButton(translate("projectview.view.button.replace.label"));
        replaceButton.addActionListener(new ToolAction("ReplaceName"));
        JButton replaceAllButton = new JButton(translate("projectview.view.button.replace_all.label"));
        replaceAllButton.addActionListener(new ToolAction("ReplaceName%all"));

        JPanel labels = new JPanel(new GridLayout(2, 1));
        labels.add(new JLabel(translate("projectview.view.search.find.label")));
        labels.add(new JLabel(translate("projectview.view.search.replace.label")));
        JPanel fields = new JPanel(new GridLayout(2, 1));
        fields.add(findField);
        fields.add(replaceField);
        JPanel buttons = new JPanel(new GridLayout(2, 2));
        buttons.add(searchButton);
        buttons.add(replaceButton);
        buttons.add(caseSensitiveBox);
        buttons.add(replaceAllButton);

        JPanel bar = new JPanel(new BorderLayout());
        bar.add("West", labels);
        bar.add("Center", fields);
        bar.add("East", buttons);
        return bar;
    }

    /**
     * ActionListener override.<br>
     * search ボタンか検索文字列の Enter で、名前で検索します。<br>
     *
     * @param ev アクションイベント。
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == searchButton || ev.getSource() == findField) {
            mode = NAME;
            runSearch();
        }
    }

    /**
     * 指定されたモードの要素を一覧します。<br>
     *
     * @param searchMode INVALID_HYPERLINKS
     */
    public void highlightInvalidHyperlinks(int searchMode) {
        mode = searchMode;
        runSearch();
    }

    /**
     * 現在のモードで検索し直します。モデルが変わった後に呼ばれます。<br>
     */
    public void refresh() {
        runSearch();
    }

    /**
     * 検索を実行し、結果をテーブルに設定します。<br>
     */
    private void runSearch() {
        table.clearSelection();
        results = collectResults();
        tableModel.setNumRows(results.size());
        int elementColumn = IconLoader.findColumnIndex(table, translate("projectview.table.header.element.label"));
        int parentColumn = IconLoader.findColumnIndex(table, translate("projectview.table.header.parent.label"));
        for (int k = 0; k < results.size(); k++) {
            Searchable found = (Searchable) results.get(k);
            table.setValueAt(found, k, elementColumn);
            // The owner named as the Diagram tab names a diagram's parent: the project for an
            // element the project owns.
            UNamespace owner = found instanceof UModelElement ? ((UModelElement) found).getNamespace() : null;
            table.setValueAt(owner != null ? owner.getFullNameWithoutRoot("::") : found.getParentName(), k, parentColumn);
        }
        if (!results.isEmpty()) {
            tableModel.setKeyColumn(elementColumn);
        }
    }

    /**
     * Walks every element of the current project. Without a project the result is empty. In name
     * mode an empty find text finds nothing.
     */
    private List collectResults() {
        List found = new ArrayList();
        if (AppContext.isProjectClosed()) {
            return found;
        }
        String findText = getTitle();
        if (mode == NAME && findText.equals("")) {
            return found;
        }
        Iterator iterator = AppContext.recentHistory.getCurrentProject().doc.getAllElements().iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof Searchable) || !((Searchable) element).isSearchable()) {
                continue;
            }
            if (mode == INVALID_HYPERLINKS) {
                if (hasInvalidHyperlink(element)) {
                    found.add(element);
                }
            } else if (matches(((Searchable) element).getSearchableNameString(), findText)) {
                found.add(element);
            }
        }
        return found;
    }

    private boolean matches(String name, String findText) {
        if (name == null) {
            return false;
        }
        if (isSelected()) {
            return name.indexOf(findText) >= 0;
        }
        return name.toLowerCase().indexOf(findText.toLowerCase()) >= 0;
    }

    /**
     * Model elements, and presentations without a model, carry hyperlinks. A presentation with a
     * model shows the model's links, so only the model is listed for them.
     */
    private boolean hasInvalidHyperlink(Object element) {
        if (element instanceof UPresentation) {
            if (((UPresentation) element).getModel() != null) {
                return false;
            }
        } else if (!(element instanceof UModelElement)) {
            return false;
        }
        List links = HyperlinkUtil.getHyperlinks((IExObservable) element);
        for (int i = 0; i < links.size(); i++) {
            if (!HyperlinkHandler.isValid((Hyperlink) links.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 選択されている要素を返します。<br>
     *
     * @return 選択要素。選択がなければ null。
     */
    public Object getSelectedObject() {
        int selectedRow = table.getSelectedRow();
        // -1 means no row is selected.
        if (selectedRow == -1) {
            return null;
        }
        return table.getValueAt(selectedRow,
                IconLoader.findColumnIndex(table, translate("projectview.table.header.element.label")));
    }

    /**
     * 選択されているプレゼンテーションを返します。<br>
     *
     * @return 選択要素がプレゼンテーションならそれ、そうでなければ null。
     */
    public Object getPresentation() {
        Object selected = getSelectedObject();
        if (selected instanceof IUPresentation) {
            return selected;
        }
        return null;
    }

    /**
     * 検索結果のすべての要素を返します。<br>
     *
     * @return 検索結果。
     */
    public List getChildren() {
        return new ArrayList(results);
    }

    /**
     * @return 検索文字列。
     */
    public String getTitle() {
        return findField.getText();
    }

    /**
     * @return 置換文字列。
     */
    public String getDescription() {
        return replaceField.getText();
    }

    /**
     * @return 大文字小文字を区別するなら true。
     */
    public boolean isSelected() {
        return caseSensitiveBox.isSelected();
    }

    /**
     * 結果の選択を解除します。<br>
     */
    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * i18n なIDメッセージからラベル文字列を取得します。<br>
     *
     * @param id IDメッセージ。
     * @return ラベル文字列。
     */
    private static String translate(String id) {
        return ResourceManager.getInstance().getString(id);
    }
}
