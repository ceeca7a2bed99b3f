package com.fenralia.jude.api.inf.model;

/**
 * ER図を表すインタフェースです。
 * 
 */
public interface IERDiagram extends IDiagram {
}
