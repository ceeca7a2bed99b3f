package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.awt.Font;
import java.util.Observable;

/**
 * パッケージ Figure オブジェクトクラス。タブと本体の二つの矩形、名前ラベル、ステレオタイプラベルからなる。
 * <p>
 * When the name is shown within the body, the tab is 40% of the width and 15 high and the name
 * sits in the body. Otherwise the tab is as wide as the name and stereotypes and holds them.
 */
public class PackageFigure extends FigureBase {

    /** Height of the tab when the name is shown within the body. */
    public static final double TAB_HEIGHT = 15.0;

    /**
     * Created first in createFigures, because the tab and the name label register themselves as
     * listeners on it.
     */
    public BoxFigure bodyFigure;
    /**
     * Registered as a listener of bodyFigure in createTabFigure, so it is created after the body.
     */
    public BoxFigure tabFigure;

    /**
     * プレゼンテーションを関連づけて初期化を行う
     */
    public PackageFigure(IUPresentation presentation) {
        // refresh depends on the presentation ref and the depth, so both are set before it runs.
        setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        setDepth(((IPackagePresentation) presentation).getDepth());
        refresh();
    }

    /**
     * The create methods build only the figures that are still null, so repeated calls reuse the
     * existing children.
     */
    public void refresh() {
        // The depth is reread from the presentation on each refresh, before adjustDepths hands it
        // down to the parts.
        setDepth(getPackagePresentation().getDepth());
        createFigures();
        adjustDepths();
        updateGeometry();
    }

    public void update(Observable o, Object arg) {
        // 削除されていたら通知処理しない
        if (!getPackagePresentation().isValid()) {
            return;
        }
        refresh();
    }

    /**
     * The tab sits at the figure's depth, the body one below and the labels two below.
     */
    public void adjustDepths() {
        int depth = getDepth();
        tabFigure.setDepth(depth);
        bodyFigure.setDepth(depth - 1);
        primaryNode.setDepth(depth - 2);
        // The node offset follows the label depth, two below the figure.
        setNodeOffset(depth - 2);
    }

    public void createFigures() {
        // Body first: createTabFigure and createNameLabel call bodyFigure.addFigureListener
        // without a null check.
        createBodyFigure();
        createTabFigure();
        createNameLabel();
        rebuildStereotypes();
        applyStyles();
    }

    private void createBodyFigure() {
        if (bodyFigure == null) {
            bodyFigure = new BoxFigure();
            bodyFigure.setFlags(0 | 4 | 1);
            bodyFigure.setPresentationRef(getPresentationRef());
            bodyFigure.setFilled(true);
            bodyFigure.addFigureListener(bodyFigure);
            // The figure itself listens on the body as well as the body on itself.
            bodyFigure.addFigureListener(this);
            addChild(bodyFigure, true);
        }
    }

    private void createTabFigure() {
        if (tabFigure == null) {
            tabFigure = new BoxFigure();
            tabFigure.setPresentationRef(getPresentationRef());
            tabFigure.setFilled(true);
            bodyFigure.addFigureListener(tabFigure);
            addChild(tabFigure);
        }
    }

    private void createNameLabel() {
        // primaryNode is the name label. It is created once and must exist before layout and
        // adjustDepths run.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0.0F);
            primaryNode.setFlags(0 | 0x40 | 0x80);
            bodyFigure.addFigureListener(primaryNode);
            addChild(primaryNode);
        }
    }

    public void applyStyles() {
        IPackagePresentation presentation = getPackagePresentation();
        // The fill is set on both parts unconditionally. Only the line color is guarded against
        // null.
        Paint fill = ArrowStyleUtil.getFillColorValue(presentation);
        bodyFigure.setFillColor(fill);
        tabFigure.setFillColor(fill);
        Paint line = ArrowStyleUtil.getLineColorValue(presentation);
        // A null color leaves the current line color unchanged.
        if (line != null) {
            bodyFigure.setLineColor(line);
            tabFigure.setLineColor(line);
        }
        bodyFigure.setHandleStyle(2);
        bodyFigure.setHandleSize(7);
        // An odd z-order lets the body be resized by its handles (ResizeMode).
        bodyFigure.setZOrder(1);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        setNodeSize(2, 2);
        setNodeStyle(1);
    }

    /**
     * 各 Figure の位置と大きさを更新する。
     */
    public void updateGeometry() {
        IPackagePresentation presentation = getPackagePresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        // Example with the name in the body: location (0,0), width 100 and height 80 give a tab 40
        // by 15 at (0,0) and a body 100 by 65 at (0,15).
        double tabWidth = getTabWidth();
        double tabHeight = getTabHeight();

        tabFigure.setBounds(location.x, location.y, tabWidth, tabHeight);
        // The body starts below the tab, so tab and body together fill the presentation's height.
        bodyFigure.setBounds(location.x, location.y + tabHeight, width, height - tabHeight);

        // Stereotypes first, then the name below them.
        updateLayout();
        updateNameLabel();
    }

    private void updateNameLabel() {
        IPackagePresentation presentation = getPackagePresentation();

        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getName());

        //フォントを設定
        boolean isBoldFont = AppContext.viewPreferences.getBooleanWithDefault("basic.class.set_font_bold");
        Font font = IconLoader.getBoldFont(presentation, isBoldFont);
        primaryNode.setFont(font);

        // The label is inset 10 on both sides of its area, below the stereotypes.
        double x = presentation.getLocation().x + 10;
        // The name starts where the stereotype area ends, which is why updateLayout runs first.
        double y = getStereotypeY() + presentation.getStereotypesHeight();
        // Example: a name area 120 wide puts the label at location.x + 10 with a width of 100.
        double maxWidth = getNameAreaWidth() - 20;
        double height = presentation.getLabelHeight();

        primaryNode.setRect(new Rectangle2d(x, y, maxWidth, height));
    }

    /**
     * The tab is 40% of the width with the name in the body, or as wide as the name and
     * stereotypes otherwise.
     */
    public double getTabWidth() {
        IPackagePresentation presentation = getPackagePresentation();
        if (presentation.isWithinBodyName()) {
            return presentation.getWidth() * 0.4;
        }
        return presentation.getNameAndStereotypeWidth();
    }

    public double getTabHeight() {
        IPackagePresentation presentation = getPackagePresentation();
        if (presentation.isWithinBodyName()) {
            return TAB_HEIGHT;
        }
        // Without the name in the body, the tab is tall enough for the name and stereotypes plus
        // both head offsets.
        return PackagePresentation.NAME_TOP_HEAD_OFFSET
                + presentation.getNameAndStereotypeHeight()
                + PackagePresentation.NAME_BOTTOM_HEAD_OFFSET;
    }

    /**
     * The width of the area that holds the name: the body or the tab.
     */
    public double getNameAreaWidth() {
        IPackagePresentation presentation = getPackagePresentation();
        if (presentation.isWithinBodyName()) {
            return presentation.getWidth();
        }
        return getTabWidth();
    }

    /**
     * @return ステレオタイプ表示の上端のY座標
     */
    public double getStereotypeY() {
        IPackagePresentation presentation = getPackagePresentation();
        Pnt2d location = presentation.getLocation();
        if (presentation.isWithinBodyName()) {
            // With the name in the body, the stereotypes start NAME_TOP_OFFSET below the top.
            // Otherwise they start NAME_TOP_HEAD_OFFSET down, inside the tab.
            return location.y + PackagePresentation.NAME_TOP_OFFSET;
        }
        return location.y + PackagePresentation.NAME_TOP_HEAD_OFFSET;
    }

    public double getStereotypeWidth(UStereotype stereotype) {
        // The stereotype argument is not used. Every stereotype gets the name area width minus the
        // same 20 as the name label.
        return getNameAreaWidth() - 20.0;
    }

    public IPackagePresentation getPackagePresentation() {
        // Assumes the ref set in the constructor, a PresentationRef holding an
        // IPackagePresentation. Anything else fails the casts.
        return (IPackagePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
    }

    /**
     * Hit testing uses the tab and the body; an empty rectangle always hits once they exist.
     */
    public boolean intersects(Rectangle2d rect) {
        // Before createFigures has run, nothing is hit.
        if (bodyFigure == null) {
            return false;
        }
        if (rect.isEmpty()) {
            return true;
        }
        // tabFigure is created right after bodyFigure, so a non-null body means the tab exists.
        return bodyFigure.intersects(rect) || tabFigure.intersects(rect);
    }
}
