package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

/**
 * Visibility of an owned element or feature. The constructor is public, so a visibility can be built from its label, as UElementOwnershipImp.setVisibility(String) does.
 */
public final class UVisibilityKind implements Serializable, Cloneable{

	public static final long	serialVersionUID	= 3326419618713950571L;

	public static final UVisibilityKind PUBLIC
			= new UVisibilityKind("public");
	public static final UVisibilityKind PROTECTED
			= new UVisibilityKind("protected");
	public static final UVisibilityKind PRIVATE
			= new UVisibilityKind("private");
	public static final UVisibilityKind PACKAGE
			= new UVisibilityKind("package");

	private String label;

	/**
	 * Because the constructor is public, new UVisibilityKind("public") is a separate instance from
	 * PUBLIC. equals still holds for them, but == does not.
	 */
	public UVisibilityKind(String label){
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
		// Labels are compared only after the class check, so any instance built from "private"
		// equals PRIVATE.
		if (ColorParser.classOf(this).equals(ColorParser.classOf(obj)) &&
			 label != null) return label.equals(obj.toString());
		else
			return false;
	}

	public Object clone(){
		UVisibilityKind ln = null;
		try{
			ln = (UVisibilityKind)super.clone();
		}catch(CloneNotSupportedException e){
			// Cannot happen, because this class implements Cloneable.
			throw new InternalError();
		}

		ln.label= label;

		return ln;
	}
}
