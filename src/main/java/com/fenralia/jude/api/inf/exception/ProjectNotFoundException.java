package com.fenralia.jude.api.inf.exception;

/**
 * プロジェクトが見つからない場合、またはプロジェクトが開かれていない場合に投げられる例外です。
 * 
 */
public class ProjectNotFoundException extends Exception {

	/**
	 * No message or cause is set, so only the type identifies the case.
	 */
	public ProjectNotFoundException() {
		super();
	}
}
