package com.fenralia.jude.api.inf.model;

/**
 * クラス を表すインタフェースです。
 * 
 */
public interface IClass extends INamedElement {
	/**
	 * クラスが抽象 か否かを判断します。
	 * 
	 * @return クラスが抽象の場合にはtrue、 具象の場合にはfalse
	 */
	boolean isAbstract();

	/**
	 * クラスが葉 か否かを判断します。
	 * 
	 * @return クラスが葉の場合にはtrue、 そうでない場合はfalse
	 */
	boolean isLeaf();

	/**
	 * クラスがアクティブ か否かを判断します。
	 * 
	 * @return クラスがアクティブの場合にはtrue、そうでない場合はfalse
	 */
	boolean isActive();

	/**
	 * 属性を取得します。
	 * 
	 * @return 属性
	 */
	IAttribute[] getAttributes();

	/**
	 * 操作を取得します。
	 * 
	 * @return 操作
	 */
	IOperation[] getOperations();

	/**
	 * ネストされたクラスを返します。
	 * 
	 * @return ネストされたクラス
	 */
	IClass[] getNestedClasses();

	/**
	 * 一般 化関係にあるクラスを取得します。
	 * 
	 * @return 一般 化関係にあるクラスのうち、 このクラスから見て親 であるクラス
	 */
	IGeneralization[] getGeneralizations();

	/**
	 * 一般 化関係にあるクラスを取得します。
	 * 
	 * @return 一般 化関係にあるクラスのうち、 このクラスから見て子 であるクラス
	 */
	IGeneralization[] getSpecializations();

	/**
	 * スーパークラス との実現 関係を取得します。
	 * 
	 * @return 実現 関係にあるクラスのうち、 このクラスから見て上 にあるクラス
	 */
	IRealization[] getSupplierRealizations();

	/**
	 * インターフェース との実装関係を取得します。
	 * 
	 * @return 実現 関係にあるクラスのうち、 このクラスから見て下 にあるクラス
	 */
	IRealization[] getClientRealizations();
}
