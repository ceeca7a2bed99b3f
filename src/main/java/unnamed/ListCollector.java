/*
 * A compare item labelled with sameIdDiagramLabel. collectSurvivors joins the survivors gathered
 * for the active object (flag true) with those for the inactive object (flag false), in that
 * order. getPlaceholder returns the raw left or right object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListCollector extends CompareItem {

    public ListCollector(Object left, Object right, boolean selected) {
        super(left, right, selected);
        this.label = sameIdDiagramLabel;
    }

    /**
     * Only delegates to the superclass.
     */
    public List getSurvivors(List list) {
        return super.getSurvivors(list);
    }

    public List collectSurvivors(List list) {
        List result = new ArrayList();
        result.addAll(collectSurviveTogether(getActiveObject(), true, list));
        result.addAll(collectSurviveTogether(getInactiveObject(), false, list));

        return result;
    }

    public Object getPlaceholder(boolean left) {
        return left ? this.leftObject : this.rightObject;
    }
}
