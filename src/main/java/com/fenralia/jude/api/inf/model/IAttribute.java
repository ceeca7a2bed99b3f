package com.fenralia.jude.api.inf.model;

/**
 * 属性を表すインタフェースです。
 * 
 */
public interface IAttribute extends INamedElement {
	/**
	 * 型をクラスで指定された場合に、そのクラスを取得します。 型が指定されていなかった場合には、<code>null</code>が返ります。
	 * 
	 * @return 属性の型を表す <code>IClass</code> インタフェース
	 */
	IClass getType();

	/**
	 * 属性の型を取得します。
	 * 
	 * @return 属性の型
	 */
	String getTypeExpression();

	/**
	 * 属性の初期値を取得します。
	 * 
	 * @return 属性の初期値
	 */
	String getInitialValue();

	/**
	 * 属性が構造可変 か否かを判断します。
	 * 
	 * @return 属性が構造可変の場合にはtrue、 不変（frozen）の場合は false
	 */
	boolean isChangeable();

	/**
	 * この属性の所有者になっている関連を取得します。
	 * 
	 * @return 属性の所有者になっている関連
	 */
	IAssociation getAssociation();

	/**
	 * 修飾子を取得します。
	 * 
	 * @return 修飾子を表す属性
	 */
	IAttribute[] getQualifiers();

	/**
	 * 多重度を取得します。
	 * 
	 * @return 多重度
	 */
	IMultiplicityRange[] getMultiplicity();

	/**
	 * 属性の派生可否を取得します。
	 * 
	 * @return 派生属性ならtrue、そうでないならfalse
	 */
	boolean isDerived();

	/**
	 * 属性が複合属性 か否かを判断します。
	 * 
	 * @return 属性が複合属性 の場合にはtrue、 そうでない場合にはfalse
	 */
	boolean isComposite();

	/**
	 * 属性が集約属性 か否かを判断します。
	 * 
	 * @return 属性が集約属性 の場合にはtrue、 そうでない場合にはfalse
	 */
	boolean isAggregate();
	
	/**
	 * 属性の有効・無効を取得する 
	 * 
	 * @return 属性が有効の場合にはtrue、無効の場合にはfalse
	 */
	boolean isEnable();
	
	/**
	 * 属性のスコープを取得する 
	 * 
	 * @return 属性がインスタンスに対するもののの場合にはfalse,クラスに対するものの場合にはtrue
	 */
	boolean isStatic();
}
