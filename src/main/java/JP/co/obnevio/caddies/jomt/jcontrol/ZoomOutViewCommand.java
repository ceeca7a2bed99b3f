/*
 * Zooms the active diagram view out by one step, dividing its scale by 1.1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * アクティブなビューを縮小するコマンド
 */
public class ZoomOutViewCommand extends ZoomViewCommand {

    /**
     * 拡大率を1.1で割る。
     */
    public double getZoomFactor(double currentFactor) {
        return currentFactor / 1.1;
    }

}
