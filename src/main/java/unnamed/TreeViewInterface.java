package unnamed;

/**
 * A table-like view read by row and column on top of DiagramEditor.
 */
public interface TreeViewInterface extends DiagramEditor{
	
	/*必要としているメソッド */
	public int getRowCount();
	public int getColumnCount();
	public Object getValueAt(int aRow,int aColumn);

}
