package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class ClassifierRoleFigure extends ElementFigure {
    private UClassifierRole classifierRole = null;
    
    public ClassifierRoleFigure(UElement element) {
        super(element);
        classifierRole = (UClassifierRole) element;
    }

    /**
     * Refreshing a role also refreshes its base classifier's view. A null base is skipped, but a
     * base with no registered presentation is not.
     */
    public void refresh() {
        super.refresh();
        updateBaseView();
    }

    private void updateBaseView() {
        UClassifier classifier = classifierRole.getBase();
        if (classifier != null) {
            DiagramRegistry.getInstance().getPresentation(classifier).refresh();
        }
    }
}
