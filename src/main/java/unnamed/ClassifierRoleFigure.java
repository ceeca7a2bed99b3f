/*
 * Figure for a collaboration classifier role that, once registered, has a presentation of the
 * role's base classifier created and registered as well.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class ClassifierRoleFigure extends ElementFigure {
    private UClassifierRole classifierRole = null;
    
    public ClassifierRoleFigure(UElement element) {
        super(element);
        // The cast runs in the constructor, so an element that is not a classifier role throws a
        // ClassCastException here.
        classifierRole = (UClassifierRole) element;
    }

    /**
     * Registering a role also registers its base classifier's view. A null base is skipped.
     */
    public void onNewlyRegistered() {
        super.onNewlyRegistered();
        updateBaseView();
    }

    private void updateBaseView() {
        UClassifier classifier = classifierRole.getBase();
        if (classifier != null) {
            // This runs on each new registration of the role, and each time it asks the shared
            // registry for a presentation of the base.
            DiagramRegistry.getInstance().createPresentation(classifier).register();
        }
    }
}
