/*
 * Declares the contract for a path presentation with two ends, source and target, each tied to an
 * IUPresentation and placed by a coordinate. Ends are set through overloads that take either two
 * doubles or a Pnt2d, and are read back as separate X and Y values or as a Pnt2d. It also declares
 * a rectangle for each end, a right-angle flag with a matching point update, a self-relation check
 * and a visibility flag.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 線で描画されるファインダビリティ。
 *
 */
public interface IBinaryRelationPresentation extends IPathPresentation {
    /**
     *
     * @param source
     */
    void setSourcePresentation(IUPresentation source);

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getSourcePresentation();

    /**
     *
     * @param dest
     */
    void setTargetPresentation(IUPresentation dest);

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getTargetPresentation();

    /**
     *
     * @param x
     * @param y
     */
    void setSourceEnd(double x, double y);

    /**
     *
     * @param p
     */
    void setSourceEnd(Pnt2d p);

    /**
     *
     * @param x
     * @param y
     */
    void setTargetEnd(double x, double y);

    /**
     *
     * @param p
     */
    void setTargetEnd(Pnt2d p);

    double getSourceEndX();

    double getSourceEndY();

    double getTargetEndX();

    double getTargetEndY();

    boolean isSelfRelation();

    void updatePointsForRightAngle();

    Pnt2d getSourceEndPnt();

    Pnt2d getTargetEndPnt();

    Rectangle2d getSourceRect();

    Rectangle2d getTargetRect();

    void setRightAngleConstraint(boolean rightAngleConst);

    boolean isRightAngleConstraint();

    boolean isVisibility();


    void setVisibility(boolean visibility);

}
