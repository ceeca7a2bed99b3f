/*
 * Fixed instances SEQUENTIAL, GUARDED and CONCURRENT each hold a text label used by toString and
 * by equals, and clone produces a distinct instance with the same label.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

public final class UCallConcurrencyKind implements Serializable, Cloneable{
	
	public static final long	serialVersionUID	= -1146486953560621303L;
	
	 public static final UCallConcurrencyKind 
	 	 SEQUENTIAL 	= new UCallConcurrencyKind("sequential");
	 public static final UCallConcurrencyKind 
	 	 GUARDED 		= new UCallConcurrencyKind("guarded");
	 public static final UCallConcurrencyKind 
	 	 CONCURRENT 	= new UCallConcurrencyKind("concurrent");

	private String label;

	private UCallConcurrencyKind(String label){
		this.label = label;
	}

	public String toString(){ return label; }

	public void setLabel(String s){
		label = s;
	}

	/**
	 * Compares the label with the other object's string form.
	 */
	public boolean equals(Object obj){
		// Compares against the other object's toString, so any object with matching text is equal,
		// e.g. GUARDED.equals("guarded") is true.
		if (obj == null) return false;
		else
			return label.equals(obj.toString());
	}
	
	public Object clone(){
		UCallConcurrencyKind ln = null;
		try{
			ln = (UCallConcurrencyKind)super.clone();
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}
		
		ln.label= label;
		
		return ln;
	}
}
