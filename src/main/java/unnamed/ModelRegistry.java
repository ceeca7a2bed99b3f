package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;

import java.util.Iterator;
import java.util.List;

/**
 * Carries an edit of an ER entity's type (Resource, Event, Summary) over to the presentations of
 * the entity. Callers run it inside the transaction of the edit.
 */
public class ModelRegistry {

    /**
     * Shows the stereotype on every entity presentation when the new type is set and hides it when
     * the type is empty.
     *
     * @param entity the edited entity
     * @param type the new entity type, "" for none
     */
    public static void applyEntityOption(EREntity entity, String type) {
        List presentations = entity.getPresentations();
        for (Iterator it = presentations.iterator(); it.hasNext();) {
            Object presentation = it.next();
            if (presentation instanceof IEREntityPresentation) {
                EntityStereotypeHelper.updateStereotypeVisibility(
                        (IEREntityPresentation) presentation, type);
            }
        }
    }
}
