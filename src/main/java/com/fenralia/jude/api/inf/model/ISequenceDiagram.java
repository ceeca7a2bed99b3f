package com.fenralia.jude.api.inf.model;

/**
 * シーケンス図を表すインタフェースです。
 * 
 */
public interface ISequenceDiagram extends IDiagram {
	/**
	 * 相互作用を取得します。
	 * 
	 * @return 相互作用
	 */
	IInteraction getInteraction();
}
