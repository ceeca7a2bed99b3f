/*
 * Adapter for a UML generalization that, once registered, makes sure both classifiers it connects
 * have registered presentations too. The element passed in must be a UGeneralization, since the
 * constructor casts it.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

public class GeneralizationNode extends ElementAdapter {
    private UGeneralization generalization = null;

    public GeneralizationNode(UElement element) {
        super(element);
        generalization = (UGeneralization)element;
    }

    /**
     * After the base registration, the subtype and the supertype are each registered if they are
     * not cached yet.
     */
    public void onRegistered(){
        super.onRegistered();
        ensureEndpointsPresent();
    }

    private void ensureEndpointsPresent() {
        UGeneralizableElement subtype = generalization.getSubtype();
        UGeneralizableElement supertype = generalization.getSupertype();
        // Each end is checked on its own, so a cached subtype does not stop the supertype from
        // being created.
        if (!isCached(subtype)) {
            DiagramRegistry.getInstance().createPresentation(subtype).register();
        }
        if (!isCached(supertype)) {
            DiagramRegistry.getInstance().createPresentation(supertype).register();
        }
    }
}
