package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UProcedureExpression;

/**
 * メソッドを扱うインターフェースです。
 * 
 */
public interface UMethod extends UBehavioralFeature {

	/**
	 * 手続きを返します。
	 * 
	 * @return
	 */
	public UProcedureExpression getBody();

	/**
	 * 手続きを設定します。
	 * 
	 * @param b
	 */
	public void setBody(UProcedureExpression b);

	/**
	 * オペレーションを返します。
	 * 
	 * @return
	 */
	public UOperation getSpecification();

	/**
	 * オペレーションを設定します。
	 * 
	 * @param s
	 */
	public void setSpecification(UOperation s);
}
