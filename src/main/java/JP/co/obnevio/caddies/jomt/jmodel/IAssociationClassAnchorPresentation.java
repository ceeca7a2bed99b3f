package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * This is the presentation interface for an association-class anchor.
 */
public interface IAssociationClassAnchorPresentation extends IBinaryRelationPresentation {

	/**
	 * Sets the presentation of the associated association-class.
	 * @param p The association-class presentation.
	 */
	public void setAssociationClassPresentation(IUPresentation p);

	/**
	 * Returns the association-class presentation.
	 * @return IUPresentation The presentation of the associated association-class.
	 */
	public IUPresentation getAssociationClassPresentation();

	/**
	 * Sets the association-path presentation.
	 * @param path the association-path presentation.
	 */
	public void setAssociationPathPresentation(IAssociationPresentation path);

	/**
	 * Returns the association-path presentation.
	 * @return IUPresentation the presentation of the association.
	 */
	public IUPresentation getAssociationPathPresentation();

}
