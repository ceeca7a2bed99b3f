package unnamed;

/**
 * A table-like view read by row and column on top of Element2.
 */
public interface TreeViewInterface extends Element2{
	
	/*必要としているメソッド */
	public int getRowCount();
	public int getColumnCount();
	public Object getValueAt(int aRow,int aColumn);

}
