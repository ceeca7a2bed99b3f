package com.fenralia.jude.api.inf.exception;

/**
 * プロジェクトファイルに互換性がない場合に投げられる例外です。
 * 
 */
public class NonCompatibleException extends Exception {

	/**
	 * No message or cause is set, so only the type identifies the case.
	 */
	public NonCompatibleException() {
		super();
	}
}
