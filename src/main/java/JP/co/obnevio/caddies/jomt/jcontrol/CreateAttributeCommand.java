/*
 * Attribute creation command that adds the attribute to the classifier found from the current
 * selection, refusing subsystems and otherwise applying the inherited validity rules.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import unnamed.EntityStore;

public class CreateAttributeCommand extends CreateFeatureCommand {

    public UFeature createFeature(EntityStore doc, UClassifier oldClazz) {
        return createAttribute(doc, oldClazz);
    }

    public UClassifier selectClassifier() {
        return findSelectedClassifier();
    }

    /**
     * The subsystem check comes first, so a subsystem is rejected even when the inherited rules
     * would accept it.
     */
    public boolean isValidClassifier(UClassifier clazz) {
        if (clazz instanceof USubsystem) {
            return false;
        }
        return super.isValidClassifier(clazz);
    }
}
