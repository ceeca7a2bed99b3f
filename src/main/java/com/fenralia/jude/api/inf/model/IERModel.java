package com.fenralia.jude.api.inf.model;

/**
 * ERモデルを表すインタフェースです。
 * 
 */
public interface IERModel extends IModel {
	/**
	 * ERスキーマを取得します。
	 * 
	 * @return ERスキーマの配列
	 */
	IERSchema[] getSchemata();
}
