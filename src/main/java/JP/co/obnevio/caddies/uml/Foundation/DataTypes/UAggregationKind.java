/*
 * Fixed instances NONE, AGGREGATE and COMPOSITE each carry a text label that toString returns and
 * equals compares, so two distinct objects with the same label match, as after clone or
 * deserialization.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

public final class UAggregationKind implements Serializable, Cloneable{
	
	public static final long	serialVersionUID	= -259514805478361755L;

	public static final UAggregationKind NONE
			= new UAggregationKind("none");
	public static final UAggregationKind AGGREGATE
			= new UAggregationKind("aggregate");
	public static final UAggregationKind COMPOSITE
			= new UAggregationKind("composite");

	private String label;
	
	private UAggregationKind(String label){
		this.label = label;
	}

	public void setLabel(String s){
		label = s;
	}

	public String toString(){ return label; }

	/**
	 * Equal when the other object has the same class and the same label.
	 */
	public boolean equals(Object obj){
		// A clone of COMPOSITE passes this test, since clone keeps the label; a null label makes
		// every comparison false.
		if (ColorParser.classOf(this).equals(ColorParser.classOf(obj)) &&
			 label != null) return label.equals(obj.toString());
		else
			return false;
	}

	public Object clone(){
		UAggregationKind ln = null;
		try{
			ln = (UAggregationKind)super.clone();
		}catch(CloneNotSupportedException e){
			throw new InternalError();
		}
		
		ln.label= label;
		
		return ln;
	}
}
