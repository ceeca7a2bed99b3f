/*
 * Creates a classifier role in the given namespace and records it as covered by the interaction
 * fragments behind the label presentations handed in with setPresentations. When automatic depth
 * is enabled, prepareCreation sets the inherited presentation's depth to one more than the deepest
 * interaction-use presentation covering the role. Otherwise it leaves that depth unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateClassifierRoleCommand extends CreateClassifierCommand {

    /**
     * Starts empty, so the role covers no fragments unless setPresentations was called; each
     * element must be an ILabelPresentation whose model is a UInteractionFragment.
     */
    private List presentations = new ArrayList(0);

    @Override
    public UClassifier createClassifier(EntityStore store, UNamespace space) {
        // Passes null as the third argument, where the drag-and-drop command passes the dropped
        // classifier.
        UClassifierRole role = (UClassifierRole) ClassifierFactory
                .createClassifierRole(store, space, null);
        addCoveredByFragments(role);
        return role;
    }

    private void addCoveredByFragments(UClassifierRole role) {
        SimpleClassifierRole simpleRole = (SimpleClassifierRole) SimpleUmlUtil
                .getSimpleUml(role);
        for (int i = 0; i < presentations.size(); i++) {
            ILabelPresentation label = (ILabelPresentation) presentations
                    .get(i);
            UInteractionFragment fragment = (UInteractionFragment) label
                    .getModel();
            simpleRole.addCoveredBy(fragment);
        }
    }

    public void setPresentations(List presentations) {
        this.presentations = presentations;
    }

    /**
     * 覆っているインタラクション利用の最大の深さに合わせて、プレゼンテーションの深さを設定します。
     */
    public void prepareCreation() {
        // When auto depth is off, the presentation keeps the depth it already has.
        if (!AppContext.modeManager.isAutoDepthEnabled()) {
            return;
        }
        // The inherited presentation must already carry a classifier role as its model.
        UClassifierRole role = (UClassifierRole) presentation.getModel();
        List expressions = role.getConveredBy();
        List fragmentPresentations = new ArrayList();
        for (int i = 0; i < expressions.size(); i++) {
            Object o = expressions.get(i);
            // Only interaction uses count toward depth and other covering fragments are skipped;
            // each interaction use must have at least one presentation, and the first one is
            // taken.
            if (o instanceof UInteractionUse) {
                fragmentPresentations.add((IInteractionUsePresentation) ((UInteractionUse) o)
                        .getPresentations().get(0));
            }
        }
        // Example: covering uses at depths 3 and 5 give depth 6; with none the depth becomes 1.
        int depth = computeMaxDepth(fragmentPresentations) + 1;
        ((IRectPresentation) presentation).setDepth(depth);
    }

    /**
     * Returns 0 for an empty list and never less than 0, so presentations with only negative
     * depths still yield 0.
     */
    private int computeMaxDepth(List fragmentPresentations) {
        int depth = 0;
        for (int i = 0; i < fragmentPresentations.size(); i++) {
            IInteractionUsePresentation fragment = (IInteractionUsePresentation) fragmentPresentations
                    .get(i);
            int d = fragment.getDepth();
            if (depth < d) {
                depth = d;
            }
        }
        return depth;
    }

}
