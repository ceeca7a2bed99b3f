/*
 * Two fixed direction kinds, REQUIRE and PROVIDED, each a text label used by toString and equals;
 * the class is not Cloneable.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

public final class UOperationDirectionKind implements Serializable{
	
	public static final long	serialVersionUID	= -1476859309969483518L;
	
	public static final UOperationDirectionKind
		 REQUIRE 	= new UOperationDirectionKind("require");
	public static final UOperationDirectionKind
		 PROVIDED 	= new UOperationDirectionKind("provided");

	private String label;

	private UOperationDirectionKind(String label){
		this.label = label;
	}

	public String toString(){ return label; }

	public void setLabel(String s){
		label = s;
	}

	public boolean equals(Object obj){
		// Matching is by text, so the string "provided" equals PROVIDED; null gives false.
		if (obj == null) return false;
		else
			return label.equals(obj.toString());
	}
}
