/*
 * Adds a port to a classifier or part presentation on a diagram. execute finds the port's type
 * from the owner's model, then in one model transaction registers the port presentation, creates
 * the port, puts it on the diagram attached to the owner, and applies tag profiles. After the
 * commit the mode manager is updated with layoutRequired. The diagram, owner and port presentation
 * must be set first; any of the three caught model exceptions rolls the transaction back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreatePortCommand extends BaseCommand {

    private UDiagram diagram;
    private ILabelPresentation owner;
    private IPortPresentation portPresentation;
    private boolean layoutRequired;

    // 所有者の型にポートを作成し、図に追加する
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        // Without a diagram, a port presentation and an owner nothing is created.
        if (diagram == null || portPresentation == null || owner == null) {
            return;
        }
        // Owners that are neither classifier nor part presentations leave the type null.
        UClassifier type = null;
        if (owner instanceof IClassifierPresentation) {
            type = (UClassifier) owner.getModel();
        } else if (owner instanceof IPartPresentation) {
            SimpleProperty prop = (SimpleProperty) SimpleUmlUtil.getSimpleUml(
                (UProperty) owner.getModel());
            // A part whose type is undefined yields a null type rather than reading getType.
            if (!prop.isTypeUndefined()) {
                type = ((UProperty) owner.getModel()).getType();
            } else {
                type = null;
            }
        }
        try {
            try {
                doc.startTransaction();
                doc.addEntity(portPresentation);
                // The port is created with the resolved type, which may be null.
                UPort port = new SimplePort(doc).createPort(type);
                ((SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram)).addPresentation(
                    portPresentation, port);
                // Depth is set to one less than the owner's depth.
                portPresentation.setDepth(owner.getDepth() - 1);
                // The owner becomes the port's server at index 0.
                portPresentation.addServer(owner, 0);
                portPresentation.setBodyColorWithDefault();
                // The port is checked before the commit, so a semantic failure here still rolls
                // back everything above.
                port.ensureWellFormed();
                IconLoader.applyJudeTagProfiles(port);
                doc.commitTransaction();
                // The creation mode is left only after a successful commit.
                AppContext.modeManager.update(layoutRequired);
            } catch (UMLSemanticsException x) {
                // Semantic errors are shown with their message; the other two model exceptions are
                // reported. Each case is rolled back.
                MessageView.showError("uml", x.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException x) {
                MessageView.reportException(x);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException x) {
                MessageView.reportException(x);
                doc.rollbackTransaction();
            }
        } catch (Exception x) {
            // Other exceptions, including any thrown before the transaction starts, are only
            // reported.
            MessageView.reportException(x);
        }
    }

    public void setPortPresentation(IPortPresentation portPresentation) {
        this.portPresentation = portPresentation;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setLayoutRequired(boolean layoutRequired) {
        this.layoutRequired = layoutRequired;
    }

    public void setOwner(ILabelPresentation owner) {
        this.owner = owner;
    }
}
