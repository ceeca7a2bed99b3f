package com.fenralia.jude.api.inf.model;

/**
 * クラス図を表すインタフェースです。
 * 
 */
public interface IClassDiagram extends IDiagram {
}
