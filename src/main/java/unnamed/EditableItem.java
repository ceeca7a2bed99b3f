package unnamed;

import java.util.List;

/**
 * A named, labelled property entry with an owner, a value and sub-items.
 */
public interface EditableItem extends ModelItem {

    public void refresh();

    public Object getOwner();
    public List getItems();
    public Object getValue();
    public String getName(); //プロパティ名を表す
    public String getLabel(); //プロパティのラベルを表す
    public boolean isEditable(); //プロパティ値が編集可能かどうか
    public void reset();
}
