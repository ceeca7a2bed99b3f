package com.fenralia.jude.api.inf.model;

import com.fenralia.jude.api.inf.presentation.ITopicPresentation;

/**
 * マインドマップを表すインタフェースです。
 * 
 */

public interface IMindMapDiagram extends IDiagram {
	/**
	 *ルートトピックを取得します。
	 * 
	 * @return ルートトピック
	 */
	ITopicPresentation getRootTopic();

}
