package com.fenralia.jude.api.inf.model;

/**
 * ERドメインを表すインタフェースです。
 * 
 */
public interface IERDomain extends INamedElement {
	/**
	 * データタイプ名を取得します。
	 * 
	 * @return データタイプ名
	 */
	String getDatatypeName();

	/**
	 * 長さ・精度を取得します。
	 * 
	 * @return 長さ・精度
	 */
	String getLengthPrecision();
}
