package com.fenralia.jude.api.inf.model;

/**
 * ステートを表すインタフェースです。
 * 
 */
public interface IState extends INamedElement {
}
