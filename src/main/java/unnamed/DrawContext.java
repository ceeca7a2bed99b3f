/*
 * Carries the state for one drawing pass: the graphics to draw on, the figures, container and
 * model, lock and hidden flags, selection indexes and a bounds rectangle. The data fields are
 * public and most also have setters. setCanvas disposes a replaced canvas that is not the same as
 * the new one. setAntiAliasing and getGraphics work through the current canvas, so a canvas must
 * be set before either of them is used.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.RenderingHints;

/**
 * 描画コンテキストです。
 */
public class DrawContext {
    
    /**
     * Changed only through setInitialized; this class only reports it and never acts on it.
     */
    private boolean initialized = false;
    /**
     * 描画対象のグラフィックス。
     */
    public DiagramGraphics canvas = null;
    
    /**
     * 描画対象フィギュアの集合。
     */
    public Paint[] figures = null;
    
    /**
     * 描画コンテナ。
     */
    public CoordinateMapper container = null;
    
    /**
     * モデル。
     */
    public CanvasView model = null;
    
    /**
     * ロック状態。
     */
    public boolean locked = false;
    
    /**
     * 非表示状態。
     */
    public boolean hidden = false;
    
    /**
     * 選択インデックス。
     */
    public int[] selectionIndexes = null;
    
    /**
     * One rectangle is created per context and changed in place, so the object returned by
     * getBounds reflects every later setBounds call, and changes made to it alter this context's
     * bounds.
     */
    private Rectangle2d bounds = new Rectangle2d();
    
    public DrawContext() {
    }
    
    /**
     * Sets only the model; the canvas, figures and container stay null until set.
     */
    public DrawContext(CanvasView model) {
        setModel(model);
    }
    
    /**
     * 描画コンテナをセットします。
     *
     * @param container 描画コンテナ
     */
    public void setContainer(CoordinateMapper container) {
        this.container = container;
    }
    
    /**
     * 描画コンテナを返します。
     *
     * @return 描画コンテナ
     */
    public CoordinateMapper getContainer() {
        return container;
    }
    
    /**
     * 描画対象グラフィックスをセットします。
     *
     * @param canvas 描画対象グラフィックス
     */
    public void setCanvas(DiagramGraphics canvas) {
        // The old canvas is disposed only when a different one replaces it, so passing the same
        // canvas again keeps it usable. With no old canvas, the new one is just stored.
        if (this.canvas != null) {
            if (!this.canvas.sameAs(canvas)) {
                this.canvas.dispose();
                this.canvas = null;
            }
        }
        this.canvas = canvas;
    }
    
    /**
     * 描画対象グラフィックスを返します。
     *
     * @return 描画対象グラフィックス
     */
    public DiagramGraphics getCanvas() {
        return canvas;
    }
    
    /**
     * 描画対象グラフィックスのグラフィックスを返します。
     *
     * @return グラフィックス
     */
    public FigureEdgeContext getGraphics() {
        // Throws NullPointerException if no canvas has been set.
        return canvas.getContext();
    }
    
    /**
     * 描画内容フィギュアをセットします。
     *
     * @param figures 描画内容フィギュア
     */
    public void setFigures(Paint[] figures) {
        this.figures = figures;
    }
    
    /**
     * モデルをセットします。
     *
     * @param model モデル
     */
    public void setModel(CanvasView model) {
        this.model = model;
    }
    
    /**
     * ロック状態をセットします。
     *
     * @param locked ロック状態
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    /**
     * 非表示状態をセットします。
     *
     * @param hidden 非表示状態
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    /**
     * アンチエイリアスをセットします。
     *
     * @param isAntiAliasing アンチエイリアス反映フラグ
     */
    public void setAntiAliasing(boolean isAntiAliasing) {
        // Without a canvas the request is dropped and not remembered, so a canvas set later keeps
        // its own anti-aliasing hint.
        if (canvas == null) {
            return;
        }
        if (isAntiAliasing) {
            canvas.getContext().setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                  RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            canvas.getContext().setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                  RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }
    
    /**
     * 境界を取得します。
     *
     * @return 境界
     */
    public Rectangle2d getBounds() {
        return bounds;
    }
    
    /**
     * 境界をセットします。
     *
     * @param x 起点x座標
     * @param y 起点y座標
     * @param w 幅
     * @param h 高さ
     */
    public void setBounds(double x, double y, double w, double h) {
        // Updates the existing rectangle, so earlier references to it see the new values.
        bounds.setRect(x, y, w, h);
    }
    
    public boolean isInitialized() {
        return initialized;
    }
    
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
}
