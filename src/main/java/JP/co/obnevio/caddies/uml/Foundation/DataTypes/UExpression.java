/*
 * Pairs a language name with an uninterpreted body as one expression, the base for the other
 * expression types here. Both parts start as new default UName and UUninterpreted objects and can
 * be replaced through the setters; clone rebuilds them from their contents, and equals compares
 * both parts.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

public class UExpression
	implements Serializable, Cloneable
{
	public static final long serialVersionUID = 8271663839569138121L;

	public UName       language = new UName();
	public UUninterpreted  body = new UUninterpreted();

	public UExpression(){
	}

	public UExpression(UName language){
		setLanguage(language);
	}

	public UExpression(UUninterpreted body){
		setBody(body);
	}
	
	public UExpression(UName language, UUninterpreted body){
		setLanguage(language);
		setBody(body);
	}

	public UName getLanguage(){
		return language;
	}

	public void setLanguage(UName language){
		this.language = language;
	}

	public UUninterpreted getBody(){
		return body;
	}

	public void setBody(UUninterpreted body){
		this.body = body;
	}
	
	// the copy gets its own language and body objects
	public Object clone(){
		UExpression ln = null;
		try{
			ln = (UExpression)super.clone();
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}
		
		// language and body must be non-null here, since their getters are called; a setter given
		// null makes clone throw NullPointerException.
		ln.language = new UName(language.getName());
		ln.body = new UUninterpreted(body.getBody());
		
		return ln;
	}
	
	public boolean equals(Object obj){	
		if(ColorParser.classOf(this).equals(ColorParser.classOf(obj))
				&& obj instanceof UExpression){
			UExpression exp = (UExpression)obj;
			return (body.equals(exp.getBody()) && language.equals(exp.getLanguage()));
		}else{
			return false;
		}
	}
}
