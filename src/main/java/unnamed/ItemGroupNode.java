/*
 * Interface for a labelled, expandable group of ActionMenuItem entries that are read, added,
 * removed and cleared by index.
 */
package unnamed;

public interface ItemGroupNode extends ItemNode {

    public String getText();

    public int getCount();

    public ActionMenuItem getItem(int index);

    public void removeItem(int index);

    public void clear();

    public void addItem(ActionMenuItem item);

    public void setExpanded(boolean expanded);
}
