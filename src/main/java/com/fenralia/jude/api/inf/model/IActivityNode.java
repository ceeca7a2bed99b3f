package com.fenralia.jude.api.inf.model;

/**
 * アクティビティノードを表すインタフェースです。
 * 
 */
public interface IActivityNode extends INamedElement {
}
