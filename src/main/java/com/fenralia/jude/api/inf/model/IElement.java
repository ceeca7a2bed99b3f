package com.fenralia.jude.api.inf.model;

/**
 * エレメントを表す基本インタフェースです。
 * 
 */
public interface IElement {
	/**
	 * 識別子を取得します。
	 * 
	 * @return 識別子
	 */
	String getId();

	/**
	 * 所有者 を取得します。
	 * 
	 * @return 所有者
	 */
	IElement getOwner();

	/**
	 * 添付されたコメントを取得します。
	 * 
	 * @return 取得したコメントの配列
	 */
	IComment[] getComments();

	/**
	 * このエレメントのステレオタイプを文字列配列で取得します。
	 * 
	 * @return ステレオタイプの配列
	 */
	String[] getStereotypes();

	/**
	 * このエレメントに指定されているタグ付き値を取得します。
	 * 
	 * @return タグ付き値の配列
	 */
	ITaggedValue[] getTaggedValues();
}
