package unnamed;

/**
 * パスの表示/非表示機能インターフェースです。<br>
 *
 */
public interface PathVisibilityControl {

	/**
	 * パスの表示／非表示を切り替えます。<br>
	 * 
	 * @param visibility 表示状態。
	 */
	public void setPathVisibility(int visibility);
}
