/*
 * Binary relation presentation for a link with two ends, A and B, each a ULinkEnd with its own
 * role label presentation and default role point.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;


public interface IObjectLinkPresentation extends IBinaryRelationPresentation {
    public ULinkEnd getLinkEndA();

    public ULinkEnd getLinkEndB();

    /**
     * Role labels come in a set per end: update, get and set for A and for B, each label an
     * ILabelPresentation.
     */
    public void updateRoleAPresentation();
    public Pnt2d getDefaultRoleAPnt();
    public Pnt2d getDefaultRoleBPnt();
    public Pnt2d getDefaultMultiplicityAPnt();
    public void updateRoleBPresentation();

    public ILabelPresentation getRoleAPresentation();
    public void setRoleAPresentation(ILabelPresentation rolePresentation);
    public ILabelPresentation getRoleBPresentation();
   public void setRoleBPresentation(ILabelPresentation rolePresentation);
}
