package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

import java.util.List;

/**
 * ユースケース図の「拡張」へのアクセス方法を取り決めるインタフェースです。
 */
public interface UExtend extends URelationship
{

	/**
	 * 基底のユースケースを設定します。
	 * このインタフェースが持つ基底ユースケースに引数がセットされます。
	 *
	 * @param base set のパラメータ。基底のユースケース
	 */
	public abstract void setBase(UUseCase base);

	/**
	 * 基底のユースケースを返します。
	 * setBase(UUseCase Base) にて指定されたユースケースが返ります。
	 *
	 * @return 基底のユースケース
	 */
	public abstract UUseCase getBase();

	/**
	 * 拡張されるユースケースを設定します。
	 * このインタフェースが持つ拡張されるユースケースに引数がセットされます。
	 *
	 * @param extension set のパラメータ。拡張されるユースケース
	 */
	public abstract void setExtension(UUseCase extension);

	/**
	 * 拡張をユースケースを返します。
	 * setExtension(UUseCase extension) にて指定されたユースケースが返ります。
	 *
	 * @return 拡張されるユースケース
	 */
	public abstract UUseCase getExtension();

	/**
	 * 拡張位置を追加します。
	 *
	 * @param extension add のパラメータ。
	 */
	public abstract void addLocation(UExtensionPoint extension);

	/**
	 * 拡張位置を削除します。
	 * addLocation(UExtensionPoint location) にて指定された拡張位置が削除されます。
	 *
	 * @param location remove のパラメータ。拡張位置を指定します。
	 */
	public abstract void removeLocation(UExtensionPoint location);

	/**
	 * 拡張位置を全て削除します。
	 */
	public abstract void removeAllLocations();

	/**
	 * 拡張位置の set を返します。
	 * addLocation(UExtensionPoint extension) にて指定された拡張位置の set が返ります。
	 *
	 * @return 拡張位置の set
	 */
	public abstract List getLocations();

	/**
	 * 拡張の条件を返します。
	 *
	 * @return 拡張の条件
	 */
	public abstract UBooleanExpression getCondition();

	/**
	 * 拡張の条件を設定します。
	 * この拡張の条件に引数が設定されます。
	 *
	 *  @param condition set のパラメータ。拡張の条件
	 */
	public abstract void setCondition(UBooleanExpression condition);

}  // End of interface UExtend
