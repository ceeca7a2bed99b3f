/*
 * Zooms the active diagram view in by one step, multiplying its scale by 1.1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * アクティブなビューを拡大するコマンド
 */
public class ZoomInViewCommand extends ZoomViewCommand {

    /**
     * 拡大率を1.1倍にする。
     */
    public double getZoomFactor(double currentFactor) {
        return currentFactor * 1.1;
    }

}
