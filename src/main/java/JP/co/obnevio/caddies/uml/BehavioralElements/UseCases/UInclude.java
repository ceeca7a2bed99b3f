package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;

/**
 * ユースケース図の「包含」へのアクセス方法を取り決めるインタフェースです。
 */
public interface UInclude extends URelationship
{

	/**
	 * 基底のユースケースを設定します。
	 * このインタフェースが持つ基底ユースケースに引数がセットされます。
	 *
	 * @param base set のパラメータ。基底のユースケース
	 */
	public abstract void setBase( UUseCase base );

	/**
	 * 基底のユースケースを返します。
	 * setBase(UUseCase Base) にて指定されたユースケースが返ります。
	 *
	 * @return 基底のユースケース
	 */
	public abstract UUseCase getBase();

	/**
	 * 付加されるユースケースを設定します。
	 * このインタフェースが持つ付加されるユースケースに引数がセットされます。
	 *
	 * @param addition set のパラメータ。付加されるユースケース
	 */
	public abstract void setAddition( UUseCase addition );

	/**
	 * 付加されるユースケースを返します。
	 * setAddition(UUseCase addition) にて指定されたユースケースが返ります。
	 *
	 * @return 付加されるユースケース
	 */
	public abstract UUseCase getAddition();

}  // End of interface UInclude
