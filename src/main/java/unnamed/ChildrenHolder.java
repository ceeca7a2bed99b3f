package unnamed;

import java.util.List;

/**
 * Contract for a panel whose rows can be checked and unchecked all at once, and whose checked
 * rows can be read back by name.
 */
public interface ChildrenHolder {

    /**
     * The checked rows are read back by name only, not as objects.
     */
    public List getCheckedNames();

    public void checkAll();

    public void uncheckAll();
}
