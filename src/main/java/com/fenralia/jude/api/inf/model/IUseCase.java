package com.fenralia.jude.api.inf.model;

/**
 * ユースケースを表すインタフェースです。
 * 
 */
public interface IUseCase extends IClass {
	/**
	 * 拡張点を取得します。
	 * 
	 * @return 拡張点
	 */
	IExtentionPoint[] getExtensionPoints();

	/**
	 * 包含関係を取得します。
	 * 
	 * @return 包含関係
	 */
	IInclude[] getIncludes();

	/**
	 * 包含される側の包含関係を取得します。
	 * 
	 * @return 包含関係
	 */
	IInclude[] getAdditionInvs();

	/**
	 * 拡張関係を取得します。
	 * 
	 * @return 拡張関係
	 */
	IExtend[] getExtends();

	/**
	 * 拡張される側の拡張関係を取得します。
	 * 
	 * @return 拡張関係
	 */
	IExtend[] getExtendedCaseInvs();
}
