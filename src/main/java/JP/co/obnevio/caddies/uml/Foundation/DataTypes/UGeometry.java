/*
 * Names a few shape kinds by text label and holds fixed width and height values for icon shapes,
 * one set of default sizes and a smaller set for shapes drawn for objects. Only NONE,
 * OVAL_INTERFACE and ACTOR are instances; the size values are plain doubles with no link to them
 * in this code. equals compares the label with the other object's toString.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;

public class UGeometry implements Serializable {

	public static final long	serialVersionUID	= 4855035599242093751L;
	/**
	 * OVAL_INTERFACE's label is "interface", so toString and equals use that text rather than the
	 * field name.
	 */
	public static final UGeometry 
		 	    NONE  		= new UGeometry("none"),
		 	
		 	    OVAL_INTERFACE	= new UGeometry("interface"),
		 	    ACTOR 		= new UGeometry("actor");
	
	// default sizes of the icon shapes
	public static final double INTERFACE_WIDTH 		= 20.0d;
	public static final double INTERFACE_HEIGHT 	= 20.0d;
	
	/**
	 * The actor shape is taller than wide: 40 by 55, against 20 by 20 for the interface shape.
	 */
	public static final double ACTOR_WIDTH 			= 40.0d;
	public static final double ACTOR_HEIGHT 		= 55.0d;
	
	public static final double CONTROL_WIDTH 		= 40.0d;
	public static final double CONTROL_HEIGHT 		= 40.0d;
	
	public static final double BOUNDARY_WIDTH 		= 60.0d;
	public static final double BOUNDARY_HEIGHT 		= 40.0d;
	
	public static final double ENTITY_WIDTH 		= 40.0d;
	public static final double ENTITY_HEIGHT 		= 40.0d;
	
	public static final double INFORMATION_WIDTH 		= 45.0d;
	public static final double INFORMATION_HEIGHT 		= 35.0d;
	
	
	// sizes of the icon shapes drawn for objects
	public static final double OBJECT_INTERFACE_WIDTH 			= 20.0d;
	/**
	 * Object sizes shrink the defaults, e.g. the actor goes from 40 by 55 to 20 by 25.
	 */
	public static final double OBJECT_ACTOR_WIDTH 				= 20.0d;
	public static final double OBJECT_CONTROL_WIDTH 			= 25.0d;
	public static final double OBJECT_BOUNDARY_WIDTH 			= 40.0d;
	public static final double OBJECT_ENTITY_WIDTH 				= 25.0d;
	public static final double OBJECT_USECASE_WIDTH 			= 30.0d;
	public static final double OBJECT_INFORMATION_WIDTH 		= 30.0d;
	public static final double OBJECT_PACKAGE_WIDTH 				= 20.0d;
	public static final double OBJECT_INTERFACE_HEIGHT 			= 20.0d;
	public static final double OBJECT_ACTOR_HEIGHT 				= 25.0d;
	public static final double OBJECT_CONTROL_HEIGHT 			= 25.0d;
	public static final double OBJECT_BOUNDARY_HEIGHT 			= 25.0d;
	public static final double OBJECT_ENTITY_HEIGHT 				= 25.0d;
	public static final double OBJECT_INFORMATION_HEIGHT 		= 20.0d;
	public static final double OBJECT_USECASE_HEIGHT 			= 20.0d;
	public static final double OBJECT_PACKAGE_HEIGHT 				= 20.0d;
	
	private String label;

	private UGeometry(String label){
		super();
		this.label = label;
	}

	public String toString(){
		return label;
	}

	public void setLabel(String s){
		label = s;
	}

	public boolean equals(Object obj){
		if (obj == null) return false;
		return label.equals(obj.toString());
	}
}
