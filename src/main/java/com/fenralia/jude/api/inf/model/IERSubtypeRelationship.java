package com.fenralia.jude.api.inf.model;

/**
 * ERサブタイプ関連を表すインタフェースです。
 * 
 */
public interface IERSubtypeRelationship extends INamedElement {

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
	 * 弁別属性を取得します。
	 * @return 弁別属性
	 */
	IERAttribute getDiscriminatorAttribute();
	
	/**
	 * 完全指定の関連であるかどうか
	 * @return 完全指定の場合はtrue、そうでない場合はfalse
	 */
	boolean isConclusive();
	
	/**
	 * 親エンティティを取得します。
	 * @return 親エンティティ
	 */
	IEREntity getParent();

	/**
	 * 子エンティティを取得します。
	 * @return 子エンティティ
	 */
	IEREntity getChild();
	
	/**
	 * 外部キーを取得します。
	 * @return 外部キー
	 */
	IERAttribute[] getForeignKeys();
	
	
}
