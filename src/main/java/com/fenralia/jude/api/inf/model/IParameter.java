package com.fenralia.jude.api.inf.model;

/**
 * パラメータを表すインタフェースです。
 * 
 */
public interface IParameter extends INamedElement {
	/**
	 * 型をクラスで指定された場合に、そのクラスを取得します。<br>
	 * 型が指定されていなかった場合には、<code>null</code>が返ります。
	 * 
	 * @return パラメータの型を指定したクラス
	 */
	IClass getType();

	/**
	 * パラメータの型を文字列で取得します。
	 * 
	 * @return パラメータの型
	 */
	String getTypeExpression();
}
