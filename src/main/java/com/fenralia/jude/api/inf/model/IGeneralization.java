package com.fenralia.jude.api.inf.model;

/**
 * 一般 化関係を表すインタフェースです。
 * 
 */
public interface IGeneralization extends INamedElement {
	/**
	 * 親側のクラスを取得します。
	 * 
	 * @return 親側のクラス
	 */
	IClass getSuperType();

	/**
	 * 子側のクラスを取得します。
	 * 
	 * @return 子側のクラス
	 */
	IClass getSubType();
}
