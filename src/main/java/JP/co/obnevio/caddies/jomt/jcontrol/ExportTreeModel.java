package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

public interface ExportTreeModel {

	/**
	 * データ構造のルート要素を取得します。
	 *
	 * @return ルート要素
	 */
	public Object getRoot();

	/**
	 * Whether the item may be picked in the selection dialog.
	 */
	public boolean isSelectable(Object item);

	/**
	 * 指定された要素の子要素を取得します。
	 *
	 * @param packageElement 親要素
	 * @return 親要素の直下にある要素のリスト
	 */
	public List getChildren(Object packageElement);
}
