package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * クラスの操作の表示を編集するテーブル パネルです。
 * ClassAttributePanel の操作版で、列はチェック、操作名、戻り値の型、可視性です。
 */
public class OperationSelectionPanel extends AbstractHistoryDialog {

	private ClassifierPresentation presentation = null;
	private UClassifier classifier = null;

	/**
	 * テーブルパネルを構築します
	 * @param presentation クラスプレゼンテーション
	 */
	public OperationSelectionPanel(ClassifierPresentation presentation) {
		super();

		this.presentation = presentation;
		// This must be set before initTable, because buildRows reads classifier and returns null
		// rows when it is null.
		classifier = getClassifier(presentation);

		setLayout(new BorderLayout());

		initTable();
		// initTable has just assigned table, and the scroll pane wraps that instance.
		scrollPane = new JScrollPane(table);
		add(scrollPane);
	}

	/**
	 * プレゼンテーションのモデルであるクラスを取得します。
	 * @param presentation クラスプレゼンテーション
	 * @return モデルのクラス。クラスでなければnull
	 */
	public UClassifier getClassifier(ClassifierPresentation presentation) {
		UModelElement owner = presentation.getModel();
		if(!(owner instanceof UClassifier)) {
			return null;
		}
		return (UClassifier)owner;
	}

	/**
	 * テーブルを初期化します。
	 */
	private void initTable() {
		// カラム名の設定
		columnNames = new String[4];
		columnNames[0] = "C";
		columnNames[1] = nameColumn;
		columnNames[2] = ClassAttributePanel.typeHeader;
		columnNames[3] = ClassAttributePanel.visibilityHeader;

		// Rowの作成
		Object[][] rows = buildRows(columnNames.length);
		model = new HistoryTableModel(rows, columnNames);
		table = new JTable(model);

		// テーブルの設定
		table.setShowGrid(true);

		// カラムの設定
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.setColumnMargin(0);

		// Columns are found by their header names, so these lookups must use the same strings as
		// columnNames.
		table.getColumn("C").setMaxWidth(30);
		table.getColumn(nameColumn).setPreferredWidth(350);
		table.getColumn(ClassAttributePanel.typeHeader).setPreferredWidth(70);
		table.getColumn(ClassAttributePanel.visibilityHeader).setMaxWidth(60);

		table.setRowSelectionAllowed(true);

		// The key column is located by the name header rather than assumed to be index 1.
		model.setKeyColumn(findColumn(table, nameColumn));

		JTableHeader header = table.getTableHeader();
		header.addMouseListener(this);
	}

	/**
	 * テーブルのレコードを構築します。
	 *
	 * @param columnCount カラム数
	 * @return レコードを構築した２次元配列
	 */
	private Object[][] buildRows(int columnCount) {
		//操作データの取得
		if(classifier == null) return null;
		List dataArray = classifier.getBehavioralFeatures();
		if(dataArray == null || dataArray.size() == 0) return null;
		Object[][] rowCells = new Object[dataArray.size()][columnCount];

		int i = 0;
		for(Iterator it = dataArray.iterator(); it.hasNext();) {
			// Every behavioral feature is cast to UOperation below, so any other kind of feature
			// throws ClassCastException.
			UFeature object = (UFeature)it.next();

			//表示有無
			rowCells[i][0] = presentation.isFeatureVisible(object);
			//操作名
			rowCells[i][1] = object;
			//戻り値の型
			rowCells[i][2] = ModelTextFormatter.getReturnType((UOperation)object);
			//可視性
			rowCells[i][3] = object.getVisibility();
			i++;
		}
		return rowCells;
	}
}
