/*
 * Association-role command whose createAssociationEnd creates nothing. It returns the parent or
 * child end of an ER relationship, chosen by the name given to setParameter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

public class SetVerbPhraseNameCommand extends SetAssociationRoleCommand {
    private String parentName = "parent";
    private String childName = "child";
    private String endName;

    public UAssociationEnd createAssociationEnd(UAssociation association,
                                                Pnt2d point,
                                                Pnt2d[] points) {

        ERRelationshipEnd result = null;

        // The cast requires the association to be an ERRelationship, and point and points are not
        // used.
        ERRelationship erRelationship = (ERRelationship)association;
        // endName starts null, so setParameter must run first. A name other than "parent" or
        // "child" returns null.
        if (endName.equals(parentName)) {
            result = erRelationship.getParentRelationshipEnd();
        } else if (endName.equals(childName)) {
            result = erRelationship.getChildRelationshipEnd();
        }
        return result;
    }

    public void setParameter(String endName) {
        this.endName = endName;
    }
}
