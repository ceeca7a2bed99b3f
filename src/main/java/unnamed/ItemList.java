/*
 * Contract for an indexed collection of ItemGroupNode items whose editability can be switched.
 */
package unnamed;

public interface ItemList extends UseCaseContext {

	int getCount();

	ItemGroupNode getItem(int index);

	void setEditable(boolean editable);
}
