package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * ダイアグラムビューのラッパークラスです。
 * 
 */
public class DiagramViewWrapper extends ComponentWrapper implements CanvasView {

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
     * 図面のレイヤをキャンバスのバッファに描画します。<br>
     */
    public void activate() {
        ((ViewCanvas) component).redrawTransformed();
    }    
    
    /**
     * レイヤをロックした状態でキャンバスのバッファに描画します。<br>
     */
    public void deactivate() {
        ((ViewCanvas) component).paintLayersOnly();
    }
    
    /**
     * ビューの再描画を行います。<br>
     */
    public void repaintView() {
        ((ViewCanvas) component).repaint();
    }
    
    /**
     * 選択変更を受け取るハンドラをキャンバスに追加します。<br>
     * @param Item 追加ハンドラ
     */
    public void addElement(PresentationHandler Item) {
        ((ViewCanvas) component).addListener(Item);
    }
    
    /**
     * 指定されたハンドラをキャンバスから取り除きます。<br>
     * @param element 対象ハンドラ
     */
    public void removeElement(PresentationHandler element) {
        ((ViewCanvas) component).removeListener(element);
    }
    
    /**
     * すべてのレイヤのアイテムをキャンバスのバッファに描画します。<br>
     */
    public void clearItems() {
        ((ViewCanvas) component).drawLayers();
    }

    /**
     * キャンバスをただちに再描画します。<br>
     */
    public void refreshItems() {
        ((ViewCanvas) component).repaintNow();
    }

    /**
     * キャンバスのバッファを消去し、子コンポーネントをすべて取り除きます。<br>
     */
    public void resetItems() {
        ((ViewCanvas) component).disposeCanvas();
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
        return ((ViewCanvas) component).findFigures(clip, modifiers, enclose);
    }
    
    /**
     * レイヤをロックした状態で画面に直接描画します。
     */
    public void reset() {
        ((ViewCanvas) component).repaintFull();
    }
    
    /**
     * すべてのレイヤの選択を解除します。<br>
     */
    public void validateView() {
        ((ViewCanvas) component).refreshLayers();
    }
    
    /**
     * 選択されているアイテムを返します。<br>
     * @return 選択中アイテムのリスト
     */
    public List getSelectedItems() {
        // Returns the canvas list as is, with no copy made here.
        return ((ViewCanvas) component).getSelectedFigures();
    }

    /**
     * ビューにフォーカスをセットします。<br>
     */
    public void focusView() {
        ((ViewCanvas) component).requestFocusInWindow();
    }

    /**
     * 指定した種類に該当するアイテムの
     * リストを返します。<br>
     * @param modifiers 種類
     * @return アイテムのリスト
     */
    public List getItemsAt(int modifiers) {
        // Passes the kind through to the canvas without interpreting it.
        return ((ViewCanvas) component).getFiguresOfKind(modifiers);
    }
    
    /**
     * 表示をリフレッシュします。<br>
     */
    public void refreshUI() {
        ((ViewCanvas) component).updateUI();
    }

    /**
     * レイヤを取得します。
     * 
     * @return レイヤ配列
     */
    public FigureGroup[] getChildren() {
        // A new array of the canvas layers, in drawing order.
        return ((ViewCanvas) component).getLayers();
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
     * キャンバスが子コンポーネントを受け付けるかを返します。
     * 
     * @return true: 受け付ける
     */
    public boolean hasContent() {
        // Delegates the test entirely to the canvas.
        return ((ViewCanvas) component).isAccepting();
    }
    
    /**
     * このコンテナにコンポーネントを追加します。
     * 
     * @param comp コンポーネント
     */
    public void addComponent(Context comp) {
        ((ViewCanvas) component).add(((ComponentWrapper) comp).getComponent());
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
     * すべてのレイヤの図形とその子孫をリストで返します。
     * 
     * @return 図形リスト
     */
    public List getModelElements() {
        // Figure list comes directly from the canvas.
        return ((ViewCanvas) component).getMarkedFigures();
    }
    
    /**
     * 指定したアイテムを選択状態にします。
     * 
     * @param items アイテムのリスト
     */
    public void setItems(List items) {
        ((ViewCanvas) component).setSelected(items);
    }

    /**
     * キャンバスの表示されている領域を返します。
     * 
     * @return 表示領域
     */
    public Rectangle getVisibleRect() {
        return ((ViewCanvas) component).getVisibleRect();
    }

    /**
     * キャンバスの矩形を返します。
     * 
     * @return キャンバスの矩形
     */
    public Rectangle getCanvasBounds() {
        return ((ViewCanvas) component).getBounds();
    }
}
