/*
 * Changeability kinds NONE, FROZEN and ADDONLY, each a text label; unlike the other kind classes
 * here, the constructor is public and normalizes two alternative spellings before storing the
 * label.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

public final class UChangeableKind implements Serializable, Cloneable{

	public static final long	serialVersionUID	= 7325085696726097661L;
	
	 public static final UChangeableKind NONE     = new UChangeableKind("none");
	 public static final UChangeableKind FROZEN   = new UChangeableKind("frozen");
	 public static final UChangeableKind ADDONLY  = new UChangeableKind("addonly");

	private String label;

	/**
	 * Maps the alternative spellings "changeable" and "addOnly" onto "none" and "addonly".
	 */
	public UChangeableKind(String label){
		this.label = label;
		
		// The label must not be null, since equals is called on it; e.g. new
		// UChangeableKind("changeable") equals NONE because both labels end up as "none".
		if (label.equals("changeable")) this.label = "none";
		else if (label.equals("addOnly")) this.label = "addonly";
	}

	public String toString(){ return label; }

	public void setLabel(String s){
		label = s;
	}

	public boolean equals(Object obj){	
		if(ColorParser.classOf(this).equals(ColorParser.classOf(obj))
				&& label != null){
			return label.equals(obj.toString());
		}else{
			return false;
		}
	}

	public Object clone(){
		UChangeableKind ln = null;
		try{
			ln = (UChangeableKind)super.clone();
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}
		
		ln.label= label;
		
		return ln;
	}
}
