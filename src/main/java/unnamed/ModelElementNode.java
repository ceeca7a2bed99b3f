/*
 * Registers a UML model element together with the elements attached to it: namespace ownership,
 * constraints, tagged values, stereotypes, client dependencies and annotating comments. After the
 * base registration it creates a node or presentation for each of these and registers it.
 * Ownership and stereotypes go through registerIfUnknown, while the others call register.
 * onNewlyRegistered handles only ownership, stereotypes and tagged values.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.List;

public class ModelElementNode extends ElementRegistrar {
    private UModelElement modelElement = null;

    public ModelElementNode(UElement mvcElement) {
        super(mvcElement);
        // The element must be a UModelElement; anything else makes this cast throw
        // ClassCastException.
        modelElement = (UModelElement) mvcElement;
    }

    public void onRegistered() {
        super.onRegistered();
        // Children are handled only after the base registration has finished.
        processChildren();
    }

    private void processChildren() {
        processOwnership();
        processConstraints();
        processTaggedValues();
        processStereotypes();
        processDependencies();
        processComments();
    }

    private void processOwnership() {
        // Null when the element has no namespace ownership, in which case nothing is registered.
        UElementOwnership o = modelElement.getNamespaceOwnership();

        if (o != null) {
            new ElementOwnershipItem(o).registerIfUnknown();
        }
    }

    private void processComments() {
        List comments = modelElement.getAnnotatedElementInv();

        for (int i = 0; i < comments.size(); i++) {
            UComment comment = (UComment) comments.get(i);
            // Each annotating comment gets its own node and is registered without an unknown
            // check.
            new CommentNode(comment).register();
        }
    }

    private void processStereotypes() {
        List stereotypes = modelElement.getStereotypes();

        for (int i = 0; i < stereotypes.size(); i++) {
            UStereotype stereotype = (UStereotype) stereotypes.get(i);
            // Stereotype presentations come from the shared DiagramRegistry and use
            // registerIfUnknown, unlike constraints, tagged values and comments, which call
            // register.
            DiagramRegistry.getInstance().createModelPresentation(stereotype).registerIfUnknown();
        }
    }

    private void processTaggedValues() {
        List taggedValues = modelElement.getTaggedValue();

        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue taggedValue = (UTaggedValue) taggedValues.get(i);
            new TaggedValueElement(taggedValue).register();
        }
    }

    private void processConstraints() {
        List constraints = modelElement.getConstraints();

        for (int i = 0; i < constraints.size(); i++) {
            UConstraint constraint = (UConstraint) constraints.get(i);
            new ConstraintNode(constraint).register();
        }
    }

    private void processDependencies() {
        List dependencies = modelElement.getClientDependencys();

        for (int i = 0; i < dependencies.size(); i++) {
            UDependency dependency = (UDependency) dependencies.get(i);
            // Usage dependencies are skipped; each other client dependency gets a presentation
            // from the registry and is registered.
            if (!(dependency instanceof UUsage)) {
                DiagramRegistry.getInstance().createModelPresentation(dependency).register();
            }
        }
    }

    public void onNewlyRegistered() {
        super.onNewlyRegistered();
        // Tagged values call register here as well, while ownership and stereotypes use
        // registerIfUnknown.
        processOwnership();
        processStereotypes();
        processTaggedValues();
    }
}
