/*
 * Mouse mode for drawing a relationship between two ER entity presentations. createRelation
 * accepts the pair only when both endpoints model EREntity objects and are neither the same
 * presentation nor the same model. It then builds an ERRelationshipPresentation with its ends,
 * depth, and cardinality and verb phrase visibility from preferences, and passes it to
 * createRelationship. canConnectToPresentation and isValidTarget apply the same entity rules while
 * hovering.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jmodel.ERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.event.MouseEvent;

import unnamed.AppContext;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 *
 * ER関連を作成するモードです。
 *
 */
public class CreateERRelationshipMode extends CreateRelationMode {
    public void createRelation(MouseEvent e) {
        final IERRelationshipPresentation relation
            = new ERRelationshipPresentation();

        // A rejected pair shows the self-relation error under "er" when both ends are the same
        // presentation or model, and the invalid association error under "uml" otherwise. The mode
        // then resets.
        boolean valid = isValidEntityPair();
        if (!valid) {
            if (isSelfRelation2()) {
                MessageView.showError("er",
                              "self_relation_error.message");
            } else {
                MessageView.showError("uml",
                                "invalid_association.message");
            }
            reset();
            return;
        }

        IEREntityPresentation source = null;
        IEREntityPresentation target = null;
        if (endpoints[0] instanceof IEREntityPresentation) {
            source = (IEREntityPresentation) endpoints[0];
        } else {
            ErrorReporter.reportImpossibleActionDetail(
                    "Invalid Identifying ERRelationship");
        }
        if (endpoints[1] instanceof IEREntityPresentation) {
            target = (IEREntityPresentation) endpoints[1];
        } else {
            ErrorReporter.reportImpossibleActionDetail(
                    "Invalid Identifying ERRelationship");
        }

        applyPoints(relation);

        applySourceEnd(relation, source);
        applyTargetEnd(relation, target);

        // Cardinality preferences map to multiplicity visibility and verb phrase preferences to
        // role name visibility.
        relation.setMultiplicityVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("basic.er_show_cardinality_of_relationship"));
        relation.setRoleNameVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("basic.er_show_verb_phrase_of_relationship"));

        // Depth is the presentation count minus one, as in the destroy message mode.
        relation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

        diagramCanvas.activate();
        createRelationship(source, target, relation, e);

        // The mouse event is consumed once the relationship has been handed to createRelationship.
        e.consume();
    }

    public void createRelationship(IRectPresentation start, IRectPresentation end,
                 final IERRelationshipPresentation relation, final MouseEvent e) {
    }

    public boolean canConnectToPresentation() {
        return isValidEntityPair();
    }

    private boolean isValidEntityPair() {
        // Both endpoints are dereferenced, so endpoints[0] and endpoints[1] must be set when this
        // runs.
        if ((endpoints[0].getModel() instanceof EREntity)
            && (endpoints[1].getModel() instanceof EREntity)) {

            // Self-Association は不可。
            if (isSelfRelation2()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isSelfRelation2() {
        // Self means the same presentation, or two presentations of one model element; two views
        // of one entity therefore count as a self relation.
        if ((endpoints[0] != endpoints[1])
            && (endpoints[0].getModel() != endpoints[1].getModel())) {
            return false;
        }
        return true;
    }

    public int getSearchLevel() {
        return 4;
    }

    /**
     * ERRelationship の接続先として有効かどうかを返します。
     * @param p IJomtPresentation
     * @return boolean
     */
    public boolean isValidTarget(IJomtPresentation p) {
        // Only ER entity presentations are accepted as targets.
        if (p instanceof IEREntityPresentation) {
            return true;
        }
        return false;
    }

}
