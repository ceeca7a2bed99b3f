package com.fenralia.jude.api.inf.model;

/**
 * ERエンティティを表すインタフェースです。
 * 
 */
public interface IEREntity extends INamedElement {

	/**
	 * 論理名を取得します。
	 * @return 論理名
	 */
	String getLogicalName();

	/**
	 * 物理名を取得します。
	 * @return 物理名
	 */
	String getPhysicalName();

	/**
	 * エンティティーの種類（実テーブル,ビュー,サブタイプ）を取得します。
	 * @return エンティティーの種類
	 */
	String getType();

	/**
	 * 主キーを取得します。
	 * @return 主キー
	 */
	IERAttribute[] getPrimaryKeys();

	/**
	 * 外部キーを取得します。
	 * @return 外部キー
	 */
	IERAttribute[] getForeignKeys();

	/**
	 * 非主キーを取得します。
	 * @return 非主キー
	 */
	IERAttribute[] getNonPrimaryKeys();

	/**
	 * 子カーディナリティ側の関連を取得します。
	 * @return 子カーディナリティ側の関連
	 */
	IERRelationship[] getChildrenRelationships();

	/**
	 * 親カーディナリティ側の関連を取得します。
	 * @return 親カーディナリティ側の関連
	 */
	IERRelationship[] getParentRelationships();

	/**
	 * 親サブタイプとしてのサブタイプ関連を取得します。
	 * @return 親サブタイプとしてのサブタイプ関連
	 */
	IERSubtypeRelationship[] getChildrenSubtypeRelationships();

	/**
	 * 子スーパータイプとしてのサブタイプ関連を取得します。
	 * @return 子スーパータイプとしてのサブタイプ関連
	 */
	IERSubtypeRelationship[] getParentSubtypeRelationships();
}
