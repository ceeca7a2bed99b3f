package com.fenralia.jude.api.inf.model;

/**
 * ERデータタイプを表すインタフェースです。
 * 
 */
public interface IERDatatype extends INamedElement {

	/**
	 * 長さ制約を取得します。
	 * @return 長さ制約
	 */
	String getLengthConstraint();
	
	/**
	 * 精度制約を取得します。
	 * @return 精度制約
	 */
	String getPrecisionConstraint();
	
	/**
	 * デフォルト長さ／精度を取得します。
	 * @return デフォルト長さ／精度
	 */
	String getDefaultLengthPrecision();
	
	/**
	 * 説明文を取得します。
	 * @return 説明文
	 */
	String getDescription();
	
}
