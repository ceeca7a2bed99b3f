/*
 * Builds a dependency between two picked elements and moves its ends onto interface notation where
 * needed. The relation presentation is bound to the picked presentations first, and
 * createDependency then receives target before source. A component target with an artifact or node
 * source gets "implement" or "deploy". Otherwise, when the source presentation is a classifier
 * presentation, each interface end is swapped for a partner with notation type 1 and has its end
 * point changed for that notation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.util.Iterator;

import unnamed.EntityStore;
import unnamed.StereotypeUtils;

public class CreateDependencyCommand extends CreateRelationCommand {

    public CreateDependencyCommand() {
    }

    public UModelElement createRelationModel(EntityStore doc) {
        UModelElement source = sourcePresentation.getModel();
        UModelElement target = targetPresentation.getModel();
        this.relationPresentation.setSourcePresentation(sourcePresentation);
        this.relationPresentation.setTargetPresentation(targetPresentation);

        SimpleDependency simplDep = new SimpleDependency(doc);
        // The argument order is target then source.
        UDependency dependency = simplDep.createDependency(target, source);
        // A component target with any other source gets no stereotype, and the interface handling
        // below is skipped for every component target.
        if (target instanceof UComponent) {
            if (source instanceof UArtifact) {
                simplDep.addStereotype("implement");
            } else if (source instanceof UNode) {
                simplDep.addStereotype("deploy");
            }
        } else if (sourcePresentation instanceof IClassifierPresentation) {
            // The cast after the swap reads the field, so changeEndPointForIF runs on the partner
            // when one replaced the presentation, and on the original otherwise.
            if (StereotypeUtils.isInterfaceClassifier(source)) {
                replaceWithPartner((IClassifierPresentation) sourcePresentation);
                ((IClassifierPresentation)sourcePresentation).changeEndPointForIF();
            }
            // The target presentation is cast without a check, so this branch needs it to be a
            // classifier presentation as well.
            if (StereotypeUtils.isInterfaceClassifier(target)) {
                replaceWithPartner((IClassifierPresentation) targetPresentation);
                ((IClassifierPresentation)targetPresentation).changeEndPointForIF();
            }
        }
        return dependency;
    }
    /**
     * Takes the first partner whose notation type is 1. It stores that partner in
     * sourcePresentation when the given presentation is the current source by identity, and in
     * targetPresentation otherwise. With no such partner, both fields stay as they are.
     */
    private void replaceWithPartner(IClassifierPresentation presentation) {
        for (Iterator it = presentation.getPartner().iterator(); it.hasNext();) {
            IClassifierPresentation target =
                (IClassifierPresentation) it.next();
            int notationType = target.getNotationType();
            if (notationType == 1) {
                if (presentation == sourcePresentation) {
                    sourcePresentation = target;
                } else {
                    targetPresentation = target;
                }
                break;
            }
        }
    }

}
