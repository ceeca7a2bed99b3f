package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.List;

/**
 * On each new registration, registers the nodes for the extend and include relations that point at this use
 * case.
 */
public class UseCaseNode extends ElementFigure {
    private UUseCase useCase = null;
    public UseCaseNode(UElement element) {
        super(element);
        // The element must be a UUseCase; otherwise this cast throws after super has already run.
        useCase = (UUseCase) element;
    }

    public void onNewlyRegistered() {
        // The base registration runs first, then the relations that point at this use case.
        super.onNewlyRegistered();
        connectExtends();
        connectIncludes();
    }

    private void connectExtends() {
        // A new action is made on every new registration, so repeated ones may register the same
        // relation more than once.
        List extendBaseInv = useCase.getExtendBaseInv();
        for (int i = 0; i < extendBaseInv.size(); i++) {
            UExtend extend = (UExtend) extendBaseInv.get(i);
            ExtendAction eventListener = new ExtendAction(extend);
            eventListener.register();
        }
    }

    private void connectIncludes() {
        // As with extends, each new registration makes and registers a fresh adapter for every
        // include.
        List additionInvs = useCase.getAdditionInvs();
        for (int i = 0; i < additionInvs.size(); i++) {
            UInclude include = (UInclude) additionInvs.get(i);
            IncludeRelationAdapter adapter = new IncludeRelationAdapter(include);
            adapter.register();
        }
    }
}
