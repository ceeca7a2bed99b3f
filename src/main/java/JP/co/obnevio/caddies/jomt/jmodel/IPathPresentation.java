/*
 * Presentation laid out along a Pnt2d array, with a name label and lists of stereotype and
 * constraint labels, each kind with its own default point.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.util.List;

public interface IPathPresentation extends IJomtPresentation {
    public void setPoints(Pnt2d[] pnt);

    public Pnt2d[] getPoints();

    public ILabelPresentation getNamePresentation();

    public Pnt2d getDefaultStereotypePnt();


    public void setNamePresentation(ILabelPresentation pres);
    public void updateNamePresentation();
    
    public Pnt2d getDefaultNamePnt();

    /**
     * There are three point arrays: the points that were set, all points and outer points. Each
     * has an update method with no arguments, so updating works from the presentation's current
     * state.
     */
    public Pnt2d[] getAllPoints();

    public Pnt2d[] getOuterPoints();

    
    public void updateAllPoints();
    
    public void updateOuterPoints();
    
    public void updatePoints();
    
    public Pnt2d getMiddlePnt();

    /**
     * Stereotype labels and constraint labels follow one pattern: get, add and set by int index,
     * update by an int, and get or set the whole list as a raw List.
     */
    public ILabelPresentation getStereotypePresentation(int index);
    public void addStereotypePresentation(ILabelPresentation pres);
    public void setStereotypePresentation(int index, ILabelPresentation pres);
 
    public void updateStereotypePresentation(int e);
    
    public List getStereotypePresentations();

    public void setStereotypePresentations(List list);

    public Pnt2d getDefaultConstraintPnt();
    public ILabelPresentation getConstraintPresentation(int index);

    public void addConstraintPresentation(ILabelPresentation pres);

    public void setConstraintPresentation(int index, ILabelPresentation pres);
 
    public void updateConstraintPresentation(int e);
    
    public List getConstraintPresentations();

    public void setConstraintPresentations(List list);

}
