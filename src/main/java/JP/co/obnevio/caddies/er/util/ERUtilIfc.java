package JP.co.obnevio.caddies.er.util;

/**
 * ER図のConstantsです。
 */
public class ERUtilIfc {

	/**
	 * 属性
	 */
	public static final String ER_ATTRIBUTE = "e21";

	/**
	 * Length/Precision
	 */
	public static final String ER_ATTRIBUTE_LENGTH_PRECISION  = "e22";

	/**
	 * デフォルト
	 */
	public static final String ER_CONSTRAINT_DEFAULT         = "e23";

	/**
	 * PK
	 */
	public static final String ER_CONSTRAINT_PK              = "e24";

	/**
	 * Not Null
	 */
	public static final String ER_CONSTRAINT_NOTNULL         = "e25";

	/**
	 * エンティティ
	 */
	public static final String ER_ENTITY                     = "e26";

	/**
	 * 物理名
	 */
	public static final String ER_PHYSICALNAME               = "e27";

	/**
	 * PK参照
	 */
	public static final String ER_REFERENCED_PK              = "e28";

	/**
	 * FK参照
	 */
	public static final String ER_REFERENCED_FK              = "e29";

	/**
	 * Relationship 1 to 子エンティティ
	 */
	public static final String ER_RELATIONSHIP               = "e30";

	/**
	 * Subtype Relationship 1 to 子エンティティ
	 */
	public static final String ER_SUBTYPE_RELATIONSHIP       = "e31";

	/**
	 * サブタイプ識別子属性
	 */
	public static final String ER_SUBTYPE_IDENTIFIER_ATTRIBUTE = "e32";

	/**
	 * 完全
	 */
	public static final String ER_SUBTYPE_COMPLETE            = "e33";

	/**
	 * パレントエンティティが必要か
	 */
	public static final String ER_IS_PARENT_NEEDED            = "e34";

	/**
	 * Cardinality
	 */
	public static final String ER_CARDINALITY                 = "e35";

	/**
	 * サブタイプ
	 */
	public static final String ER_SUB_TYPE_RECT					= "e36";
	/**
	 * サブタイプ外部キー
	 */
	public static final String ER_SUB_TYPE_FOREIGN_KEY		= "e37";

	/**
	 * サブタイプ外部キーinv
	 */
	public static final String ER_SUB_TYPE_FOREIGN_KEY_INV   = "e38";

	/**
	 * Is Identifying
	 */
	public static final String ER_RELATIONSHIP_ISIDENTIFYING				= "e39";

	/**
	 * verb phrase from parent to child
	 */
	public static final String VERB_PHRASE_PARENT_TO_CHILD    = "v5";

	/**
	 * verb phrase from child to parent
	 */
	public static final String VERB_PHRASE_CHILD_TO_PARENT    = "v6";

    /**
     * Callers match on these string values, not on the names. TYPE uses a "t" prefix, apart from
     * the "e" and "v" codes above.
     */
    public static final String TYPE = "t2";
}
