/*
 * Data type classifier built on UClassifierImp, adding only a serialization version.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

public class UDataType extends UClassifierImp{

	public static final long	serialVersionUID	= -376671310584686850L;
}
