/*
 * A CompareItem labeled as a differing relation. Its placeholder is the left object when
 * modifiable and the right one otherwise, and its survivor logic is inherited unchanged.
 */
package unnamed;

import java.util.List;

public class ObjectLink extends CompareItem {

    public ObjectLink(Object left, Object right, boolean select) {
        super(left, right, select);
        label = differentRelationLabel;
    }

    public List getSurvivors(List itemList) {
        return super.getSurvivors(itemList);
    }

    public Object getPlaceholder(boolean modifiable) {
        return modifiable ? leftObject : rightObject;
    }
}
