/*
 * The constructor casts the wrapped element to UInclude, so any other element type fails with
 * ClassCastException. onRegistered first runs the inherited registration. It then gets a
 * presentation for the base use case and one for the addition use case from DiagramRegistry and
 * registers each.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * Adapter for a UInclude. Registering it also registers both connected use cases.
 */
public class IncludeRelationAdapter extends ElementAdapter {
    private UInclude include = null;

    public IncludeRelationAdapter(UElement modelElement) {
        super(modelElement);
        include = (UInclude) modelElement;
    }

    public void onRegistered() {
        super.onRegistered();
        markUseCasesDirty();
    }

    private void markUseCasesDirty() {
        UUseCase base = include.getBase();
        UUseCase addition = include.getAddition();
        DiagramRegistry.getInstance().createPresentation(base).register();
        DiagramRegistry.getInstance().createPresentation(addition).register();
    }
}
