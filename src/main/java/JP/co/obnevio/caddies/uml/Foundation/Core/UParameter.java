package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;

/**
 * パラメータを扱うインターフェースです。
 *
 */
public interface UParameter extends UModelElement {

	/**
	 * デフォルト値を返します。
	 *
	 * @return
	 */
	public UExpression getDefaultValue();

	/**
	 * デフォルト値を設定します。
	 *
	 * @param value
	 */
	public void setDefaultValue(UExpression value);

	/**
	 * パラメータの方向を返します。
	 *
	 * @return
	 */
	public UParameterDirectionKind getKind();

	/**
	 * パラメータの方向を設定します。
	 *
	 * @param dk
	 */
	public void setKind(UParameterDirectionKind dk);

	/**
	 * このパラメータを持つ振る舞いフィーチャを返します。
	 *
	 * @return
	 */
	public UBehavioralFeature getBehavioralFeature();

	/**
	 * このパラメータを持つ振る舞いフィーチャを設定します。
	 *
	 * @param feature
	 */
	public void setBehavioralFeature(UBehavioralFeature feature);

	/**
	 * 型を返します。
	 *
	 * @return
	 */
	public UClassifier getType();

	/**
	 * 型を設定します。
	 *
	 * @param cls
	 */
	public void setType(UClassifier cls);

	/**
	 * 型がインターフェースでないことを検証します。
	 */
	public void ensureType();
}
