package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;

/**
 * 一般化 ファインダビリティ を集めたグループ ファインダビリティ。
 *
 */
public interface IGeneralizationGroupPresentation extends ICompositeJomtPresentation {
    /**
     *
     * @param directionValue int
     */
    void setBundledDirection(int directionValue);

    /**
     *
     * @param directionValue String
     */
    void setBundledDirection(String directionValue);

    /**
     *
     * @return int
     */
    int getBundledDirection();

    /**
     *
     * @param p Pnt2d
     */
    void setBundledPoint(Pnt2d p);

    /**
     *
     * @return Pnt2d
     */
    Pnt2d getBundledPoint();

    /**
     *
     * @param aPresentation IGeneralizationPresentation
     * @throws PresentationException
     */
    void add(IGeneralizationPresentation aPresentation) throws PresentationException;

    /**
     *
     * @param aPresentation IGeneralizationPresentation
     */
    void remove(IGeneralizationPresentation aPresentation);

    /**
     *
     * @return List
     */
    List getSharedPresentations();

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getSuperPresentation();

    /**
     *
     * @param x double
     * @param y double
     */
    void setSourceEnd(double x, double y);

    /**
     *
     * @param p Pnt2d
     */
    void setSourceEnd(Pnt2d p);

    /**
     *
     * @return double
     */
    double getSourceEndX();

    /**
     *
     * @return double
     */
    double getSourceEndY();

    /**
     *
     * @return Pnt2d
     */
    Pnt2d getSourceEndPnt();

}
