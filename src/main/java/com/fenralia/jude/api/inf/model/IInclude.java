package com.fenralia.jude.api.inf.model;

/**
 * 包含関係を表すインタフェースです。
 * 
 */
public interface IInclude extends INamedElement {
	/**
	 * 包含されるユースケースを取得します。
	 * 
	 * @return 包含されるユースケース
	 */
	IUseCase getAddition();

	/**
	 * 包含するユースケースを取得します。
	 * 
	 * @return 包含するユースケース
	 */
	IUseCase getIncludingCase();
}
