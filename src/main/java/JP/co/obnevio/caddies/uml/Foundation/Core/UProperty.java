package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * Interface for property.<br>
 * 
 */
public interface UProperty extends UConnectableElement, UStructuralFeature {

	/**
	 * @return boolean
	 */
	boolean isComposite();

	/**
	 * @return UAssociation
	 */
	UAssociation getAssociation();
	/**
	 * @param asc
	 *            UAssociation
	 */
	void setAssociation(UAssociation asc);

	/**
	 * @return UAggregationKind
	 */
	UAggregationKind getAggregation();
	/**
	 * @param ag
	 *            UAggregationKind
	 */
	void setAggregation(UAggregationKind ag);

	/**
	 * @return UExpression
	 */
	public UExpression getInitialValue();

	/**
	 * @param expression
	 *            UExpression
	 */
	public void setInitialValue(UExpression expression);

	/**
	 * @return list
	 */
	public List getPartWithPortInvs();

	/**
	 * @param uConnectorEnd
	 *            UConnectorEnd
	 */
	public void addPartWithPortInv(UConnectorEnd uConnectorEnd);

	/**
	 * @param uConnectorEnd
	 *            UConnectorEnd
	 */
	public void removePartWithPortInv(UConnectorEnd uConnectorEnd);

	/**
	 * Removes all part-with-port inverse ends.
	 */
	public void removeAllPartWithPortInvs();

	/**
	 * @return String
	 */
	public String getNameAndType();

}
