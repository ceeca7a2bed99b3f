package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

/**
 * Procedure text of a method body; language, body, cloning and equality all come from
 * UExpression.
 */
public class UProcedureExpression extends UExpression{

	public static final long	serialVersionUID	= 2183665049731246187L;

	/**
	 * Empty constructor; language and body start as UExpression sets them.
	 */
	public UProcedureExpression(){

	}
}
