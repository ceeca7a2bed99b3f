package com.fenralia.judebiz.model;

import unnamed.PropertyMap;

/**
 * リスクコントロールマトリクスのインターフェイス
 */
public interface RiskControlMatrix extends PropertyMap{
	/**
	 * 親となる業務を取得する
	 */
	public Business getBusiness();
	/**
	 * 親となる業務を設定する
	 * @param business
	 */
	public void setBusiness(Business business);
}
