/*
 * Reverses the part-to-association conversion. Each part inside the classifier presentation whose
 * model is an association end becomes an attribute of the classifier, with the end's name, type,
 * aggregation and multiplicity, and the end's association is removed. Every part presentation and
 * its clients are removed. The presentation is then given class type 0 at its default size, and
 * the port presentations attached to it are removed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import unnamed.EntityStore;

public class ConvertPartToAttributeCommand extends ConvertClassifierCommand {


    public void convert(IClassifierPresentation po) {

        SimpleDiagram simpleDiagram = new SimpleDiagram(document, diagramView.getDiagram2());
        List subPres = po.getAllSubElements();
		EntityStore.markActiveModified(po);
        // Walks from the last sub-element so that removals below do not shift entries still to be
        // visited.
        for (int i = subPres.size() - 1; i >= 0; --i) {
            IJomtPresentation pres = (IJomtPresentation) subPres.get(i);

            if (!(pres instanceof IPartPresentation)) {
                continue;
            }

            // Unlike the association conversion, clients are removed for every part, whatever its
            // model or type.
            removeClientPresentations(pres);

            UModelElement obj = pres.getModel();
            if (obj instanceof UAssociationEnd) {
                UClassifier classifier = (UClassifier) po.getModel();

                // The attribute is created first, so that retargetConnectors has a new target
                // before the association is removed.
                UAttribute newAttr = createPartAttribute((UAssociationEnd) obj, classifier);
                retargetConnectors((UAssociationEnd) obj, newAttr);
                
    			SimpleUmlUtil.getSimpleUml(((UAssociationEnd) obj).getAssociation()).remove();
            }

            po.removeSubElement(pres);
            simpleDiagram.removePresentation(pres);
        }
        po.setClassType(0);
        resizeToDefault(po);
        List clients = po.getClients();
        // Only port clients are removed; other presentations attached to the classifier stay on
        // the diagram.
        for (int i = clients.size() - 1; i >= 0; --i) {
            IUPresentation client = (IUPresentation) clients.get(i);
            if (client instanceof IPortPresentation) {
                simpleDiagram.removePresentation(client);
            }
        }
    }

}
