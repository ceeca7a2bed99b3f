package com.fenralia.jude.api.inf.exception;

/**
 * プロジェクトが他のユーザーにロックされている場合に投げられる例外です。
 * 
 */
public class ProjectLockedException extends Exception {

	/**
	 * No message or cause is set, so only the type identifies the case.
	 */
	public ProjectLockedException() {
		super();
	}
}
