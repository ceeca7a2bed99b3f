package unnamed;

/**
 * View that is bound to one document at a time.
 */
public interface BindableView extends ViewBase {

	/**
	* ドキュメントをバインドする．
	* @param doc ドキュメント
	*/
	public abstract void bind(BindingTarget doc);

	/**
	* バインドするドキュメントを解放する．
	*/
	public abstract void unbind();

	/**
	* ドキュメントの内容を表示に反映する．
	*/
	public abstract void refresh();

}
