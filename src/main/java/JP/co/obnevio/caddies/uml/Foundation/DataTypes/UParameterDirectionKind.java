package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

/**
 * Direction of a parameter. The constructor is private, so only the kinds below exist.
 */
public final class UParameterDirectionKind implements Serializable, Cloneable{

	public static final long	serialVersionUID	= -1730574516839203842L;

	public static final UParameterDirectionKind IN
			= new UParameterDirectionKind("in");
	/**
	 * The constant is named OUTPUT, but its label, and so its toString, is "out".
	 */
	public static final UParameterDirectionKind OUTPUT
			= new UParameterDirectionKind("out");
	public static final UParameterDirectionKind RETURN
			= new UParameterDirectionKind("return");

	private String label;

	private UParameterDirectionKind(String label){
		this.label = label;
	}

	public String toString(){ return label; }

	/**
	 * The constants are shared, so relabelling one changes toString and equals wherever it is
	 * held.
	 */
	public void setLabel(String s){
		label = s;
	}

	/**
	 * Equal when the other object has the same class and the same label.
	 */
	public boolean equals(Object obj){
		// Equality rests on the label, so a clone equals the constant it came from without being
		// identical. Compare kinds with equals, not ==.
		if (ColorParser.classOf(this).equals(ColorParser.classOf(obj)) &&
			 label != null) return label.equals(obj.toString());
		else
			return false;
	}

	public Object clone(){
		UParameterDirectionKind ln = null;
		try{
			ln = (UParameterDirectionKind)super.clone();
		}catch(CloneNotSupportedException e){
			// Cannot happen, because this class implements Cloneable.
			throw new InternalError();
		}

		ln.label= label;

		return ln;
	}
}
