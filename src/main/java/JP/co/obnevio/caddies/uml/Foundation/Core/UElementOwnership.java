package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.List;

/**
 * UModelElement and UNamespace is associated via this interface. <br>
 *
 * @see UModelElement
 * @see UNamespace */

public interface UElementOwnership extends UElement {

	/*
     * Gets the visibility
     *
     * @see UVisibilityKind
     * @see #setVisibility
     */
	public UVisibilityKind getVisibility();

	/*
     * Sets the visibility
     *
     * @param n type:UVisibilityKind
     * @see #getVisibility
     */
	public void setVisibility(UVisibilityKind n);

	/*
     * Sets the visibility
     *
     * @param s type:String
     * @see #getVisibility
     */
	public void setVisibility(String s);

	/*
     * Gets the namespace.(an owner of this)<br>
     *
     * @see #setNamespace
     * @see UNamespace
     */
	public UNamespace getNamespace();

	/*
     * Sets the namespace.(an owner of this)<br>
     *
     * @param n UNamespace
     * @see UNamespace
     * @see #getNamespace
     */
	public void setNamespace(UNamespace n);

	/**
	 * Accessor pair for the owned element, separate from the owner set through setNamespace.
	 */
	public UModelElement getOwnedElement();

	public void setOwnedElement(UModelElement n);

	/*
     * Check if can be moved in another namespace.<br>
     *
     * @param namespaceList you want to move in.
     */
	public boolean isConflict(List namespaceList);
}
