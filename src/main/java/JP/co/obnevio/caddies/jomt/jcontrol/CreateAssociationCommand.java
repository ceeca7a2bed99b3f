/*
 * Builds the model for an association drawn between two classifier presentations. The source and
 * target models become the association's two ends, and each connection then gets the navigable
 * type and aggregation held in this command's fields. Those fields are filled through the setters,
 * so the setters must be called before createRelationModel; if they are not, both ends keep an
 * empty name and NONE aggregation. When an end classifier is an interface, the command's stored
 * presentation for that end is swapped for a partner presentation and its end point is adjusted
 * for interface notation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import java.util.Iterator;

import unnamed.EntityStore;
import unnamed.StereotypeUtils;

public class CreateAssociationCommand extends CreateRelationCommand {

    /**
     * The endOne values go to connection 0, built from the source model, and the endTwo values go
     * to connection 1, built from the target model.
     */
    private String endOneName = "";
    private String endTwoName = "";
    private UAggregationKind endOneAggregation = UAggregationKind.NONE;
    private UAggregationKind endTwoAggregation = UAggregationKind.NONE;

    public UModelElement createRelationModel(EntityStore doc) {
        // Both models are cast to UClassifier, so a source or target whose model is some other
        // kind fails here with a ClassCastException before any association is created.
        UClassifier[] ends = new UClassifier[2];
        ends[0] = (UClassifier) this.sourcePresentation.getModel();
        ends[1] = (UClassifier) this.targetPresentation.getModel();

        UAssociation association = new SimpleAssociation(doc).createAssociation(ends);
        SimpleAssociationEnd sae;

        // One wrapper variable is reused. The second assignment rebinds it to connection 1, so
        // each end's settings stay separate.
        sae = new SimpleAssociationEnd(doc, association.getConnection(0));
        sae.setNavigableType(this.endOneName);
        sae.setAggregation(this.endOneAggregation);

        sae = new SimpleAssociationEnd(doc, association.getConnection(1));
        sae.setNavigableType(this.endTwoName);
        sae.setAggregation(this.endTwoAggregation);

        // The interface checks run after the association exists. They may replace the stored
        // presentations, so any later reader of sourcePresentation or targetPresentation sees the
        // partner instead.
        if (StereotypeUtils.isInterfaceClassifier(ends[0])) {
            // The cast on the next line rereads the field. changeEndPointForIF therefore runs on
            // the partner when one was found, and on the original presentation otherwise.
            this.replaceWithPartner((IClassifierPresentation) this.sourcePresentation);
            ((IClassifierPresentation) this.sourcePresentation).changeEndPointForIF();
        }
        if (StereotypeUtils.isInterfaceClassifier(ends[1])) {
            this.replaceWithPartner((IClassifierPresentation) this.targetPresentation);
            ((IClassifierPresentation) this.targetPresentation).changeEndPointForIF();
        }

        return association;
    }

    // switches the end presentation to its partner whose notation type is 1
    private void replaceWithPartner(IClassifierPresentation cp) {
        // Partners are scanned in iteration order and only the first with notation type 1 is
        // taken. If no partner matches, neither stored presentation changes.
        Iterator itr = (cp.getPartner()).iterator();
        while (itr.hasNext()) {
            IClassifierPresentation current = (IClassifierPresentation) itr.next();
            if (current.getNotationType() == 1) {
                // The match is by reference. If both ends are the same presentation, only
                // sourcePresentation is replaced.
                if (cp == this.sourcePresentation) {
                    this.sourcePresentation = current;
                } else {
                    this.targetPresentation = current;
                }
                break;
            }
        }
    }

    public void setEndOneName(String value) {
        this.endOneName = value;
    }

    public void setEndTwoName(String value) {
        this.endTwoName = value;
    }

    public void setEndOneAggregation(UAggregationKind value) {
        this.endOneAggregation = value;
    }

    public void setEndTwoAggregation(UAggregationKind value) {
        this.endTwoAggregation = value;
    }
}
