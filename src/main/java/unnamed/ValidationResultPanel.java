/*
 * Panel that runs a model validation when its button is pressed and shows the results in a
 * read-only table with element, parent path and description columns. The validator class is named
 * by a resource key, created by reflection on first use, then reset and rerun on each press.
 * Selecting a row shows its element in the model through the session manager. A header click sorts
 * by that column, and a popup click selects the row under the pointer and opens a context menu for
 * its element.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ModelingValidation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * モデル検証結果を表示する パネルです。<br>
 * 
 */
public class ValidationResultPanel extends JPanel 
    implements ActionListener, MouseListener, ListSelectionListener {
    /**
     * validate ボタン。
     */
    public JButton validateButton = null;

    /**
     * 結果テーブルモデル。
     */
    public HistoryTableModel tableModel = null;

    /**
     * 結果テーブル。
     */
    public JTable table = null;

    /**
     * 実行結果データ。
     */
    public List results = new ArrayList();

    /**
     * ポップアップメニュー生成クラス。
     */
    private ContextMenuFactory menuFactory;

    /**
     * ResourceManagerインスタンス。
     */
    private static ConfigProperties messages;

    /**
     * メニューアイテム生成ファクトリークラス。
     */
    private ResourceUiFactory menuItemFactory;

    /**
     * コンストラクタです。<br>
     *
     */    
    public ValidationResultPanel() {
        super();
        // リソースバンドルの設定。
        menuFactory = new ContextMenuFactory();
        // messages is static, so it is loaded once and shared; if ResourceManager gives null,
        // construction fails with a RuntimeException.
        if (messages == null) {
            messages = ResourceManager.getInstance();
            if (messages == null) {
                throw new RuntimeException(
                    "resource not found for store validation panel");
            }
        }
        menuItemFactory = new ResourceUiFactory(messages);

        initComponents();                
    }

    /**
     * コンポーネント生成／初期化。<br>
     */
    public void initComponents() {
        // パネル生成。
        setLayout(new BorderLayout());

        // 結果テーブル生成。
        tableModel = new HistoryTableModel(3) {
            // Every cell is read-only, so clicks never start editing.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // Columns are added in element, parent, description order. Later code finds them by their
        // translated header text, not by position.
        tableModel.addColumn(translate("projectview.table.header.element.label"));
        tableModel.addColumn(translate("projectview.table.header.parent.label"));
        tableModel.addColumn(translate("projectview.table.header.description.label"));

        table = IconLoader.createToolTipTable();
        table.setModel(tableModel);
        table.setDragEnabled(false);
        table.setRowHeight(22);
        // At most one result row is selected.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each selection change, including the one runValidation makes on row 0, calls
        // valueChanged and so shows that element.
        table.getSelectionModel().addListSelectionListener(this);
        JScrollPane scroll = new JScrollPane(table);

        // マウスリスナー／アクションリスナー登録。
        table.getTableHeader().addMouseListener(this);
        // One handler serves header clicks, which sort, and table clicks, which open the popup;
        // mouseClicked tells them apart by event source.
        table.addMouseListener(this);

        // パネルにパーツを追加。
        add("North", createButtonBar());
        add("Center", scroll);
    }

    /**
     * Builds the top bar with the validate button, whose action events this panel handles.
     */
    private JPanel createButtonBar() {
        JPanel buttons = new JPanel();
        ColumnLayout col1 = new ColumnLayout();
        buttons.setLayout(col1);
        validateButton=new JButton(translate("projectview.view.button.validation.label"));
        validateButton.addActionListener(this);
        JLabel dummy = new JLabel(" ");
        col1.addComponent(dummy, 2, false);
        buttons.add(dummy);
        col1.addComponent(validateButton, 1, true);
        buttons.add(validateButton);
        col1.addComponent(dummy, 3, true);
        buttons.add(dummy);
        return buttons;
    }
    
    /**
     * MouseListener override.<br>
     * マウスクリックイベントです。<br>
     * 
     * @param ev マウスイベント。
     */
    public void mouseClicked(MouseEvent ev) {
        // Clicks counted above one are ignored, both on the header and in the table.
        if (ev.getClickCount() > 1) {
            return;
        }
        Object source = ev.getSource();
        if (source instanceof JTableHeader) {
            final int selectedIndex =
                ((JTableHeader) source).columnAtPoint(ev.getPoint());
            // Sorting needs a column under the pointer (columnAtPoint gives -1 outside every
            // column) and at least one row.
            if (((ev.getClickCount() != 1) || (selectedIndex == -1))
                || (tableModel.getDataVector().isEmpty())) {
                return;
            }
            tableModel.sortByColumn(selectedIndex);

        } else if (MouseButtonUtil.isPopupClick(ev)
            && (!MouseButtonUtil.isMiddleButtonEvent(ev))) {
            // The row under the pointer is selected first, so the popup and valueChanged both work
            // on that row's element.
            selectRowAt(ev.getPoint().y);
            showPopup(ev);
        }
    }

    private void selectRowAt(int y) {
        final int row = rowAt(y);
        // Points below the last row leave the current selection as it is. For example, with
        // 22-pixel rows, y = 50 gives row 2, which is used only if the table has at least three
        // rows.
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        table.setRowSelectionInterval(row, row);
    }

    /**
     * MouseListener override.<br>
     * マウスリリースイベントです。<br>
     * （処理なし）<br>
     * 
     * @param ev マウスイベント。
     */
    public void mouseReleased(MouseEvent ev) {
    // 処理なし
    }

    /**
     * MouseListener override.<br>
     * マウスプレスイベントです。<br>
     * （処理なし）<br>
     * 
     * @param ev マウスイベント。
     */
    public void mousePressed(MouseEvent ev) {
    // 処理なし
    }

    
    private int rowAt(int y) {
        // Integer division by the row height: with 22 pixels, y = 21 gives row 0 and y = 22 gives
        // row 1. y comes from a table click, because header clicks take the sort branch.
        return y / this.table.getRowHeight();
    }

    /**
     * ポップアップメニューを表示します。
     */
    private void showPopup(MouseEvent ev) {
        // Null when no row is selected, and the menu factory then receives null.
        Object selected = selectedElement();

        this.menuFactory.buildPopupMenu(selected).show(ev.getComponent(), ev.getX(), ev.getY());
    }

    /**
     * MouseListener override.<br>
     * マウスエンターイベントです。<br>
     * （処理なし）<br>
     * 
     * @param ev マウスイベント。
     */
    public void mouseEntered(MouseEvent ev) {
    // 処理なし
    }

    /**
     * MouseListener override.<br>
     * マウスエクゾットイベントです。<br>
     * （処理なし）<br>
     * 
     * @param ev マウスイベント。
     */
    public void mouseExited(MouseEvent ev) {
    // 処理なし
    }

    /**
     * ActionListener override.<br>
     * アクションリスナー。<br>
     * 
     * @param ev 
     * アクションイベント。
     */
    public void actionPerformed(ActionEvent ev) {
    	// Only the validate button is handled.
    	if (ev.getSource().equals(validateButton)){
    		runValidation();
    	}
    }

    /**
     * 検証結果リスト上の選択変更イベント。<br>
     * 選択された要素をモデル上で選択します。<br>
     * 
     * @param e 選択変更イベント。
     */
    public void valueChanged(ListSelectionEvent e) {
        // A UUninterpreted result is replaced by what getDefinitionInv returns, and only a
        // UModelElement is shown; a null selection shows nothing.
        Object obj = selectedElement();
        if (obj instanceof UUninterpreted) {
            obj = ((UUninterpreted) obj).getDefinitionInv();
        }
        if (obj instanceof UModelElement) {
            AppContext.sessionManager.showElement((UModelElement) obj);
        }    	
    }    
    
    /**
     * 選択されている要素を返します。<br>
     * 
     * @return 選択要素。
     */
    public Object selectedElement() {
        /* 選択された行 */
        int selectedRow = this.table.getSelectedRow();
        // -1 means no row is selected, as right after clearSelection at the start of a validation
        // run.
        if (selectedRow == -1) {
            return null;
        }

        /* 選択された行の要素 */
        return table.getValueAt(
            selectedRow,
            IconLoader.findColumnIndex(table, translate("projectview.table.header.element.label")));
    }

    /**
     * 列名から列インデックスを返します。<br>
     * 列が存在しない場合は-1を返します。<br>
     * 
     * @param table テーブル。
     * @param columnName 列名。
     * @return  -1:列が存在しない。 > -1:列あり。
     */
    public static int findColumn(JTable table, String columnName) {
        // Returns the first column, in view order, whose header name equals columnName exactly.
        int index = -1;
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals(columnName)) {
                index = i;
                break;
            }
        }
        return index;
    } 

    /**
     * i18n なIDメッセージからラベル文字列を取得します。<br>
     * 
     * @param id IDメッセージ。
     * @return ラベル文字列。
     */
    private static String translate(String id) {
        // Looked up on each call. Headers and lookups must translate the same way because columns
        // are found by this text.
        return ResourceManager.getInstance().getString(id);
    }    
    
    /**
     * モデル検証を実行します。
     */
    private void runValidation() {
        // 選択解除。
        table.clearSelection();

        // 検証実行。
        createValidation();
        // If the validator class could not be created, validation stays null and the run ends
        // here, after the selection was already cleared.
        if (validation == null){
            return;
        }
        // The same validator object is reused across runs and reset before each one.
        validation.reset();
        
        // 検証結果取得。
        results = validation.getResults();
        // Sets the row count to the number of results before each row's three cells are filled.
        tableModel.setNumRows(results.size());

        // 検証結果をテーブルに設定します。
        for (int k = 0; k < results.size(); k++) {
            // Each result is an Object[] of {element, description}; the parent column is the
            // namespace path of the element.
            Object[] record = (Object[]) results.get(k);
    		UModelElement element = (UModelElement) record[0];
            String description = (String) record[1];
            table.setValueAt(element, k, IconLoader.findColumnIndex(table, translate("projectview.table.header.element.label")));
            table.setValueAt(description, k, IconLoader.findColumnIndex(table, translate("projectview.table.header.description.label")));
            table.setValueAt(PropertyPanel.getNamespacePath(element), k, IconLoader.findColumnIndex(table, translate("projectview.table.header.parent.label")));
        }
        

        // With results, the element column becomes the model's key column, row 0 is selected,
        // which fires valueChanged and shows its element, and the table scrolls to its first cell.
        if (!results.isEmpty()) {
            tableModel.setKeyColumn(ValidationResultPanel.findColumn(table, translate("projectview.table.header.element.label")));
            table.setRowSelectionInterval(0, 0);
            table.scrollRectToVisible(table.getCellRect(0, 0, false));
        }
    }

	/**
	 * Created lazily by createValidation and kept for later runs.
	 */
	private ModelingValidation validation;

	private void createValidation() {
		
		// After one successful creation this returns at once; after a failure, the next run tries
		// again.
		if (validation != null) {
			return;
		}
		
		try {
			// The class name comes from the projectview.view.validation.action resource. Any
			// exception, including an unknown name, a missing no-argument constructor or a class
			// that is not a ModelingValidation, leaves validation null.
			validation = (ModelingValidation) Class.forName(
					messages.getString("projectview.view.validation.action")).newInstance();
		} catch (Exception e) {
			// 生成できない場合は検証を行わない
		}
	}
}
