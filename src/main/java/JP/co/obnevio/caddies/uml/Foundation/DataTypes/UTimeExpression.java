package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * Time expression of a time event; language, body, cloning and equality all come from
 * UExpression.
 */
public class UTimeExpression extends UExpression{

	/**
	 * Serialization version of time expressions; keep it unchanged so saved ones still load.
	 */
	public static final long	serialVersionUID	= -7153046672394827520L;

	public UTimeExpression(){

	}
}
