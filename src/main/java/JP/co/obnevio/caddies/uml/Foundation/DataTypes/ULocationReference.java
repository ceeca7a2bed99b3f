package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

/**
 * Location of an extension point; stored with the extension point, so it must be Serializable.
 * Declares no members beyond serialVersionUID.
 */
public class ULocationReference implements Serializable{

	/**
	 * Serialization version; changing it makes stored location references unreadable.
	 */
	public static final long	serialVersionUID	= -8861316645094736372L;
}
