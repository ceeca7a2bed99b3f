package com.fenralia.jude.api.inf.model;

/**
 * ダイアグラムを表すインタフェースです。
 * 
 */
public interface IDiagram extends INamedElement {
	/**
	 * 自由記述エリアのテキストデータを取得します。
	 * 
	 * @return 自由記述エリアのテキストの文字列配列。
	 */
	String[] getText();
}
