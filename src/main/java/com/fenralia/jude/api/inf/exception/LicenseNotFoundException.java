package com.fenralia.jude.api.inf.exception;

/**
 * ライセンスが見つからない場合に投げられる例外です。
 * 
 */
public class LicenseNotFoundException extends Exception {

	/**
	 * No message or cause is set, so only the type identifies the case.
	 */
	public LicenseNotFoundException() {
		super();
	}
}
