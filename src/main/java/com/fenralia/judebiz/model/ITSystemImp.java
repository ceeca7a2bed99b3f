/*
 * IT system model with only the inherited key-value store and name.
 */
package com.fenralia.judebiz.model;

public class ITSystemImp extends CommonDataObjectImp implements ITSystem {

	public static final long serialVersionUID = -8144553543720503504L;
}
