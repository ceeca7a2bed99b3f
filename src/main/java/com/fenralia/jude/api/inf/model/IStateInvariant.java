package com.fenralia.jude.api.inf.model;

/**
 * 状態不変条件を表すインタフェースです。
 * 
 */
public interface IStateInvariant extends IInteractionFragment {
	// IInteractionFragmentを参照
}
