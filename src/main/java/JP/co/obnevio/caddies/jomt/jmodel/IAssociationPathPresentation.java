/*
 * Extends the association presentation contract with access to its list of association-class
 * anchor presentations.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface IAssociationPathPresentation extends IAssociationPresentation {
    public List getAssociationClassAnchorPresentations();
}
