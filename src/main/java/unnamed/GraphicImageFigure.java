package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
 * イメージのフィグです。
 */
public class GraphicImageFigure extends Figure {

    private ImageData source;
    private Pnt2d[] corners;
    private double width = 0;
    private double height = 0;

    /**
     * ImageDataを指定してフィグをインスタンス化する。
     * 
     * @param       image           イメージ
     */
    public GraphicImageFigure(ImageData image) {
        source = image;
        // Size starts as the image's own size and is changed only through setWidth/setHeight, not
        // by setSource.
        width = image.getWidth(null);
        height = image.getHeight(null);
    }

    /**
     * フィグの位置(座標)を設定する。
     * 
     * @param       px      位置X
     * @param       py      位置Y
     */
    public void setPosition(double px, double py) {
        super.moveTo(px, py);
    }

    /**
     * フィグの幅を設定する。
     * 
     * @param       px      設定する幅
     */
    public void setWidth(double px) {
        width = px;
        // Rebuilds the handles, if shown, so they follow the new size.
        refreshHandles();
    }

    /**
     * フィグの高さを設定する。
     * 
     * @param       px      設定する高さ
     */
    public void setHeight(double px) {
        height = px;
        refreshHandles();
    }

    /**
     * 現在のフィグの幅を返す。
     * 
     * @return  フィグの幅
     */
    public double getWidth() {
        return width;
    }

    /**
     * 現在のフィグの高さを返す。
     * 
     * @return  フィグの高さ
     */
    public double getHeight() {
        return height;
    }

    /**
     * 自身の子フィグは持たない(常に0)。
     * @return 常に0
     */
    public int getChildCount() {
        return 0;
    }

    /**
     * 描画イメージ数を返す。
     * 
     * @return  イメージ数(1)
     */
    public int getImageCount() {
        return 1;
    }

    /**
     * 描画イメージを取得する。
     * 
     * @param       n       描画イメージインデックス
     */
    public ImageData getImage(int n) {
        // The index is ignored; there is always exactly one image.
        return source;
    }

    /**
     * フィグのコーナー座標列を返す。
     * 
     * @return  コーナー座標列(左上,左下,右下,右上の順)
     */
    public Pnt2d[] getHandlePoints() {
        // The array and its points are made once and reused, so every call returns the same array,
        // refreshed in place; callers keep no private copy.
        if (corners == null) {
            corners = new Pnt2d[4];
            corners[0] = new Pnt2d();
            corners[1] = new Pnt2d();
            corners[2] = new Pnt2d();
            corners[3] = new Pnt2d();
        }
        double w = getWidth();
        double h = getHeight();
        // Order is top-left, bottom-left, bottom-right, top-right; for x=10, y=20, w=30, h=40 this
        // gives (10,20), (10,60), (40,60), (40,20).
        corners[0].set(originX, originY);
        corners[1].set(originX, originY + h);
        corners[2].set(originX + w, originY + h);
        corners[3].set(originX + w, originY);
        return corners;
    }

    /**
     * フィグを描画する。
     * 
     * @param       target          描画対象フィグ編集コンテキスト
     * @param       edgeColor       無視されます
     * @param       fillColor       無視されます
     */
    public void drawShapes(FigureEdgeContext target, Paint edgeColor, Paint fillColor) {
        int count = getImageCount();
        for (int i = 0; i < count; i++) {
            // Coordinates are rounded to whole pixels, so 2.5 draws at 3 and the image is scaled
            // to the rounded width and height; the two Paint arguments are not used.
            target.drawImage(getImage(i).getImage(), (int)Math.round(getOriginX()),
                                      (int)Math.round(getOriginY()),
                                      (int)Math.round(getWidth()),
                                      (int)Math.round(getHeight()), null);
        }
    }

    /**
     * ImageDataを設定する。
     * 
     * @param       image           イメージデータ
     */
    public void setSource(ImageData image) {
        source = image;
    }

    /**
     * @return GImage
     */
    public String toString() {
        return "GImage";
    }

}
