/*
 * Contract for setting and reading a boolean attribute-constraint visibility flag.
 */
package unnamed;

public abstract interface AttributeConstraintVisibility {
	public abstract void setAttributeConstraintVisibility(
			boolean visible);

	public abstract boolean getAttributeConstraintVisibility();
}
