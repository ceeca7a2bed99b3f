/*
 * Two fixed direction kinds, ACTIVATION and RETURN, identified by text label; unlike several other
 * kind classes here it is not Cloneable.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

public final class UMessageDirectionKind implements Serializable{
	
	public static final long	serialVersionUID	= 425324957156521993L;
	
	 public static final UMessageDirectionKind 
	 							ACTIVATION 		= new UMessageDirectionKind("activation");
	 public static final UMessageDirectionKind 
	 							RETURN 		    = new UMessageDirectionKind("return");

	private String label;

	private UMessageDirectionKind(String label){
		this.label = label;
	}

	public String toString(){ return label; }

	public void setLabel(String s){
		label = s;
	}

	public boolean equals(Object obj){
		// A null argument gives false; otherwise any object whose toString equals the label
		// matches, e.g. the string "return" equals RETURN.
		if (obj == null) return false;
		else
			return label.equals(obj.toString());
	}
}
