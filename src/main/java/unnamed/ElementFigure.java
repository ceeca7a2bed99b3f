/*
 * Registers presentation objects for what a classifier element brings with it once the element
 * itself is registered. On first registration it registers a wrapper for each attribute and
 * operation. It then registers presentations for generalizations and usages reached transitively
 * through supertypes and suppliers, and finally a relationship presentation for each association
 * end. onNewlyRegistered repeats only the features and associations. Generalizations and usages
 * are skipped when DiagramRegistry already holds their id, while features and associations are
 * registered on every call.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementFigure
        extends NamespaceChildren {
    private UClassifier classifier = null;

    public ElementFigure(UElement element) {
        super(element);
        // The element must be a UClassifier, or this cast throws ClassCastException.
        classifier = (UClassifier) element;
    }

    public void onRegistered() {
        super.onRegistered();
        // Features are registered first, then generalizations and usages, then associations.
        processFeatures();
        processAll();
    }

    private void processAll() {
        processGeneralizations();
        processAssociations();

    }

    private void processAssociations() {

        // One relationship presentation is created and registered for each association end, with
        // no registry lookup, unlike processGeneralizations.
        List ends = classifier.getAssociationEnds();
        for (int i = 0; i < ends.size(); i++) {
            UAssociation assoc = ((UAssociationEnd) ends.get(i)).
                                 getAssociation();
            DiagramRegistry.getInstance().
                    createRelationshipPresentation(assoc).register();
        }

    }

    private void processGeneralizations() {
        List supertypes = new ArrayList();
        // Fills the list depth first. Example: for C extends B extends A, the list holds C→B, then
        // B→A, then B's usages, then C's usages.
        collectRelations(classifier, supertypes);

        for (int i = 0; i < supertypes.size(); i++) {
            UGeneralization corr = null;
            UUsage use = null;
            if (supertypes.get(i) instanceof UGeneralization) {
                corr = (UGeneralization) supertypes.get(i);
            } else if (supertypes.get(i) instanceof UUsage) {
                use = (UUsage) supertypes.get(i);
            } else {
                return;
            }
            if (corr != null) {
                // The id lookup avoids creating a second presentation for a relation that is
                // already in the registry, such as one reached from an earlier classifier.
                if (DiagramRegistry.findById(corr.getId()) == null) {
                    DiagramRegistry.getInstance().createPresentation(corr).register();
                }
            } else if (use != null) {
                if (DiagramRegistry.findById(use.getId()) == null) {
                    DiagramRegistry.getInstance().createPresentation(use).register();
                }
            }
        }
    }

    private void collectRelations(UClassifier currentClassifier,
                                    List relations) {

        // extend
        List list = currentClassifier.getGeneralizations();


        for (Iterator ite = list.iterator(); ite.hasNext(); ) {
            UGeneralization corr = (UGeneralization) ite.next();
            UGeneralizableElement parent = corr.getSupertype();
            if (parent instanceof UClassifier) {
                // The relation is added before recursing, so a cycle stops once it reaches a
                // relation that has already been collected.
                if (!relations.contains(corr)) {
                    relations.add(corr);
                    collectRelations( (UClassifier) parent, relations);
                }
            }
        }


        // use
        List list1 = currentClassifier.getClientDependencys();

        for (Iterator it = list1.iterator(); it.hasNext(); ) {
            UDependency d = (UDependency) it.next();
            if (d instanceof UUsage) {
                if (!relations.contains(d)) {
                    relations.add(d);
                    // Only the first supplier of a usage is followed, and it must be a UClassifier
                    // for the cast to succeed.
                    collectRelations( (UClassifier) d.getSupplier().get(0),
                                     relations);
                }
            }

        }

    }

    private void processFeatures() {

        // Each structural feature must be a UAttribute and each behavioral feature a UOperation
        // for these casts to hold; wrappers are registered in list order.
        List attributes = classifier.getStructuralFeatures();
        for (int i = 0; i < attributes.size(); i++) {
            UAttribute attribute = (UAttribute) attributes.get(i);
            AttributeWrapper wrapper = new AttributeWrapper(attribute);
            wrapper.register();
        }

        List operations = classifier.getBehavioralFeatures();
        for (int i = 0; i < operations.size(); i++) {
            UOperation operation = (UOperation) operations.get(i);
            OperationElement opEl = new OperationElement(operation);
            opEl.register();
        }
    }

    /**
     * A new registration redoes features and associations but not generalizations or usages.
     */
    public void onNewlyRegistered() {
        super.onNewlyRegistered();
        processFeatures();
        processAssociations();
    }

}
