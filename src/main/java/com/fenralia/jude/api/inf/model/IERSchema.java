package com.fenralia.jude.api.inf.model;

/**
 * ERスキーマを表すインタフェースです。
 * 
 */
public interface IERSchema extends INamedElement {
	/**
	 * ERドメインを取得します。
	 * 
	 * @return ERドメインの配列
	 */
	IERDomain[] getDomains();

	/**
	 * ERデータタイプを取得します。
	 * 
	 * @return ERデータタイプの配列
	 */
	IERDatatype[] getDatatypes();

	/**
	 * ERエンティティを取得します。
	 * 
	 * @return ERエンティティの配列
	 */
	IEREntity[] getEntities();
}
