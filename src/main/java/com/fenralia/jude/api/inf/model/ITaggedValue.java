package com.fenralia.jude.api.inf.model;

/**
 * モデルエレメントに対して定義された拡張情報を持つタグ付き値を表すインタフェースです。
 * 
 */
public interface ITaggedValue extends IElement {
	/**
	 * タグ付き値のキーを取得します。
	 * 
	 * @return タグ付き値のキー
	 */
	String getKey();

	/**
	 * タグ付き値を取得します。
	 * 
	 * @return タグ付き値
	 */
	String getValue();
}
