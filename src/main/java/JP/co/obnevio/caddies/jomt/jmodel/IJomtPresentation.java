/*
 * Declares the base contract for diagram presentation elements. It extends the raw Comparable and
 * IUPresentation, handles geometry through Pnt2d, Vec2d and Rectangle2d, and reaches model data
 * through UStereotype and UConstraint. Its members form groups an implementer keeps consistent:
 * placement (location, local movement, depth), containment (container, composite parent, group,
 * top container), stereotype and constraint text with their model lookups, and notation and icon
 * choice. Because Comparable is raw, compareTo takes an Object, and implementers define any
 * ordering.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

public interface IJomtPresentation extends Comparable, IUPresentation {
    /**
     * Int notation codes declared beside getNotationType and setNotationType: NOTATION_NORMAL is
     * 0, NOTATION_ICON is 1 and NOTATION_CUSTOMIZED_ICON is 2.
     */
    public static final int NOTATION_NORMAL = 0;
    public static final int NOTATION_ICON = 1;

    public static final int NOTATION_CUSTOMIZED_ICON = 2;

    /**
     * Default icon size: ICON_DEFAULT_HEIGHT and ICON_DEFAULT_WIDHT are both 20.0, so a default
     * icon is square.
     */
    public static final double ICON_DEFAULT_HEIGHT = 20.0d;

    public static final double ICON_DEFAULT_WIDHT = 20.0d;

    public IUPresentation getCompositeParent();

    public IRectPresentation getContainer();

    public void setContainer(IRectPresentation container);

    public void setLocation(Pnt2d p);

    public Pnt2d getLocation();

    public void setLocalMovement(Vec2d p);

    public Vec2d getLocalMovement();

    public void shiftLocalMovement(Vec2d currentMovement);

    public Pnt2d getMovedLocation();

    public void setDepth(int depth);

    /**
     * setDepth is overloaded for int and String, while getDepth returns int, so the implementer
     * converts the String form.
     */
    public void setDepth(String depth);

    public int getDepth();

    public void setCompositeParent(IUPresentation uiPres);

    public void move(Vec2d vec);

    public String getStereotypeString();

    public String getStereotypeString(int index);

    public String getStereotype();

    public UStereotype getStereotypeModel(int index);

    public UStereotype getStereotypeModel();

    public boolean getConstraintVisibility();

    public void setConstraintVisibility(boolean cv);

    public String getConstraintString();

    public String getConstraintString(int index);

    public String getConstraint();

    public UConstraint getConstraintModel(int index);

    public UConstraint getConstraintModel();

    public Rectangle2d getBoundsRect();

    public boolean isBelongToGroup();

    public void setGroup(ICompositeJomtPresentation group);

    public void unsetGroup();

    public ICompositeJomtPresentation getGroup();

    public IJomtPresentation getTopContainer();

    public void resizeContainer();

    public boolean isLegalParent(IJomtPresentation parent);

    public String getAliasName();

    public int getNotationType();

    public void setNotationType(int notationType);

    public String getIconID();

    public void setIconID(String iconID);

    public boolean isValidIcon();
}
