/*
 * Adds connector graphics to a diagram for every connector of the model element behind a selected
 * part or port presentation. execute checks the project and the presentation type, optionally
 * wraps the work in one transaction, and hands off to connectPresentation. That method walks each
 * connector end of the element and finds the role at the opposite end. It then gathers that role's
 * presentations sharing the selection's container, using resolveContainer and
 * getPresentationsInContainer. createConnectorPresentations builds one connector presentation per
 * gathered peer, skipping pairs that isConnected reports as already linked or sharing an owner.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.RectEdgeGeometry;

public class ShowConnectorsCommand extends BaseCommand {

    /**
     * Set through setPresentation before execute; only part and port presentations are acted on.
     */
    private IJomtPresentation presentation;
    /**
     * Defaults to false; then execute neither starts nor commits a transaction around the changes.
     */
    private boolean transactional;

    @Override
    public void execute() {
        EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
        if (doc == null) {
            return;
        }
        // Any other presentation kind ends the command without changes, and connectPresentation
        // relies on this check when it casts the model to UConnectableElement.
        if (!(presentation instanceof IPartPresentation || presentation instanceof IPortPresentation)) {
            return;
        }
        try {
            if (transactional) {
                doc.startTransaction();
            }

            connectPresentation(presentation, doc);

            if (transactional) {
                doc.commitTransaction();
            }
        } catch (IllegalModelTypeException ex) {
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        }
    }

    private void connectPresentation(IJomtPresentation target, EntityStore doc) throws IllegalModelTypeException {
        UConnectableElement element = (UConnectableElement) target.getModel();

        for (UConnectorEnd connEnd : (List<UConnectorEnd>) element.getConnectorEnds()) {
            UConnector conn = (UConnector) connEnd.getAssociation();
            // The role on the far end of the connector is the element whose presentations become
            // connector peers.
            UConnectableElement elm = ((UConnectorEnd) SimpleAssociationEnd.getOppositeAssociationEnd(connEnd)).getRole();

            // Only peers in the same container as the selection are linked, so presentations of
            // the role in any other container are left out.
            List values = getPresentationsInContainer(elm, resolveContainer(target));

            this.createConnectorPresentations(conn, target, values, doc);
        }
    }

    /**
     * Resolves the structure a presentation lives in: a port on a part resolves to the part's
     * container, a port directly on another rectangle resolves to that rectangle, and a part
     * resolves to its own container. This keeps ports and parts of the same structure comparable.
     */
    private IRectPresentation resolveContainer(IJomtPresentation target) {
        if (target instanceof IPortPresentation) {
            IRectPresentation rect = (IRectPresentation) target.getServer(0);
            if (rect instanceof IPartPresentation) {
                return rect.getContainer();
            }
            return rect;
        } else {
            return target.getContainer();
        }
    }

    private void createConnectorPresentations(
            UConnector conn,
            IJomtPresentation presentation,
            List pList,
            EntityStore doc
    ) throws IllegalModelTypeException {
        // Each peer gets its own connector presentation unless isConnected rejects the pair.
        for (IUPresentation p : (List<IUPresentation>) pList) {
            if (isConnected(presentation, p, conn)) {
                continue;
            }
            IConnectorPresentation pre = new ConnectorPresentation();

            pre.setStereotypeVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.connector.stereotype_visibility"));
            pre.setConstraintVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.connector.constraint_visibility"));
            pre.setMultiplicityVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.connector.multiplicity_visibility"));
            pre.setNameDirectionVisible(AppContext.viewPreferences.getBooleanWithDefault("uml.connector.name_direction_visibility"));
            pre.setRoleNameVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.connector.role_name_visibility"));

            // Elbow routing, when enabled, is applied before the presentation is stored and
            // attached to its connector.
            applyDefaultVisibility(pre);
            doc.addEntity(pre);
            ((SimpleDiagram) SimpleUmlUtil.getSimpleUml(presentation.getDiagram())).
                    addPresentation(pre, conn);

            // Port-Port間やPart-Port間が接続対象の場合がある
            UConnectableElement sourceElement = ((UConnectorEnd) conn.getConnection(0)).getRole();
            // Direction follows the connector's end order. Example: with end 0 on role A and end 1
            // on role B, running on A's presentation with peer B takes the first branch and makes
            // A the source; running on B's presentation with peer A takes the else branch and
            // still makes A the source and B the target.
            UConnectableElement targetElement = ((UConnectorEnd) conn.getConnection(1)).getRole();
            if ((sourceElement == presentation.getModel())
                    && (targetElement == p.getModel())) {
                pre.setSourcePresentation(presentation);
                pre.setTargetPresentation(p);
            } else {
                pre.setSourcePresentation(p);
                pre.setTargetPresentation(presentation);
            }

            // The name label's visibility comes from its own preference and is applied after both
            // ends are set; a connector with no name label skips it.
            ILabelPresentation namePresentation = pre.getNamePresentation();
            if (namePresentation != null) {
                boolean visibility = AppContext.viewPreferences.getBooleanWithDefault(
                        "uml.connector.name_visibility");
                namePresentation.setVisibility(visibility);
            }
        }
    }

    /**
     * Returns true when some existing presentation of the connector already has both presentations
     * among its servers, or when both resolve to the same owner. A port resolves to its server 0
     * and a part to itself, so two ports on one part, or a part and its own port, are never
     * linked.
     */
    private boolean isConnected(IUPresentation p1, IUPresentation p2, UAssociation conn) {
        for (IAssociationPresentation c : (List<IAssociationPresentation>) conn.getPresentations()) {
            if (c.getServers().contains(p1) && c.getServers().contains(p2)) {
                return true;
            }
        }

        // Anything that is neither port nor part stays null here and never matches on ownership.
        IUPresentation t1 = null;
        IUPresentation t2 = null;
        if (p1 instanceof IPortPresentation) {
            t1 = p1.getServer(0);
        } else if (p1 instanceof IPartPresentation) {
            t1 = p1;
        }
        if (p2 instanceof IPortPresentation) {
            t2 = p2.getServer(0);
        } else if (p2 instanceof IPartPresentation) {
            t2 = p2;
        }
        if (t1 != null && t1.equals(t2)) {
            return true;
        }

        return false;
    }

    /**
     * コネクタグラフィックの表示を設定する。
     */
    private void applyDefaultVisibility(IBinaryRelationPresentation pre) {
        // Geometry is left untouched when the editor is not in right-angle mode.
        if (AppContext.modeManager.isRectilinearRouting()) {
            RectEdgeGeometry.routeElbow(pre);
        }
    }

    /**
     * Keeps the element's presentations whose resolved container is the very same object as
     * container, compared by reference, iterating over an array taken from the presentation
     * collection. Every presentation is cast to IJomtPresentation.
     */
    private List getPresentationsInContainer(UModelElement element, IUPresentation container) {
        List ret = new ArrayList();

        for (Object presentation : element.getPresentations().toArray()) {
            IJomtPresentation ipre = (IJomtPresentation) presentation;

            if (resolveContainer(ipre) == container) {
                ret.add(ipre);
            }
        }
        return ret;
    }

    public void setPresentation(IJomtPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * Must be called before execute to take effect.
     */
    public void setUseTransaction(boolean transactional) {
        this.transactional = transactional;
    }
}
