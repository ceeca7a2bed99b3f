/*
 * Turns the parts shown inside a classifier presentation into associations from that classifier to
 * each part's type, then returns the presentation to a plain class shape. For each part whose
 * model is an attribute of non-primitive type, it builds the association, moves the attribute's
 * connectors onto the association's far end and deletes the attribute. Parts of primitive type are
 * left in place. Afterwards the port presentations on the classifier are removed, and
 * AddDependedPresentationsCommand runs inside the transaction that execute opened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import unnamed.EntityStore;

public class ConvertPartToAssociationCommand extends ConvertClassifierCommand {

    public void convert(IClassifierPresentation po) {
        SimpleDiagram simpleDiagram = new SimpleDiagram(document, diagramView.getDiagram2());
        List subPres = po.getAllSubElements();
		EntityStore.markActiveModified(po);
        // Walks from the last sub-element, so removing presentations below does not move entries
        // that are still to be visited.
        for (int i = subPres.size() - 1; i >= 0; --i) {
            IJomtPresentation pres = (IJomtPresentation) subPres.get(i);

            if (!(pres instanceof IPartPresentation)) {
                continue;
            }

            UModelElement obj = pres.getModel();
            // Clients are dropped for every part except attributes of primitive type, which keep
            // theirs because those parts are skipped below and stay on the diagram.
            if (!(obj instanceof UAttribute) || !isPrimitiveType(((UAttribute) obj).getType().toString())) {
                removeClientPresentations(pres);
            }

            if (obj instanceof UAttribute) {
                
                UClassifier[] ends = new UClassifier[2];
                ends[0] = (UClassifier) po.getModel();
                ends[1] = ((UAttribute) obj).getType();
                // parts of a primitive type are left as they are
                if (isPrimitiveType(ends[1].toString())) {
                    continue;
                }
                // For example, a part of type Engine in class Car yields a Car–Engine association
                // whose Engine end carries the part's name and multiplicity.
                UAssociation asso = createPartAssociation((UProperty) obj, ends);

                // Connectors are moved before the attribute is removed, because they are found
                // through the attribute.
                retargetConnectors((UProperty) obj, asso.getConnection(1));
                
                SimpleUmlUtil.getSimpleUml(obj).remove();
            }

            // Parts whose model is not an attribute also reach this point, losing only their
            // presentation.
            po.removeSubElement(pres);
            simpleDiagram.removePresentation(pres);
        }
        // Set only after all converted parts are gone; resizeToDefault then applies the
        // presentation's default size.
        po.setClassType(0);

        resizeToDefault(po);
        
        List clients = po.getClients();
        for (int i = clients.size() - 1; i >= 0; --i) {
            
            IUPresentation client = (IUPresentation) clients.get(i);
            if (client instanceof IPortPresentation) {
                simpleDiagram.removePresentation(client);
            }
        }
        
        AddDependedPresentationsCommand addDependedPresentations = new AddDependedPresentationsCommand();
        // Not transactional, so it runs inside the transaction still open in execute instead of
        // starting another.
        addDependedPresentations.setTransactional(false);
        executeCommand(addDependedPresentations);
    }
}
