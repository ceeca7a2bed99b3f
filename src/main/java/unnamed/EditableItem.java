package unnamed;

import java.util.List;

/**
 * The search view's selection handler (see CanvasAdapter): the found items, the selected one, the
 * find text (name), the replace text (label) and the case-sensitive flag (editable), as
 * ReplaceNameCommand reads them.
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
