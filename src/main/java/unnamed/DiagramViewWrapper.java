package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * ダイアグラムビューのラッパークラスです。
 * 
 */
public class DiagramViewWrapper extends ViewWrapper implements CanvasView {

    /**
     * コンストラクタです。
     * 
     * @param viewCanvas ViewCanvas
     */
    public DiagramViewWrapper(ViewCanvas viewCanvas) {
        // The wrapped component is assumed to be a ViewCanvas; every method below casts it, so
        // passing a wrapper built on anything else fails with ClassCastException on first use.
        super(viewCanvas);
    }
    
    /**
     * キャンバスビューをアクティブにします。<br>
     */
    public void activate() {
        ((ViewCanvas) component).activate();
    }    
    
    /**
     * キャンバスビューを非アクティブにします。<br>
     */
    public void deactivate() {
        ((ViewCanvas) component).deactivate();
    }
    
    /**
     * ビューの再描画を行います。<br>
     */
    public void repaintView() {
        ((ViewCanvas) component).repaint();
    }
    
    /**
     * 指定されたアイテムをキャンバス上に追加します。<br>
     * @param Item 追加アイテム
     */
    public void addElement(DiagramItem Item) {
        ((ViewCanvas) component).addItem(Item);
    }
    
    /**
     * 指定されたアイテムを図面上から取り除きます。<br>
     * @param element 対象アイテム
     */
    public void removeElement(DiagramItem element) {
        ((ViewCanvas) component).removeItem(element);
    }
    
    /**
     * すべてのアイテムを図面上から取り除きます。<br>
     */
    public void clearItems() {
        ((ViewCanvas) component).removeAllItems();
    }

    /**
     * すべてのアイテムの状態を更新します。<br>
     */
    public void refreshItems() {
        ((ViewCanvas) component).refreshItems();
    }

    /**
     * すべての子ビューの状態をリセットします。<br>
     */
    public void resetItems() {
        ((ViewCanvas) component).resetItems();
    }

    /**
     * 指定矩形内のアイテムを取得します。<br>
     * @param clip 指定矩形
     * @param modifiers 修飾子
     * @param enclose 包含モード
     * @return 指定矩形内のアイテムのリスト
     */
    public List pickItems(Rectangle clip, int modifiers, boolean enclose) {
        // The result list comes straight from the canvas; whether callers may modify it depends on
        // ViewCanvas.
        return ((ViewCanvas) component).pickItems(clip, modifiers, enclose);
    }
    
    /**
     * ビューを最新のデータにするため
     * リセットします。
     */
    public void reset() {
        ((ViewCanvas) component).resetView();
    }
    
    /**
     * ビューの情報を検証します。<br>
     */
    public void validateView() {
        ((ViewCanvas) component).validateView();
    }
    
    /**
     * 選択されているアイテムを返します。<br>
     * @return 選択中アイテムのリスト
     */
    public List getSelectedItems() {
        // Returns the canvas list as is, with no copy made here.
        return ((ViewCanvas) component).getSelectedItems();
    }

    /**
     * ビューにフォーカスをセットします。<br>
     */
    public void focusView() {
        ((ViewCanvas) component).focusView();
    }

    /**
     * 指定した修飾子に該当するアイテムの
     * リストを返します。<br>
     * @param modifiers 修飾子
     * @return アイテムのリスト
     */
    public List getItemsAt(int modifiers) {
        // Passes the modifier mask through to the canvas without interpreting it.
        return ((ViewCanvas) component).getItemsAt(modifiers);
    }
    
    /**
     * 表示をリフレッシュします。<br>
     */
    public void refreshUI() {
        ((ViewCanvas) component).updateUI();
    }

    /**
     * 子要素を取得します。
     * 
     * @return 子要素配列
     */
    public FigureGroup[] getChildren() {
        // Returns the canvas array as is.
        return ((ViewCanvas) component).getChildren();
    }
    
    /**
     * 背景用ペイントを生成します。
     * 
     * @return Paint
     */
    public Paint createBackground() {
        // Wraps the canvas background color at call time; later color changes are not tracked by
        // the returned Paint.
        return new ColorValue(((ViewCanvas) component).getBackground());
    }
    
    /**
     * 子要素があるかを返します。
     * 
     * @return true: 子要素あり
     */
    public boolean hasContent() {
        // Delegates the emptiness test entirely to the canvas.
        return ((ViewCanvas) component).hasContent();
    }
    
    /**
     * このコンテナにコンポーネントを追加します。
     * 
     * @param comp コンポーネント
     */
    public void addComponent(Context comp) {
        ((ViewCanvas) component).add(((ComponentWrapper) comp).getJComponent());
    }
    
    /**
     * ビューの幅を返します。
     * 
     * @return ビューの幅
     */
    public int getViewWidth() {
        // Pixel width of the canvas component itself, which is 0 before it has been laid out.
        return ((ViewCanvas) component).getWidth();
    }
    
    /**
     * ビューの高さを返します。
     * 
     * @return ビューの高さ
     */
    public int getViewHeight() {
        // Pixel height of the canvas component, which is 0 before layout like the width.
        return ((ViewCanvas) component).getHeight();
    }
    
    /**
     * ビューにフォーカスを要求します。
     */
    public void requestViewFocus() {
        ((ViewCanvas) component).requestFocus();
    }
    
    /**
     * 内部に持つモデルをリストで返します。
     * 
     * @return モデルリスト
     */
    public List getModelElements() {
        // Model list comes directly from the canvas.
        return ((ViewCanvas) component).getModelElements();
    }
    
    /**
     * アイテムを設定します。
     * 
     * @param items アイテムのリスト
     */
    public void setItems(List items) {
        ((ViewCanvas) component).setItems(items);
    }
}
