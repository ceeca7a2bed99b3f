package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.tree.TreeNode;

/** 
 * 動的な構造表示用のツリーデータ保有オブジェクトです。 
 */
public class StructureTreeTableDynamicModel extends StructureTreeModel {

    private String[] columnNames;

    /**
     * オブジェクトを構築します。 
     * 
     * @param rootData ルートノード
     * @param columnNames カラム名
     * @param columnTooltips カラムツールチップ
     * @param columnEditors カラムのエディタ名 エディタの記述が無い場合、編集不可
     * @param columnClasses カラムの編集クラス
     */
    public StructureTreeTableDynamicModel(
            TreeNode rootData, String[] columnNames, String[] columnTooltips, String[] columnEditors, Class[] columnClasses) {
        super(rootData);
        this.columnNames = columnNames;
        this.columnTooltips = columnTooltips;
        this.columnEditors = columnEditors;
        this.columnClasses = columnClasses;
    }

    /** 
     * テーブルの列のツールチップテキストを保持します。 
     */
    private String[] columnTooltips;

    /** 
     * テーブルの各列のエディタを保持します。 エディタが null の列は編集不可です。 
     */
    private String[] columnEditors;
    
    /** 
     * テーブルの各列の編集クラスを保持します。
     */
    private Class[] columnClasses;

    /** 
     * 子ノードの数を返します。 
     * @param parent 親ノード 
     * @return 子ノードの数 
     */
    public int getChildCount(Object parent) {
        // Every node handed to this model must be a TreeNode, or these casts throw
        // ClassCastException.
        return ((TreeNode) parent).getChildCount();
    }

    /** 
     * 指定したノードの<code>index</code>番目の子を返します。 
     * @param parent 親となるノード
     * @param index 子ノードのインデックス 
     * @return 指定したノードの<code>index</code>番目の子 
     */
    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }
    
    /** 
     * このメソッドは <code>node</code>がツリーの葉であるかを決定します。 
     * @param node ノード
     * @return <code>node</code>がツリーの葉の場合、<code>true</code> 
     */
    public boolean isLeaf(Object node) {
        return ((TreeNode) node).isLeaf();
    }
    
    /** 
     * テーブルの列数を返します。 
     * @return テーブルの列数
     */
    public int getColumnCount() {
        // The column count comes from columnNames alone, so columnNames must not be null.
        return this.columnNames.length;
    }

    /** 
     * テーブルの<code>column</code>番目の列の名前を返します。 
     * 
     * @param column 列のインデックス
     * 
     * @return テーブルの<code>column</code>番目の列の名前 
     */
    public String getColumnName(int column) {
        // The range check uses columnClasses, so columnNames needs at least as many entries as
        // columnClasses. Null is returned when columnClasses is null or the column is out of its
        // range.
        if (columnClasses == null || column < 0 || column >= columnClasses.length) {
            return null;
        }
        return this.columnNames[column];
    }

    /** 
     * テーブルの<code>column</code>番目の列のクラスを返します。 
     * @param column 列のインデックス 
     * @return テーブルの <code>column</code>番目の列のクラス 
     */
    public Class getColumnClass(int column) {
        if (columnClasses == null || column < 0 || column >= columnClasses.length) {
            return null;
        }
        return this.columnClasses[column];
    }

    /**
     * 指定したノードがテーブルセルを編集可能かを返します。<br>
     * 
     * @param node ノード
     * @param column 列のインデックス 
     * @return 指定した列にエディタがあればtrue 
     */
    public boolean isCellEditable(Object node, int column) {
        // エディタ指定あるものだけ編集可
        return columnEditors != null && columnEditors[column] != null;
    }
    
    /** 
     * 指定したノードから rootまでのパスの <code>TreeNode</code>の配列を返します。 
     * 
     * @param aNode TreeModel で識別されるノード 
     * @return rootまでのパスの <code>TreeNode</code>の配列
     */
    public TreeNode[] getPathToRoot(TreeNode aNode) {
        return getPathToRoot(aNode, 0);
    }

    /** 
     * {@link #getPathToRoot(TreeNode)} が使用する再帰補助メソッドです。 
     * 
     * @param aNode TreeModel で識別されるノード 
     * @param depth 初期に渡される場合 0 
     * @return rootまでのパスの <code>TreeNode</code>の配列 
     */
    public TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        // The array is built on the way back up. depth counts the nodes from aNode upward. The
        // array is sized once the root or a null parent is reached. Each node is then written at
        // length - depth. For example, with root, then A, then B: B gets depth 1, A gets 2 and
        // root gets 3. The array has length 3, with root at 0, A at 1 and B at 2.
        TreeNode[] retNodes = null;
        // これ以上追加がなければ配列を作る
        if (aNode == null) {
            // A null node at depth 0 means no node was given, so null is returned rather than an
            // empty array.
            if (depth == 0)
                return null;
            else
                retNodes = new TreeNode[depth];
        }
        else {
            depth++;
            // A chain that never meets this.root still gets an array, which starts at its topmost
            // ancestor.
            if (aNode == this.root)
                retNodes = new TreeNode[depth];
            else
                retNodes = getPathToRoot(aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }
}
