package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;

/**
 * モデル Figure オブジェクトクラス。パッケージの図形に、モデルを示す三角形のアイコンを加える。
 */
public class ModelFigure extends PackageFigure {

    /** Width of the triangle icon; its height is 4/5 of this. */
    public static final double ICON_SIZE = 10.0;

    /** The triangle, open at the top-right corner of the body. */
    private PolygonFigure iconFigure;

    public ModelFigure(IModelPresentation presentation) {
        super(presentation);
    }

    /**
     * The icon is created here, after the body, because it listens to the body like the tab does.
     * PackageFigure's constructor already runs this, so the icon exists once construction ends.
     */
    public void createFigures() {
        super.createFigures();
        // The field must keep no initializer: it is set while PackageFigure's constructor runs,
        // and an initializer would run afterwards and clear it. The null check keeps a second call
        // from adding another icon.
        if (iconFigure == null) {
            // Layout writes the three points in place.
            iconFigure = new PolygonFigure(new Pnt2d[] { new Pnt2d(), new Pnt2d(), new Pnt2d() });
            iconFigure.setPresentationRef(getPresentationRef());
            iconFigure.setFilled(false);
            bodyFigure.addFigureListener(iconFigure);
            addChild(iconFigure);
        }
    }

    public void adjustDepths() {
        super.adjustDepths();
        // Needs the icon, so createFigures must have run first.
        iconFigure.setDepth(getDepth() - 2);
    }

    /**
     * The triangle stands 5 inside the top-right corner of the body. For a body from (100,65) with
     * width 200 it spans x 285 to 295 and y 70 to 78.
     */
    public void updateGeometry() {
        super.updateGeometry();
        IModelPresentation presentation = (IModelPresentation) getPackagePresentation();
        Pnt2d location = presentation.getLocation();
        double right = location.x + presentation.getWidth() - 5;
        double top = location.y + getTabHeight() + 5;
        double height = ICON_SIZE * 4 / 5;
        Pnt2d[] points = iconFigure.getPoints();
        // Apex at top centre, base below it. With right 295 and top 70 the points are (290,70),
        // (295,78) and (285,78).
        points[0].set(right - ICON_SIZE / 2, top);
        points[1].set(right, top + height);
        points[2].set(right - ICON_SIZE, top + height);
        // The points are changed in place, then set back so the figure takes them.
        iconFigure.setPoints(points);
    }
}
