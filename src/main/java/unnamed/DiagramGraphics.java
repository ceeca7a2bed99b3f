package unnamed;

import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

/**
 * Drawing surface that takes Paint objects rather than AWT colors. Colors set here may be single
 * or gradient.
 */
public interface DiagramGraphics {

    /**
     * グラフィックのカラーのみをデフォルトに戻します。
     */
    public void reset();

    /**
     * フォアグランドカラーを設定します。この後の描画にはシングルカラーあるいはグラディエーションカラーが与えられるかもしれません。
     * 
     * @param color
     *            ペイン色
     */
    public void setPaint(Paint color);

    /**
     * バックグランドなカラーを設定します。この後の描画にはシングルカラーあるいはグラディエーションカラーが与えられて、消去されるかもしれません。
     * 
     * @param color
     *            ペイン色
     */
    public void setBackground(Paint color);

    /**
     * 描画範囲を指定します。
     * 
     * @param x
     *            x座標
     * @param y
     *            y座標
     * @param width
     *            幅
     * @param height
     *            高さ
     */
    public void setClip(int x, int y, int width, int height);

    /**
     * 文字のバウンドを取得します。
     * 
     * @param val
     *            文字列
     * @return バウンド
     */
    Rectangle2D getStringBounds(String val);

    /**
     * Measures with the given font instead of the one set through setFont.
     */
    Rectangle2D getStringBounds(String val, Font font);

    /**
     * 文字フォントを設定します。
     * 
     * @param font
     *            文字フォント
     */
    public void setFont(Font font);

    /**
     * 文字フォントを取得します。
     * 
     * @return 文字フォント
     */
    public Font getFont();

    /**
     * 文字を描画します。
     * 
     * @param txt
     *            文字
     * @param x
     *            x座標
     * @param y
     *            y座標
     */
    public void drawString(String txt, int x, int y);

    /**
     * 画像を描画します。
     * 
     * @param image
     *            画像
     * @param x
     *            x座標
     * @param y
     *            y座標
     * @param width
     *            幅
     * @param height
     *            高さ
     * @param observer
     *            画面
     */
    public void drawImage(Image image,
            int x, int y, int width, int height,
            ImageObserver observer);

    /**
     * 四角形を描画します。
     * 
     * @param x
     *            x座標
     * @param y
     *            y座標
     * @param width
     *            幅
     * @param height
     *            高さ
     */
    public void fillRect(int x, int y, int width, int height);

    /**
     * 図形描画コンテキストを取得します。
     * 
     * @return 図形描画コンテキスト
     */
    FigureEdgeContext getContext();

    /**
     * サービスを終了します。
     */
    public void dispose();

    /**
     * 指定されたグラフィックスと一致するかを判定します。
     */
    public boolean sameAs(DiagramGraphics gra);
}
