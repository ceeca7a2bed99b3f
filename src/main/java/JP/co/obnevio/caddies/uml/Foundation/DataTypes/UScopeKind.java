package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

/**
 * Owner scope of a feature. The constructor is private, so only INSTANCE and CLASSIFIER exist.
 */
public final class UScopeKind implements Serializable, Cloneable{

	public static final long	serialVersionUID	= -5264010742402738163L;

	/**
	 * Apart from clones, these two are the only instances, and clones equal them by label.
	 */
	public static final UScopeKind INSTANCE
			= new UScopeKind("instance");
	public static final UScopeKind CLASSIFIER
			= new UScopeKind("classifier");

	private String label;

	private UScopeKind(String label){
		this.label = label;
	}

	public String toString(){ return label; }

	public void setLabel(String s){
		label = s;
	}

	/**
	 * Equal when the other object has the same class and the same label.
	 */
	public boolean equals(Object obj){
		// After the class check, the label is compared with the other object's toString, so a
		// clone of INSTANCE equals INSTANCE.
		if (ColorParser.classOf(this).equals(ColorParser.classOf(obj)) &&
			 label != null) return label.equals(obj.toString());
		else
			return false;
	}

	public Object clone(){
		UScopeKind ln = null;
		try{
			ln = (UScopeKind)super.clone();
		}catch(CloneNotSupportedException e){
			// Cannot happen, because this class implements Cloneable.
			throw new InternalError();
		}

		ln.label= label;

		return ln;
	}
}
