/*
 * Draws an open arc tied to a rectangular presentation and turns it to face the element it
 * connects to. refresh copies the presentation's location and size onto the arc. updateAngle then
 * picks a direction from the classifier's client links, or failing that from its center partner,
 * and sets the arc's start angle from it. The style setters forward to the arc, several of them to
 * arc properties with other names.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.awt.geom.Arc2D;
import java.util.Iterator;
import java.util.List;

/**
 * ラベルを回転させる図形です。
 */
public class RotatedLabelFigure extends AbstractLinePresenter {
    private ArcFigure label;
    private IRectPresentation presentation;
    /**
     * When true, every later refresh makes the arc 15 units shorter than the presentation.
     */
    private boolean compact = false;

    public RotatedLabelFigure(IRectPresentation pres) {
	super();
	this.presentation = pres;
	Pnt2d p = pres.getLocation();
	// The 105 used here is also the offset that updateAngle subtracts from when it computes a new
	// start.
	label = new ArcFigure(p.x, p.y, 24, 24, 105, 150, Arc2D.OPEN);
	addChild(label, true);
	addFigureListener((FigureListener)label);
	setLineStyle(1);
	setArrowStyle(7);
	setFillStyle(2);
    }

    /**
     * Only sets the compact flag; the height changes on the next refresh.
     */
    public void setSelected(boolean selected) {
	compact = selected;
    }

    public void setLineWidth(int width) {
	label.setLineWidth(width);
    }

    public void refresh() {
	syncGeometry();
    }

    private void syncGeometry() {
	Pnt2d location = presentation.getLocation();
	label.setLocation(location.x, location.y);
	label.setWidth(getPresentationWidth());
	label.setHeight(getAvailableHeight());
	updateAngle();
    }

    public void updateAngle() {
	IClassifierPresentation pres1 = (IClassifierPresentation)((PresentationRef)getPresentationRef()).getPresentation();
	IBinaryRelationPresentation dependency = findDependency();
	IClassifierPresentation classfierPresentation = getPartnerPresentation();

	// If the classifier has neither a client link nor a center partner, the method returns and the
	// arc keeps its angle.
	if (dependency == null && classfierPresentation == null) {
	    return;
	}
	double angle = 0d;
	if (dependency != null) {
	    // If this classifier is the link's target, the direction runs from the next-to-last point
	    // to the last point; otherwise it runs from point 1 to point 0, so the link needs at least
	    // two points.
	    boolean reverseas = dependency.getTargetPresentation() == pres1 ? true : false;
	    Pnt2d[] points = dependency.getAllPoints();
	    Pnt2d source = points[1];
	    Pnt2d target = points[0];
	    if (reverseas) {
		source = points[points.length - 2];
		target = points[points.length - 1];
	    }
	    angle = source.angle(target);
	} else {
	    // The source point uses the partner's center x and its top y plus half its width.
	    Pnt2d source = new Pnt2d(classfierPresentation.getCenterX(), classfierPresentation.getLocation().y + classfierPresentation.getWidth() / 2);
	    Pnt2d target = new Pnt2d(presentation.getCenterX(), presentation.getCenterY());
	    angle = target.angle(source);
	}
	// Example: a direction of pi/2 radians, or 90 degrees, gives a start of 105 - 90 = 15; the arc
	// is changed only when this differs from its current start.
	double newAng = 105 - Math.toDegrees(angle);
	if (label.getStart() != newAng) {
	    label.setStart(newAng);
	}
    }

    private IClassifierPresentation getPartnerPresentation() {
	IClassifierPresentation pres = (IClassifierPresentation)((PresentationRef)getPresentationRef()).getPresentation();
	return pres.getCenterPartner();
    }

    /**
     * Walks all client links, skipping hidden dependencies. A dependency with a use stereotype is
     * taken at once; otherwise the last dependency or binary relation in list order wins. An empty
     * list gives null.
     */
    private IBinaryRelationPresentation findDependency() {
	IClassifierPresentation pres = (IClassifierPresentation)((PresentationRef)getPresentationRef()).getPresentation();
	IBinaryRelationPresentation dependency = null;

	List linksList = pres.getClients();
	if (linksList.isEmpty()) {
	    return dependency;
	}
	Iterator iteLinks = linksList.iterator();
	while (iteLinks.hasNext()) {
	    Object obj = iteLinks.next();
	    if (obj instanceof IDependencyPresentation) {
		IDependencyPresentation linkPresent =
		    (IDependencyPresentation)obj;
		if (SimpleDependency.isHideDependency((UDependency)linkPresent.getModel())) {
		    continue;
		}
		if (StereotypeUtils.isUseStereotype(linkPresent.getModel())) {
		    dependency = linkPresent;
		    break;
		}
		dependency = linkPresent;
	    } else if (obj instanceof IBinaryRelationPresentation) {
		dependency = (IBinaryRelationPresentation)obj;
	    } else if (obj instanceof IAssociationClassPresentation) {
		// association class presentations are ignored
	    }
	}
	return dependency;
    }

    private double getPresentationWidth() {
      return presentation.getWidth();
  }

  private double getAvailableHeight() {
      double h = presentation.getHeight();
      if (compact) {
	  // Example: a height of 60 becomes 45 when compact.
	  h -= 15;
      }
      return h;
  }

    public void setLineStyle(int style) {
	// The line style is stored as the arc's start point index; the constructor passes 1.
	label.setStartPointIndex(style);
    }

    public void setPosition(Paint paint) {
       // Sets the arc's fill color from the given paint.
       label.setFillColor(paint);
    }

    public void setArrowStyle(int style) {
	// The arrow style is stored as the arc's handle size; the constructor passes 7.
	label.setHandleSize(style);
    }

    /**
     * The fill style goes to both the arc and this figure.
     */
    public void setFillStyle(int width) {
	label.setFillStyle(width);
	super.setFillStyle(width);
    }

    public void setDepth(int depth) {
	super.setDepth(depth);
	// The arc gets the depth minus one; for example, 10 gives the arc a depth of 9.
	label.setDepth(depth - 1);
    }
}
