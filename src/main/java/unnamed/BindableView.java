package unnamed;

/**
 * View that is bound to one document at a time.
 */
public interface BindableView extends ObjectListSource {

	/**
	* ドキュメントをバインドする．
	* @param doc ドキュメント
	*/
	public abstract void bind(ProjectNodeMarker doc);

	/**
	* バインドするドキュメントを解放する．
	*/
	public abstract void unbind();

	/**
	* ドキュメントの内容を表示に反映する．
	*/
	public abstract void refresh();

}
