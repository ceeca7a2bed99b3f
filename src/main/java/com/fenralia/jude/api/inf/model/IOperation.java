package com.fenralia.jude.api.inf.model;

/**
 * 操作を表すインタフェースです。
 * 
 */
public interface IOperation extends INamedElement {
	/**
	 * パラメータを表す配列を取得します。
	 * 
	 * @return パラメータの配列
	 */
	IParameter[] getParameters();

	/**
	 * リターンの型をクラスで指定した場合に、 そのクラスを取得します。<br>
	 * リターンの型が指定されていなかった場合には、 <code>null</code>が返ります。
	 * 
	 * @return リターンの型を表す<code>IClass</code>
	 */
	IClass getReturnType();

	/**
	 * 操作リターンの型を取得します。
	 * 
	 * @return リターンの型
	 */
	String getReturnTypeExpression();

	/**
	 * 操作がリーフ か否かを判断します。
	 * 
	 * @return 操作がリーフの場合はtrue、その他の場合はfalse
	 */
	boolean isLeaf();

	/**
	 * 操作が抽象 か否かを判断します。
	 * 
	 * @return 操作が抽象の場合はtrue、その他の場合はfalse
	 */
	boolean isAbstract();
	
	/**
	 * 操作のスコープがクラス単位か否かを判断します。
	 * 
	 * @return 操作のスコープがクラス単位の場合はtrue、その他の場合はfalse
	 */
	boolean isStatic();
}
