/*
 * Attribute creation command for the project view. It marks itself transactional before creating
 * the attribute, and it picks the classifier from presetClassifier when set, or else from the
 * current classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

public class CreateAttributeFromPrjCommand extends CreateFeatureCommand {

    private UClassifier presetClassifier = null;

    public UFeature createFeature(EntityStore doc, UClassifier oldClazz) {
        setTransactional(true);
        return createAttribute(doc, oldClazz);
    }

    public UClassifier selectClassifier() {
        // A non-null preset always takes precedence over the current classifier.
        if (presetClassifier != null) {
            return presetClassifier;
        } else {
            return getCurrentClassifier();
        }
    }
}
