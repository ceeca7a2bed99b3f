package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * Data type for primitive types; declares no members beyond serialVersionUID.
 */
public class UPrimitive extends UDataType{

	/**
	 * Fixed serialization version; a change breaks reading primitives serialized before.
	 */
	public static final long	serialVersionUID	= 5930176208468129311L;
}
