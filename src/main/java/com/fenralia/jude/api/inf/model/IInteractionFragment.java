package com.fenralia.jude.api.inf.model;

/**
 * 相互作用断片です。
 * 
 */
public interface IInteractionFragment {
}
