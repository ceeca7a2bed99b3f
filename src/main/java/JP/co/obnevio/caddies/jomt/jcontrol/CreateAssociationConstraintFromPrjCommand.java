/*
 * Chooses the model element a constraint attaches to, using the active diagram editor's selection
 * and the click point. With exactly one selected object that is an association presentation, a
 * click near the middle of the line returns the association itself. Otherwise
 * IconLoader.getAssociationEnd picks an end from the same point and outer points. Any other
 * selection yields null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.PresentationRef;

public class CreateAssociationConstraintFromPrjCommand extends CreateConstraintCommand {

    public UModelElement findTarget() {
      DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
      Object[] os = editor.getSelectedObjects();
      if( 1!=os.length) {
        return null;
      }
      // The click point is mapped from view to model coordinates so it can be compared with the
      // outer points, which are in model space.
      CoordinateMapper viewport  = editor.getViewport();
      double x = viewport.toModelX(getClickPoint().x);
      double y = viewport.toModelY(getClickPoint().y);
      Pnt2d logicalPoint = new Pnt2d(x,y);
      IUPresentation p2 = ((PresentationRef) os[0]).getPresentation();
      IAssociationPresentation ap = null;
      UModelElement ae = null;
      if( p2 instanceof IAssociationPresentation) {
        ap = (IAssociationPresentation) p2;
        UAssociation a =(UAssociation)ap.getModel();
        Pnt2d[] pnts = ap.getOuterPoints();

        if(isNearMidpoint(logicalPoint,pnts)) {
          return a;
        }
        ae =  IconLoader.getAssociationEnd(a,logicalPoint,pnts);
      }
      return ae;
    }
    /**
     * Only the first and last outer points count, and the click must lie within a quarter of their
     * distance from the midpoint. For a line from (0,0) to (100,0), d is 50: a click at (70,0)
     * gives 20/50 = 0.4 and counts as near, while (80,0) gives 0.6 and does not. Coincident end
     * points make d zero, so the ratio is infinite or NaN and the result is false.
     */
    private boolean isNearMidpoint(Pnt2d p, Pnt2d[] pnts) {
      Pnt2d start = pnts[0];
      Pnt2d end = pnts[pnts.length-1];

      double d = start.distance(end)/2;
      Pnt2d midp = new Pnt2d();
      midp.interpolate(start, end, 0.5);
      double dst = p.distance(midp);
      if(dst/d<0.5) {
        return true;
      }
      return false;
    }

}
