/*
 * Boolean-valued expression type whose constructors mirror UExpression's, setting language, body
 * or both; clone relies on UExpression's clone and only narrows the result type.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

public class UBooleanExpression extends UExpression{

	public static final long	serialVersionUID	= -1669164807746231334L;

	public UBooleanExpression(){

	}

	public UBooleanExpression(UName language){
		setLanguage(language);
	}

	public UBooleanExpression(UUninterpreted body){
		setBody(body);
	}
	
	public UBooleanExpression(UName language, UUninterpreted body){
		setLanguage(language);
		setBody(body);
	}
	
	public Object clone() {
		return (UBooleanExpression)super.clone();
	}
}
