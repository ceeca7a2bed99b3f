/*
 * Base for commands that rework the one classifier selected on the active diagram, all inside one
 * document transaction. The constructor captures the current project's document and the active
 * diagram editor. execute takes the first selected object as a classifier presentation and passes
 * it to the subclass's convert. It then commits, clears the editor's active figures and repaints.
 * The other methods are helpers that subclasses call from convert while the transaction is open:
 * they move connector ends from an old property to its replacement, build the replacing
 * association or attribute, reset the presentation size and delete presentations that depend on a
 * removed one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnectorEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

public abstract class ConvertClassifierCommand extends BaseCommand {

    /**
     * Document captured at construction; execute does nothing when it is null, and each helper
     * builds its model objects against it.
     */
    public EntityStore document;

    /**
     * Editor that was active at construction; execute reads the selection from it, and convert
     * implementations build their SimpleDiagram from its diagram.
     */
    public DiagramEditorView diagramView;

    public ConvertClassifierCommand() {
        document = AppContext.recentHistory.getCurrentProject().doc;
        diagramView = AppContext.sessionManager.getActiveDiagramEditor();
    }

    /**
     * Only the first selected object is converted, and it must be a PresentationRef wrapping a
     * classifier presentation, because the casts happen before any transaction starts.
     */
    public void execute() {
        if (document == null) {
            return;
        }
        // Registers the document with SimpleUmlUtil before convert creates any Simple* wrapper
        // inside the transaction.
        SimpleUmlUtil.setEntityStore(document);
        IClassifierPresentation presentation =
                (IClassifierPresentation) ((PresentationRef) diagramView.getSelectedObjects()[0]).getPresentation();
        try {
            document.startTransaction();
            convert(presentation);
            // The editor is touched only after a successful commit; on BadTransactionException the
            // error is reported, the transaction is rolled back and the view is not repainted.
            document.commitTransaction();
            // close every interaction state still open on the editor
            while (diagramView.getActiveFigure() != null) {
                diagramView.getActiveFigure().setEditable(false);
            }
            diagramView.repaintView();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            document.rollbackTransaction();
        }
    }

    /**
     * Subclasses make the model and presentation changes here; it runs between startTransaction
     * and commitTransaction in execute.
     */
    public abstract void convert(IClassifierPresentation po);

    /**
     * Only element 0 of the parsed type expression is looked up in JUPrimitive; a null lookup
     * means not primitive, and anything else means primitive.
     */
    public boolean isPrimitiveType(String typeName) {
        Object[] strs = TypeExpression.parseType(typeName);
        if (JUPrimitive.getPrimitive(strs[0].toString()) == null) {
            return false;
        }
        return true;
    }

    /**
     * Moves connections in two passes. First, each connector end attached directly to oldTarget
     * gets newTarget as its role and newTarget's namespace. Second, ends on ports of oldTarget's
     * type whose part-with-port is oldTarget are pointed at newTarget. Iterating from the last
     * index keeps the indices still to visit valid even if reassigning an end takes it out of the
     * list.
     */
    public void retargetConnectors(UProperty oldTarget, UProperty newTarget) {
        List cends = oldTarget.getConnectorEnds();
        for (int i = cends.size() - 1; i >= 0; --i) {
            UConnectorEnd cend = (UConnectorEnd)cends.get(i);
            SimpleConnectorEnd simpleCend = (SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(cend);
            simpleCend.setRole(newTarget);
            simpleCend.setNamespace(newTarget.getNamespace(), cend);
        }
        // Ports belong to the property's type, not to the property, so the partWithPort check
        // below limits the change to ends reached through oldTarget.
        List ports = oldTarget.getType().getOwnedPorts();
        for (int i = 0; i < ports.size(); i++) {
            UPort port = (UPort)ports.get(i);
            for (int j = port.getConnectorEnds().size() - 1; j >= 0; --j) {
                UConnectorEnd cend = (UConnectorEnd)port.getConnectorEnds().get(j);
                SimpleConnectorEnd simpleCend = (SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(cend);
                if (simpleCend.getPartWithPort() != oldTarget) {
                    continue;
                }
                // The old part-with-port is removed before the new one is set, so the end ends up
                // attached to newTarget alone.
                simpleCend.removePartWithPort(simpleCend.getPartWithPort());
                simpleCend.setPartWithPort(newTarget);
            }
        }
    }

    /**
     * Creates a binary association over ends; the callers pass the owning classifier as ends[0]
     * and the part's type as ends[1]. Connection 0 becomes composite only when attr is composite.
     * Connection 1 takes attr's name and, when not null, its multiplicity, so the part's role is
     * carried by the far association end.
     */
    public UAssociation createPartAssociation(UProperty attr, UClassifier[] ends) {
        UAssociation asso = new SimpleAssociation(document).createAssociation(ends);
        UAssociationEnd conn0 = asso.getConnection(0);
        UAssociationEnd conn1 = asso.getConnection(1);
        SimpleAssociationEnd scend0 = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(conn0);
        if (attr.isComposite()) {
            scend0.setAggregation(UAggregationKind.COMPOSITE);
        }
        SimpleAssociationEnd scend1 = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(conn1);
        scend1.setName(attr.getNameString());
        if (attr.getMultiplicity() != null) {
            scend1.setMultiplicity(attr.getMultiplicity());
        }
        return asso;
    }

    /**
     * Creates an attribute of attr's type on classifier and copies attr's name, its aggregation as
     * the composite flag, and its multiplicity; a null multiplicity leaves whatever
     * createAttribute set.
     */
    public UAttribute createPartAttribute(UProperty attr, UClassifier classifier) {
        SimpleAttribute newSAttr = new SimpleAttribute(document);
        UAttribute newAttr = newSAttr.createAttribute(classifier, attr.getType());
        newSAttr.setName(attr.getNameString());
        newSAttr.setComposite(attr.getAggregation());

        if (attr.getMultiplicity() != null) {
            newSAttr.setMultiplicity(attr.getMultiplicity());
        }

        return newAttr;
    }

    /**
     * Width and height come from the presentation's own defaults, so a presentation that grew to
     * hold part compartments shrinks back once they are removed.
     */
    public void resizeToDefault(IClassifierPresentation po) {
        double h = po.getDefaultHeight();
        po.setSize(po.getDefaultWidth(), h);
        po.resize();
    }

    /**
     * Removes every presentation attached to pres from the active diagram, walking the client list
     * from its end. For a port client, the port's own clients are removed first and then the port
     * itself.
     */
    public void removeClientPresentations(IJomtPresentation pres) {
        SimpleDiagram simpleDiagram = new SimpleDiagram(document, diagramView.getDiagram2());
        List clients = pres.getClients();
        for (int i = clients.size() - 1; i >= 0; --i) {
            IUPresentation client = (IUPresentation)clients.get(i);

            // a port's own clients go together with the port
            if (client instanceof IPortPresentation) {
                for (int j = client.getClients().size() - 1; j >= 0; --j) {
                    IUPresentation dependent = (IUPresentation)client.getClients().get(j);
                    simpleDiagram.removePresentation(dependent);
                }
            }
            simpleDiagram.removePresentation(client);
        }
    }
}
