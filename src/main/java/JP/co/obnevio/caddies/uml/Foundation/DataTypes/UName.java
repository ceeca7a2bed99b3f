/*
 * Wraps a plain string name, empty by default, that toString returns and setLabel replaces; equals
 * needs the same ColorParser.classOf result and equal names.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

import unnamed.ColorParser;

public final class UName implements Serializable{
	
	public static final long	serialVersionUID	= -1949240144812983484L;
	public String body = "";
	public UName()
	{
	}

	public UName(String name)
	{
		this.body = name;
	}

	public String getName(){
		return body;
	}

	public String toString(){
		return getName();
	}

	public void setLabel(String s){
		body = s;
	}
	
	public boolean equals(Object obj){
		if(ColorParser.classOf(this).equals(ColorParser.classOf(obj))
				&& obj instanceof UName){
			UName e = (UName)obj;
			if(e != null){
				// This name must be non-null, since equals is called on it; a null other name just
				// gives false.
				return this.getName().equals(e.getName());
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
