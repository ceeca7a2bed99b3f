/*
 * Attribute creation command whose target classifier is whatever getActiveClassifier returns; the
 * attribute itself comes from the inherited createAttribute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

public class CreateAttributeFromPropViewCommand extends CreateFeatureCommand {

    public UFeature createFeature(EntityStore doc, UClassifier oldClazz) {
        return createAttribute(doc, oldClazz);
    }

    public UClassifier selectClassifier() {
        return getActiveClassifier();
    }
}
