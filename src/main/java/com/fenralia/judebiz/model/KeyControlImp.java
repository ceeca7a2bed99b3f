/*
 * Key control model adding a risk reference to the inherited key-value store; setting the risk
 * calls setChanged, and its text form is the control purpose.
 */
package com.fenralia.judebiz.model;

import unnamed.PropertyPanel;

public class KeyControlImp extends CommonDataObjectImp implements KeyControl{
	
	public static final long serialVersionUID = -2072568363331246886L;

	private Risk risk = null;

	public Risk getRisk() {
		return risk;
	}

	public void setRisk(Risk risk) {
		this.risk = risk;
		setChanged();
	}
	public String getParentName(){
		return PropertyPanel.getNamespacePath(this);
	}
	
	public String toString(){
		return this.getString("control_purpose");
	}
}
