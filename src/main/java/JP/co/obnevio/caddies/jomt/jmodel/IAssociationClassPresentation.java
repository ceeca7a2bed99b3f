package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;
import java.util.ListIterator;

/**
 * This is the presentation interface for an association-class.
 * According to the UML Semantics Document, an association-class is a metaclass that inherits from both Class and Association.
 * Therefore, the association-class maintains the states from both the Class and Association.
 */
public interface IAssociationClassPresentation extends IClassifierPresentation {

	/**
	 * Sets the points of this presentation.
	 * @param src list of points of this presentation
	 */
	public void setPoints(List src);

	/**
	 * Returns the points of this presentation as an iterator.
	 */
	public ListIterator getPoints();

	/**
	 * Returns the list of AssociationClassAnchorPresentations
	 * which have this association-class as targetEnd.
	 * @return the list of IAssociationClassAnchorPresentations, which have this association-class as targetEnd.
	*/
	public List getAssociationClassAnchorPresentations();

}
