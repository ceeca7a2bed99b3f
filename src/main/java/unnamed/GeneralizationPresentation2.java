package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

public class GeneralizationPresentation2 extends ElementAdapter {
    private UGeneralization generalization = null;

    public GeneralizationPresentation2(UElement element) {
        super(element);
        // The element must be a UGeneralization, or this cast throws.
        generalization = (UGeneralization)element;
    }

    /**
     * After the base update, the subtype and the supertype each get a presentation on the diagram
     * if they lack one.
     */
    public void update(){
        super.update();
        ensureEndpointsPresent();
    }

    private void ensureEndpointsPresent() {
        UGeneralizableElement subtype = generalization.getSubtype();
        UGeneralizableElement supertype = generalization.getSupertype();
        if (!isPresented(subtype)) {
            DiagramRegistry.getInstance().createPresentation(subtype).addToDiagram();
        }
        if (!isPresented(supertype)) {
            DiagramRegistry.getInstance().createPresentation(supertype).addToDiagram();
        }
    }
}
