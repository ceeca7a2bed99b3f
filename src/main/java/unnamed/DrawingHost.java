package unnamed;

/**
 * ダイアグラムを表示するコンポーネントのインターフェースです。
 */
public interface DrawingHost extends ProjectEventListener {

    /**
     * コンポーネントビューを生成します。
     * @param holder  このコンポーネントビューの要素を保持するホルダ
     * @param vertical 垂直方向の場合は真
     * @return 生成されたコンポーネントビュー
     */
    public Context createComponentView(InteractionContext holder, boolean vertical);

    /**
     * ダイアグラムを再描画します。
     */
    public void repaintView();

    /**
     * 親のコンポーネントを返します。
     * @return 親のコンポーネント
     */
    public DiagramEditor getParentView();

    /**
     * 背景を設定します。
     * @param image 背景
     */
    public void setLayer(Paint image);

    /**
     * このコンポーネントの描画オブジェクトを返します。
     * @return Descriptor
     */
    public Descriptor getCanvas();
}
