package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

import unnamed.HyperlinkHolder;

/**
 * ユースケース図の「ユースケース」へのアクセス方法を取り決めるインタフェースです。
 */
public interface UUseCase extends UClassifier,HyperlinkHolder
{

	  //
	  // extend Association End
	  //

	  /**
	   * 拡張リレーションのエンドを追加します。
	   * 
	   * @param extend add のパラメータ。拡張リレーションのエンド
	   */
	  public abstract void addExtend( UExtend extend );

	  /**
	   * 拡張リレーションのエンドを削除します。
	   * addExtend(UExtend extend) にて指定された拡張リレーションのエンドが削除されます。
	   * 
	   * @param extend remove のパラメータ。拡張リレーションのエンド
	   */
	  public abstract void removeExtend( UExtend extend );

	  /**
	   * 拡張リレーションのエンドを全て削除します。
	   */
	  public abstract void removeAllExtends();

	  /**
	   * 拡張リレーションのエンドの set を返します。
	   * addExtend(UExtend extend) にて指定された拡張リレーションのエンドが返ります。
	   * 
	   * @return 拡張リレーションのエンド
	   */
	  public abstract List getExtend();

	  //
	  // include Association End
	  //

	  /**
	   * 包含リレーションのエンドを追加します。
	   * 
	   * @param include add のパラメータ。包含リレーションのエンド
	   */
	  public abstract void addInclude( UInclude include );

	  /**
	   * 包含リレーションのエンドを削除します。
	   * addInclude(UInclude include) にて指定された包含リレーションのエンドが削除されます。
	   * 
	   * @param include remove のパラメータ。包含リレーションのエンド
	   */
	  public abstract void removeInclude( UInclude include );

	  /**
	   * 包含リレーションのエンドを全て削除します。
	   */
	  public abstract void removeAllIncludes();

	  /**
	   * 包含リレーションのエンドを返します。
	   * addInclude(UInclude include) にて指定された包含リレーションのエンドが返ります。
	   * 
	   * @return 包含リレーションのエンド
	   */
	  public abstract List getInclude();

	  //
	  // extend Association End Inv
	  //

	/**
	 * 拡張リレーションのエンド逆参照を追加します。
	 * 
	 * @param extend add のパラメータ。拡張リレーションのエンド逆参照
	 */
	  public abstract void addExtendBaseInv( UExtend extend );

	  /*
	   * 拡張リレーションのエンド逆参照を削除します。
	   * addExtendBaseInv(UExtend extend) にて指定された拡張リレーションのエンド逆参照が削除されます。
	   * 
	   * @param extend remove のパラメータ。拡張リレーションのエンド逆参照
	   */
	  public abstract void removeExtendBaseInv( UExtend extend );

	  /**
	   * 拡張リレーションのエンド逆参照を全て削除します。
	   */
	  public abstract void removeAllExtendBaseInvs();

	  /**
	   * 拡張リレーションのエンド逆参照の set を返します。
	   * addExtendBaseInv(UExtend extend) にて指定された拡張リレーションのエンド逆参照が返ります。
	   * 
	   * @return 拡張リレーションのエンド逆参照
	   */
	  public abstract List getExtendBaseInv();

	  //
	  // include Association End Inv
	  //

	  /**
	   * 包含リレーションのエンド逆参照を追加します。
	   * 
	   * @param include add のパラメータ。包含リレーションのエンド逆参照
	   */
	  public abstract void addAdditionInv( UInclude include );

	  /**
	   * 包含リレーションのエンド逆参照を削除します。
	   * addAdditionInv(UInclude include) にて指定された包含リレーションのエンド逆参照が削除されます。
	   * 
	   * @param include remove のパラメータ。包含リレーションのエンド逆参照
	   */
	  public abstract void removeAdditionInv( UInclude include );

	  /**
	   * 包含リレーションのエンド逆参照を全て削除します。
	   */
	  public abstract void removeAllAdditionInvs();

	  /**
	   * 包含リレーションのエンド逆参照の set を返します。
	   * addAdditionInv(UInclude include) にて指定された包含リレーションのエンド逆参照が返ります。
	   * 
	   * @return 包含リレーションのエンド逆参照
	   */
	  public abstract List getAdditionInvs();

	  //
	  // Extension Point
	  //

	/**
	 * 拡張ポイントを持つユースケースを追加します。
	 * 
	 * @param extensionPoint add のパラメータ。拡張ポイントを持つユースケース
	 */
	  public abstract void addExtensionPoint( UExtensionPoint extensionPoint );
	
	/**
	 * 拡張ポイントを持つユースケースを削除します。
	 * addExtensionPoint(UExtensionPoint Location) にて指定された拡張ポイントを持つユースケースが削除されます。
	 * 
	 * @param extensionPoint remove のパラメータ。拡張ポイントを持つユースケースを指定します。
	 */
	  public abstract void removeExtensionPoint( UExtensionPoint extensionPoint );

	/**
	 * 拡張ポイントを持つユースケースを全て削除します。
	 */
	  public abstract void removeAllExtensionPoints();

	  /**
	   * 拡張ポイントを持つユースケースの set を返します。
	   * addExtensionPoint(UExtensionPoint extensionPoint) にて指定された拡張ポイントを持つユースケースの set が返ります。
	   * 
	   * @return 拡張ポイントを持つユースケースの set
	   */
	  public abstract List getExtensionPoints();
		  
} // End of interface UUseCase
