package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import unnamed.EntityStore;

public class CreateAttributeCommand extends CreateFeatureCommand {

    /**
     * Delegates to the shared feature creation for the classifier that is passed in.
     */
    public UFeature createAttribute(EntityStore doc, UClassifier oldClazz) {
        return createFeature(doc, oldClazz);
    }

    public UClassifier getClassifier() {
        return getSelectedClassifier();
    }

    /**
     * Subsystems never accept attributes. All other classifiers follow the base rule.
     */
    public boolean isAttributeAllowed(UClassifier clazz) {
        if (clazz instanceof USubsystem) {
            return false;
        }
        return super.isAttributeAllowed(clazz);
    }
}
