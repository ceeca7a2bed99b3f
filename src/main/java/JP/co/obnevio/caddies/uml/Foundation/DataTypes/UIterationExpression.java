/*
 * Iteration expression subtype of UExpression, constructible empty or with a body only.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

public class UIterationExpression extends UExpression{

	public UIterationExpression(){
		
	}

	public UIterationExpression(UUninterpreted body){
		setBody(body);
	}

}
