package com.fenralia.jude.api.inf.model;

/**
 * ER関連を表すインタフェースです。
 * 
 */
public interface IERRelationship extends INamedElement {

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
	 * 親から見た動詞フレーズを取得します。
	 * @return 親から見た動詞フレーズ
	 */
	String getVerbPhraseParent();

	/**
	 * 子から見た動詞フレーズを取得します。
	 * @return 子から見た動詞フレーズ
	 */
	String getVerbPhraseChild();

	/**
	 * 識別かどうかを取得します。
	 * @return 識別の場合はtrueそうでない場合はfalse
	 */
	boolean isIdentifying();
	
	/**
	 * 非識別かどうかを取得します。
	 * @return 非識別の場合はtrueそうでない場合はfalse
	 */
	boolean isNonIdentifying();
	
	/**
	 * 多対多の関連であるかどうかを取得します。
	 * @return 多対多の場合はtrue、そうでない場合はfalse
	 */
	boolean isMultiToMulti();
	
	/**
	 * 親は必須かどうかを取得します。
	 * @return 必須の場合はtrue、そうでない場合はfalse
	 */
	boolean isParentRequired();
	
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
