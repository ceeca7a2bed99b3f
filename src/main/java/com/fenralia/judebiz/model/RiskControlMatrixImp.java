/*
 * Risk control matrix model keeping a reference to its parent business beside the inherited
 * key-value store; setBusiness does not call setChanged.
 */
package com.fenralia.judebiz.model;

/**
 * リスクコントロールマトリクスのモデル
 */
public class RiskControlMatrixImp extends CommonDataObjectImp implements RiskControlMatrix {
    
	private static final long serialVersionUID = 7137330861554468086L;
	
	private Business business = null;

	public Business getBusiness() {
		return business;
	}
	
	public void setBusiness(Business business) {
		this.business = business;
	}
}
