/*
 * Runs a PresentationLayout over the iterator's elements by collecting items, laying out nodes and
 * routing edges in that order. It then renders the items with DiagramSymbols and with
 * TypeFormatter.
 */
package unnamed;

import java.util.ListIterator;

/** ヘッダラベル情報を作成するユーティリティです。*/
public class ListHeaderLabels {

	/**
	 * ヘッダ情報を文字列の配列として構築します。
	 * @param i 要素のイテレータ
	 * @return 2要素の文字列配列
	 */
	public static String[] buildHeaderLabels(ListIterator i) {
		PresentationLayout layout = new PresentationLayout(i);
		layout.collectItems();
		layout.layoutNodes();
		layout.routeAllEdges();
		
		String[] textArray = new String[2];
		textArray[0] = new DiagramSymbols()
			.render(layout.getItems());
		textArray[1] = new TypeFormatter()
			.render(layout.getItems());
		return textArray;
	}
}
