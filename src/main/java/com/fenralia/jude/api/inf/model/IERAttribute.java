package com.fenralia.jude.api.inf.model;

/**
 * ER図属性を表すインタフェースです。
 * 
 */
public interface IERAttribute extends INamedElement {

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
	 * 主キーかどうかを判断します。
	 * @return 主キーであればtrue、そうでなければfalse
	 */
	boolean isPrimaryKey();

	/**
	 * 外部キーかどうかを判断します。
	 * @return 外部キーであればtrue、そうでなければfalse
	 */
	boolean isForeignKey();

	/**
	 * ERドメインを取得します。
	 * @return ERドメイン
	 */
	IERDomain getDomain();

	/**
	 * ERデータタイプを取得します。
	 * @return ERデータタイプ
	 */
	IERDatatype getDatatype();

	/**
	 * 長さ／精度を取得します。
	 * @return 長さ／精度
	 */
	String getLengthPrecision();

	/**
	 * NOT NULL制約があるかどうかを取得します。
	 * @return NOT NULLの場合はtrue、そうでない場合はfalse
	 */
	boolean isNotNull();

	/**
	 * 初期値を取得します。
	 * @return 初期値
	 */
	String getDefaultValue();

	/**
	 * 制約を取得します。
	 * @param name 制約名
	 * @return 制約
	 */
	IConstraint getConstraint(String name);

	/**
	 * 参照している主キーを取得します。
	 * @return 参照している主キー
	 */
	IERAttribute getReferencedPrimaryKey();

	/**
	 * 参照している外部キーを取得します。
	 * @return 参照している外部キー
	 */
	IERAttribute[] getReferencedForeignKeys();
	
	/**
	 * 参照している関連を取得します。
	 * @return 参照している関連
	 */
	IERRelationship getReferencedRelationship();
	
	/**
	 * 参照しているサブタイプ関連を取得します。
	 * @return 参照しているENTITYを含むサブタイプ関連
	 */
	IERSubtypeRelationship[] getReferencedSubtypeRelationships();

	/**
	 * ENTITY内でのサブタイプの弁別属性としているかどうかを取得します。
	 * @return ENTITY内でのサブタイプの弁別属性である場合は<code>IERSubtypeRelationship</code>、
	 * そうでない場合は<code>null</code>
	 */
	IERSubtypeRelationship getSubtypeForeignKeyInv();
}
