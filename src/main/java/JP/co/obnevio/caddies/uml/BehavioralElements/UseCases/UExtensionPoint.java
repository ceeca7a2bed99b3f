package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.ULocationReference;

/**
 * ユースケース図の「拡張ポイント」へのアクセス方法を取り決めるインタフェースです。
 */
public interface UExtensionPoint extends UModelElement
{

	/**
	 * 位置用のテキストを返します。
	 *
	 * @return 位置用のテキスト
	 */
	public abstract ULocationReference getLocation();

	/**
	 * 位置用のテキストを設定します。
	 * この拡張ポイントの位置用のテキストに引数がセットされます。
	 *
	 * @param location set のパラメータ。位置用のテキスト
	 */
	public abstract void setLocation( ULocationReference location );

	/**
	 * 拡張ポイントを持つユースケースを返します。
	 *
	 * @return 拡張ポイントを持つユースケース
	 */
	public abstract UUseCase getExtensionPointInv();

	/**
	 * 拡張ポイントを持つユースケースを設定します。
	 * このインタフェースが持つ拡張ポイントを持つユースケースに引数がセットされます。
	 *
	 * @param extensionPointInv set のパラメータ。拡張ポイントを持つユースケース
	 */
	public abstract void setExtensionPointInv( UUseCase extensionPointInv );

} // end of interface UExtensionPoint
