package unnamed;

public class MapViewAdapter extends
        PanelHolder implements
        PresentationHandle {

    /**
     * コンストラクタ
     * @param view 編集対象のプロパティビューパネル
     */
    public MapViewAdapter( ElementPropertyView view ) {
        super( view ) ;
    }

    /**
     * 編集対象を取得する。
     * @return 編集対象
     */
    public PropertyTabPane getPresentation() {
        // The holder is the ElementPropertyView given to the constructor.
        ElementPropertyView v = (ElementPropertyView) this.holder ;
        return v.getCurrentPane() ;
    }

    /**
     * 編集対象のサイズを変更する。
     * @param w 　幅
     * @param h 　高さ
     */
    public void resize( int w, int h ) {
        // Resizes the holder panel itself.
        holder.setSize( w, h ) ;
    }

    public void refreshView() {
        ElementPropertyView v=((ElementPropertyView)this.holder);
        v.refresh();
    }

}
