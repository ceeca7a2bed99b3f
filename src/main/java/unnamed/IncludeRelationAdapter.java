package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * Adapter for a UInclude. Any refresh also refreshes the nodes of both connected use cases.
 */
public class IncludeRelationAdapter extends ElementAdapter {
    private UInclude include = null;

    public IncludeRelationAdapter(UElement modelElement) {
        super(modelElement);
        include = (UInclude) modelElement;
    }

    public void refresh() {
        super.refresh();
        markUseCasesDirty();
    }

    private void markUseCasesDirty() {
        // Assumes the registry holds a node for both the base and the addition use case. A missing
        // node throws NullPointerException.
        UUseCase base = include.getBase();
        UUseCase addition = include.getAddition();
        DiagramRegistry.getInstance().getNode(base).refresh();
        DiagramRegistry.getInstance().getNode(addition).refresh();
    }
}
