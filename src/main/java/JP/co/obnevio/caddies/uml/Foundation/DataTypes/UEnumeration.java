/*
 * Enumeration as a UDataType subtype, adding only its own serialization version.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

public class UEnumeration extends UDataType{

	public static final long	serialVersionUID	= -2428922861821440034L;
}
