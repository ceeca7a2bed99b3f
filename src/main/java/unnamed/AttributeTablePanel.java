/*
 * Builds a single-selection table of the attributes of the elements pending in JavaSourceParser.
 * Only instance-scoped attributes are kept whose type is set, is not a UPrimitive, and does not
 * sit in a namespace named lang inside one named java. The constructor calls initTable, which
 * calls buildRows, which calls collectAttributes; collectAttributes clears attributesFound when
 * nothing passes the filter. Each row holds a Boolean.TRUE flag, the attribute, its type and its
 * parent name. The model sorts on the name column, and header mouse events come back to this
 * panel.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * List view of attributes.
 */
public class AttributeTablePanel extends AbstractHistoryDialog {

  /** 型 */
  public static final String typeHeader = localize("projectview.table.header.attribute_type.label");
  /** 親要素 */
  public static final String parentHeader = localize("projectview.table.header.attribute_parent.label");

  /**
   * Starts true and is only ever set to false, by collectAttributes, so it means something only
   * once the constructor has built the table.
   */
  private boolean attributesFound = true;

  /**
   * コンストラクタ。
   */
  public AttributeTablePanel() {
    super(false);
    setLayout(new BorderLayout());
    // Must run before the scroll pane is made, because initTable is what assigns the table it
    // wraps.
    initTable();
    scrollPane = new JScrollPane(table);
    add("Center", scrollPane);

  }

  public boolean hasAttributes() {
    return attributesFound;
  }

  /**
   * テーブルを生成する。
   */
  private void initTable() {
    // The order of these headers must match the order in which buildRows fills each row: flag,
    // attribute, type, parent name.
    columnNames = new String[4];
    columnNames[0] = "C";
    columnNames[1] = nameColumn;
    columnNames[2] = typeHeader;
    columnNames[3] = parentHeader;

    // Null when no attribute passes the filter; that null goes straight into the table model.
    Object[][] rowData = buildRows(columnNames.length);

    // テーブル
    model = new HistoryTableModel(rowData, columnNames);
    table = new JTable(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setShowGrid(true);
    table.getColumnModel().setColumnMargin(0);
    // JTable finds each column by its identifier, which here is the header text taken from
    // columnNames.
    table.getColumn("C").setMaxWidth(30);
    table.getColumn(nameColumn).setPreferredWidth(160);
    table.getColumn(typeHeader).setPreferredWidth(160);
    table.getColumn(parentHeader).setPreferredWidth(360);
    table.setRowSelectionAllowed(true);
    // ソートの設定
    model.setKeyColumn(findColumn(table, nameColumn));
    table.getTableHeader().addMouseListener(this);

  }

  /**
   * 行データを作成する。
   * @param columns 列数
   * @return 行データ
   */
  private Object[][] buildRows(int columns) {
    List collection = collectAttributes();
    if (collection == null || collection.size() == 0) {
      return null;
    }

    // One row per collected attribute and one slot per column; three attributes and four columns
    // give a 3 by 4 array.
    Object[][] rowData = new Object[collection.size()][columns];
    Iterator attrIt;

    UAttribute attr;
    int row;
    row = 0;
    for (attrIt = collection.iterator(); attrIt.hasNext();) {
      int col = 0;
      attr = (UAttribute) attrIt.next();

      // col++ steps through the columns in header order; the last write leaves col alone because
      // it fills the final column.
      rowData[row][col++] = Boolean.TRUE;
      rowData[row][col++] = attr;
      rowData[row][col++] = attr.getType();
      rowData[row][col] = attr.getParentName();

      row++;
    }

    return rowData;
  }

  /** テーブルに表示する属性を集める。
   * 次のものは除く。
   * ・クラススコープのもの
   * ・型が未設定、またはプリミティブ型のもの
   * ・java.lang の型のもの
   * @return 属性のリスト
   */
  private List collectAttributes() {
    List results = new ArrayList();
    // Walks the pending elements by index; elements that are not UClassifier add nothing.
    int sz = JavaSourceParser.getPendingCount();

    for (int i = 0; i < sz; ++i) {
      UModelElement element = JavaSourceParser.getPendingElement(i);
      if (element instanceof UClassifier) {
        UClassifier classifier = (UClassifier) element;
        // Every structural feature is cast to UAttribute, so a classifier's features are expected
        // to be attributes.
        Object[] attrArray = classifier.getStructuralFeatures().toArray();
        for (int k = 0; k < attrArray.length; k++) {
          UAttribute attr = (UAttribute) attrArray[k];
          // Classifier-scoped attributes are left out.
          if (isClassifierScoped(attr)) {
            continue;
          }
          UClassifier type = attr.getType();
          // Attributes with no type, or with a primitive type, are left out.
          if (type == null || type instanceof UPrimitive) {
            continue;
          }
          if (isJavaLangType(type)) {
            continue;
          }
          results.add(attr);
        }
      }
    }

    // An empty result clears the flag read by hasAttributes; a non-empty result leaves it as it
    // was.
    if (results.size() == 0) {
      attributesFound = false;
    }

    return results;
  }

  private boolean isClassifierScoped(UAttribute attribute) {
    return attribute.getOwnerScope() == UScopeKind.CLASSIFIER;
  }

  /**
   * Checks names two namespace levels up: a type in "lang" whose parent is "java" matches, as with
   * java.lang.String, while a type in java.lang.reflect has the namespace "reflect" and does not
   * match.
   */
  private boolean isJavaLangType(UClassifier clf) {
    UModelElement namespace = clf.getNamespace();
    if ((namespace != null) && namespace.getNameString().equals("lang")) {
      UModelElement ns = namespace.getNamespace();
      if (ns != null && ns.getNameString().equals("java")) {
        return true;
      }
    }
    return false;
  }

}
