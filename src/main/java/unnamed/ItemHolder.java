/*
 * Declares a tree node that returns its child holders as an array.
 */
package unnamed;

public interface ItemHolder {

	/*必要としているメソッド */
	public 
	ItemHolder[] getChildren();

}
