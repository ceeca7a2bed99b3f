package com.fenralia.jude.api.inf.model;

/**
 * 拡張点を表すインタフェースです。
 * 
 */
public interface IExtentionPoint extends INamedElement {
}
