/*
 * Presentation of a UML pseudo-state with zero initial width and height, whose resize limits reuse
 * the minimum size: both horizontal sides stop at the minimum width, and both vertical sides stop
 * at the minimum height.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 疑似状態クラス
 */
public class PseudoStatePresentation extends StateVertexPresentation
    implements IPseudoStatePresentation {

    public static final long serialVersionUID = -2976999150964488323L;

    /**
     * 初期幅
     * @return double
     */
    public double getInitialWidth() {
        return 0.0;
    }

    /**
     * 初期高を取得する。
     * @return 初期高
     */
    public double getInitialHeight() {
        return 0.0;
    }

    /**
     * 左幅最小サイズを取得する。<br>
     *
     * @return 左幅最小サイズ
     */
    public double getMinResizeLeftWidth() {
        return getMinWidth();
    }

    /**
     * 上高最小サイズを取得する。<br>
     *
     * @return 上高最小サイズ
     */
    public double getMinResizeUpHeight() {
        return getMinHeight();
    }

    /**
     * 右幅最小サイズを取得する。<br>
     *
     * @return 右幅最小サイズ
     */
    public double getMinResizeRightWidth() {
        return getMinWidth();
    }

    /**
     * 下高最小サイズを取得する。<br>
     *
     * @return 下側幅最小サイズ
     */
    public double getMinResizeDownHeight() {
        return getMinHeight();
    }

    /**
     * Fill color is the only style key accepted; any other key is rejected.
     */
    public boolean isSupportedStyleKey(String key) {
        if(key.equals("fill.color")){
            return true;
        }
        return false;
    }
    
}
