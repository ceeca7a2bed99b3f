/*
 * Shows a classifier's structural features in a table, one row each: a visibility flag, the
 * feature itself, its type text and its visibility. The constructor resolves the classifier before
 * it builds the table, because the row builder reads both the classifier and the presentation.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * クラスの属性の表示を編集するテーブル パネルです。
 */
public class ClassAttributePanel extends AbstractHistoryDialog  {
	public static final String typeHeader = localize("projectview.table.header.type.label");
	public static final String visibilityHeader = localize("projectview.table.header.visibility.label");

	private ClassifierPresentation presentation = null;
	/**
	 * Null when the presentation's model is not a UClassifier; buildRows then returns no rows.
	 */
	private UClassifier classifier = null;

	/**
	 * テーブルパネルを構築します
	 * @param presentation クラスプレゼンテーション
	 */
	public ClassAttributePanel(ClassifierPresentation presentation) {
		super();

		this.presentation = presentation;
		classifier = getClassifier(presentation);

		setLayout(new BorderLayout());

		initTable();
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
		// A null model also fails instanceof, so it too yields null.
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
		// Header "C" is also the identifier that getColumn looks up below, so the two must stay
		// equal; this column holds each row's visibility flag.
		columnNames[0] = "C";
		columnNames[1] = nameColumn;
		columnNames[2] = typeHeader;
		columnNames[3] = visibilityHeader;

		// Rowの作成
		Object[][] rows = buildRows(columnNames.length);
		// rows is null when there is no classifier or no features, and it is passed to the model
		// as it is.
		model = new HistoryTableModel(rows, columnNames);
		table = new JTable(model);

		
		// テーブルの設定
		table.setShowGrid(true);

		// カラムの設定
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.setColumnMargin(0);

		TableColumn col;
		col = table.getColumn("C");
		col.setMaxWidth(30);

		table.getColumn(nameColumn).setPreferredWidth(350);
		table.getColumn(typeHeader).setPreferredWidth(70);
		table.getColumn(visibilityHeader).setMaxWidth(60);

		table.setRowSelectionAllowed(true);

		// Marks the name column, index 1 with these headers, as the model's key column, found by
		// its header text.
		model.setKeyColumn(findColumn(table, nameColumn));

		JTableHeader header = table.getTableHeader();
		// Mouse events on the header go to this panel's own listener methods.
		header.addMouseListener(this);
	}

	/**
	 * テーブルのレコードを構築します。
	 *
	 * @param columnCount カラム数
	 * @return レコードを構築した２次元配列
	 */
	private Object[][] buildRows(int columnCount) {
		//属性データの取得
		if(classifier == null) return null;
		List dataArray = classifier.getStructuralFeatures();
		if(dataArray == null || dataArray.size() == 0) return null;
		Object[][] rowCells = new Object[dataArray.size()][columnCount];

		int i = 0;
		for(Iterator it = dataArray.iterator(); it.hasNext();) {
			// Each feature is cast to UAttribute below, so the rows assume every structural
			// feature is an attribute; i follows the list's iterator order.
			UFeature object = (UFeature)it.next();

			//表示有無
			if(!presentation.isFeatureVisible(object))
				rowCells[i][0] = false;
			else
				rowCells[i][0] = true;

			//属性の表示文字列を取得
			String[] attrStrArray =
				ModelTextFormatter.describeProperty((UAttribute)object);

			//属性名
			rowCells[i][1] = object;
			//属性型
			rowCells[i][2] = attrStrArray[2];
			//可視性
			rowCells[i][3] = object.getVisibility();
			i++;
		}
		return rowCells;
	}
}
