package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

/**
 * A command to create a dbattribute from the project view.
 */
public class CreateERAttributeFromPrjCommand extends CreateERAttributeCommand {
    /**
     * Create a new Entity's attribute.
     * @param es EntityStore
     * @param element the entity that owns the new attribute
     * @return UFeature
     */
    public UFeature createFeature(EntityStore es, UClassifier element) {
        // Marking the command transactional makes the alias follow the view setting rather than
        // the active editor. Foreign keys are not propagated on this path.
        setTransactional(true);
        // With no previous sibling, the attribute is created on the entity directly.
        return createAttribute(es, (EREntity) element, primaryKey, null);
    }

    /**
     * select the classifier which will own the new attribute.
     * @return the classifier
     */
    public UClassifier selectClassifier() {
        return getCurrentClassifier();
    }
}
