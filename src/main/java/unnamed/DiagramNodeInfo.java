package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * One element to show on a diagram that CreateOrUpdateDiagramCommand creates or updates: the
 * model element, the body color, where the node goes and which compartments it shows.
 * RelationPresenter draws only the relations whose model elements are listed.
 */
public class DiagramNodeInfo {

    private UModelElement modelElement;
    private Paint owner;
    private Pnt2d offset;
    private Pnt2d location;
    private boolean fixed;
    private boolean visible;

    /**
     * @param modelElement the element to show
     * @param owner body color, or null for the default color
     * @param offset the point the node is put at, or null to leave the node where it is created
     * @param location the anchor of the node on that point, as a fraction of its width and height
     * @param fixed whether the attributes are shown
     * @param visible whether the operations are shown
     */
    public DiagramNodeInfo(UModelElement modelElement, Paint owner, Pnt2d offset,
            Pnt2d location, boolean fixed, boolean visible) {
        this.modelElement = modelElement;
        this.owner = owner;
        this.offset = offset;
        this.location = location;
        this.fixed = fixed;
        this.visible = visible;
    }

    public UModelElement getModelElement() {
        return modelElement;
    }

    /**
     * null means the default body color.
     */
    public Paint getOwner() {
        return owner;
    }

    public Pnt2d getOffset() {
        return offset;
    }

    /**
     * Fraction of the node's width and height, so (0.5, 0.5) puts the node's center on the offset
     * point.
     */
    public Pnt2d getLocation() {
        return location;
    }

    /**
     * Whether the attributes are shown, not whether the node is fixed.
     */
    public boolean isFixed() {
        return fixed;
    }

    /**
     * Whether the operations are shown, not whether the node is visible.
     */
    public boolean isVisible() {
        return visible;
    }
}
