package unnamed;

import javax.swing.JToolBar;

/**
 * アイテム配列を保持するインタフェース。
 */
public interface ItemContainer extends UseCaseContext {

	/**
	 * ツールバーを返す。
	 * @return            ツールバー
	 */
	public JToolBar getToolBar();

	/**
	 * アイテム数を返す。
	 * @return            アイテム数
	 */
	public int getButtonCount();
	
	/**
	 * アイテムを返す。
	 * @param i            オフセット
	 * @return             アイテム
	 */
	public Context getItem(int i);
}
