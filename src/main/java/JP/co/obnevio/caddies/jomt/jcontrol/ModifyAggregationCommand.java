/*
 * Sets the aggregation kind of one end of a binary association, choosing the end from a point on
 * its line, and clears the aggregation on the other end. Callers set the kind, the point, the
 * presentation and the document before calling execute. A presentation that is not a binary
 * relation, or whose model is not an association, makes execute do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ModifyAggregationCommand extends BaseCommand{

    private UAggregationKind aggregationKind = null;
    private Pnt2d point = null;
    private IUPresentation presentation;
    private EntityStore document;

    public void setAggregationKind(UAggregationKind kind) {
        aggregationKind = kind;
    }

    public void setPoint(Pnt2d p) {
        point = p;
    }

    public void setPresentation(IUPresentation pre) {
        presentation = pre;
    }

    public void setDocument(EntityStore doc) {
        document = doc;
    }

    public void execute() {
        try {
            UAssociationEnd yourEnd = null;
            UAssociationEnd otherEnd = null;

            if (!(presentation instanceof IBinaryRelationPresentation)) {
                return;
            }
            IBinaryRelationPresentation biPresentation =
                (IBinaryRelationPresentation) presentation;
            UModelElement element = biPresentation.getModel();
            if (!(element instanceof UAssociation)) {
                return;
            }
            UAssociation association = (UAssociation) element;
            Pnt2d[] points = biPresentation.getOuterPoints();
            // IconLoader picks the end from the point and the line's outer points. The other end
            // is whichever of connections 0 and 1 the chosen end is not, so a chosen connection 0
            // gives connection 1 as the other end.
            yourEnd = IconLoader.getAssociationEnd(association, point, points);
            otherEnd = null;
            if (association.getConnection(0) != yourEnd) {
                otherEnd = association.getConnection(0);
            } else {
                otherEnd = association.getConnection(1);
            }
            SimpleAssociationEnd simpleYourEnd = new SimpleAssociationEnd(document, yourEnd);
            SimpleAssociationEnd simpleOtherEnd = new SimpleAssociationEnd(document, otherEnd);
            try {
                document.startTransaction();
                // Clearing the opposite end first means that after commit at most the chosen end
                // carries a kind other than NONE; a NONE kind leaves both ends plain.
                simpleOtherEnd.setAggregation(UAggregationKind.NONE);
                simpleYourEnd.setAggregation(aggregationKind);
                document.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                document.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
