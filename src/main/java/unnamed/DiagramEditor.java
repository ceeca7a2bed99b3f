package unnamed;

/**
 * A context whose diagram can be refreshed and switched between editable and read-only.
 */
public interface DiagramEditor extends Context {
	
	void refresh();
	
	/**
	 * 設定してある図の編集可否を
	 * 設定する。
	 * @param enabled
	 */
	void setEditable(boolean enabled);
}
