package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.Serializable;

import unnamed.ColorParser;

/**
 * Uninterpreted text held in the public field body, such as a definition or a tagged value.
 */
public final class UUninterpreted implements Serializable, Cloneable{

	public static final long	serialVersionUID	= -4411520985387710522L;
	/**
	 * Starts empty rather than null, so equals and toString work until a null is set.
	 */
	public String body = "";

	/**
	 * The model element whose definition this text is, or null.
	 */
	public UModelElement definitionInv = null;

	public UUninterpreted()
	{
	}

	/**
	 * body is stored as given, including null.
	 */
	public UUninterpreted(String body)
	{
		this.body = body;
	}

	public String getBody(){
		return body;
	}

	public void setBody(String s){
		body = s;
	}

	public UModelElement getDefinitionInv(){
		return definitionInv;
	}

	public String toString(){
		// Returns null when body is null.
		return getBody();
	}

	public boolean equals(Object obj){
		if(ColorParser.classOf(this).equals(ColorParser.classOf(obj))
				&& obj instanceof UUninterpreted){
			UUninterpreted e = (UUninterpreted)obj;
			// A null body on this side throws NullPointerException.
			return this.getBody().equals(e.getBody());
		}else{
			return false;
		}
	}

	public Object clone(){
		UUninterpreted ln = null;
		try{
			ln = (UUninterpreted)super.clone();
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}

		// Object.clone has already copied both fields, so the copy keeps the same definitionInv
		// reference.
		ln.body= body;

		return ln;
	}
}
