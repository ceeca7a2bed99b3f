package com.fenralia.jude.api.inf.model;

/**
 * 拡張関係を表すインタフェースです。
 * 
 */
public interface IExtend extends INamedElement {
	/**
	 * 拡張されるユースケースを取得します。
	 * 
	 * @return 拡張されるユースケース
	 */
	IUseCase getExtendedCase();

	/**
	 * 拡張するユースケースを取得します。
	 * 
	 * @return 拡張するユースケース
	 */
	IUseCase getExtension();
}
