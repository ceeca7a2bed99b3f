package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

/**
 * Kind of a pseudostate. The constructor is private, so only the kinds below exist.
 */
public final class UPseudostateKind implements Serializable, Cloneable{

	public static final long	serialVersionUID	= 6921745812076453529L;

	/**
	 * Seven kinds in all. Labels are camel case, as in "deepHistory", and also serve as toString.
	 */
	public static final UPseudostateKind INITIAL
			= new UPseudostateKind("initial");
	public static final UPseudostateKind DEEP_HISTORY
			= new UPseudostateKind("deepHistory");
	public static final UPseudostateKind SHALLOW_HISTORY
			= new UPseudostateKind("shallowHistory");
	public static final UPseudostateKind JOIN
			= new UPseudostateKind("join");
	public static final UPseudostateKind FORK
			= new UPseudostateKind("fork");
	public static final UPseudostateKind JUNCTION
			= new UPseudostateKind("junction");
	public static final UPseudostateKind CHOICE
			= new UPseudostateKind("choice");

	private String label;

	private UPseudostateKind(String label){
		this.label = label;
	}

	public String toString(){ return label; }

	/**
	 * Relabelling a shared constant changes toString and equals wherever that constant is held.
	 */
	public void setLabel(String s){
		label = s;
	}

	/**
	 * Equal when the other object has the same class and the same label.
	 */
	public boolean equals(Object obj){
		// A kind equals any object of the same class whose toString matches this label. Clones
		// therefore equal their constant, so use equals rather than ==.
		if (ColorParser.classOf(this).equals(ColorParser.classOf(obj)) &&
			 label != null) return label.equals(obj.toString());
		else
			return false;
	}

	public Object clone(){
		UPseudostateKind ln = null;
		try{
			ln = (UPseudostateKind)super.clone();
		}catch(CloneNotSupportedException e){
			// Cannot happen, because this class implements Cloneable.
			throw new InternalError();
		}

		ln.label= label;

		return ln;
	}
}
