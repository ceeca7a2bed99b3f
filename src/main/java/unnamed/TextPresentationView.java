/*
 * Draws a free-text element as three figures over one rectangle: a border, a background figure and
 * a wrapping text label, plus a hyperlink icon when the element has hyperlinks and the icon
 * preference is on. The constructor and update both run refresh, which ensures the figures, sizes
 * them from the presentation, places the icon, applies the border shape and sets the z-order. This
 * view is registered as a listener on the border and background figures, and itemChanged feeds
 * selection back into setSelected; both methods stop when the state is unchanged.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

public class TextPresentationView extends FigureBase {

    public ContainerFigure nameFigure;
    public ContainerFigure borderFigure;
    /**
     * Starts at 2 and is reapplied by updateBorderStyle for border_rect; since that runs after
     * initFigures in refresh, it replaces the presentation's line width set there.
     */
    private int borderWidth = 2;

    // hyperlink対応
    private GraphicImageFigure iconFigure;
    private ContainerFigure iconBackground;
    // hyperlink対応------ここまで

    public TextPresentationView(ITextPresentation presentation) {
        // The reference must exist first, because initFigures and refresh both read the
        // presentation through it.
        setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        initFigures();
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        if (!isSelectable()) {
            return;
        }
        // This check and the one in itemChanged both return on an unchanged state, which stops a
        // selection echoed back from a listening figure from cycling.
        if (isSelected() == selected) {
            return;
        }

        super.setSelected(selected);
        if (nameFigure != null){
            nameFigure.setSelected(selected);
        }
        fireItemChanged(selected);
    }

    /**
     * Order matters: initFigures creates the figures that later steps use without null checks, and
     * the icon pair it builds is what updateHyperlinkIcon positions.
     */
    public void refresh() {
        ITextPresentation presentation = (ITextPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        initFigures();
        updateBounds();
        updateHyperlinkIcon();  // hyperlink対応
        updateBorderStyle();
        setZOrder(presentation.getDepth());
        layoutText();
    }

    private void updateBorderStyle() {
        IUPresentation presentation = ((PresentationRef) getPresentationRef()).getPresentation();
        // Only border_none and border_rect are handled; any other shape leaves both figures as the
        // previous pass set them.
        if (ArrowStyleUtil.getShape(presentation).equals("border_none")) {
            // border_none switches the border off and leaves the background figure as the
            // selectable one.
            borderFigure.setEnabled(false);
            borderFigure.setBorderVisible(false);
            borderFigure.setMovable(false);
            nameFigure.setEnabled(true);
            nameFigure.setBorderVisible(true);
            nameFigure.setMovable(true);
        } else if (ArrowStyleUtil.getShape(presentation).equals("border_rect")) {
            borderFigure.setLineWidth(borderWidth);
            borderFigure.setEnabled(true);
            borderFigure.setBorderVisible(true);
            borderFigure.setMovable(true);
            // border_rect reapplies the corner radius and line type on every refresh, not only
            // when the figure is first built.
            borderFigure.setCornerRadius(5);
            borderFigure.setLineStyle(ArrowStyleUtil.getLineTypeIndex(presentation));
            nameFigure.setEnabled(true);
            nameFigure.setBorderVisible(true);
            nameFigure.setMovable(true);

        }
    }

    public void update(Observable observable, Object obj) {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        IUPresentation presentation = ref.getPresentation();
        // Changes from an invalid presentation are ignored.
        if (!(presentation.isValid())) {
            return;
        }
        refresh();
    }

    /**
     * Sets z-order only: at depth 10 the label gets 7, the border and background get 9, and the
     * icon pair gets 10.
     */
    public void layoutText() {
        int inset = 3;
        int offset = 1;
        int depth = getDepth();
        primaryNode.setZOrder(depth - inset);
        borderFigure.setZOrder(depth - offset);
        nameFigure.setZOrder(depth - offset);
        setIconDepth(depth);
    }

    // hyperlink対応
    private void setIconDepth(int depth) {
        // Both icons exist only when updateIconVisibility has built them.
        if (iconFigure != null && iconBackground != null) {
            iconFigure.setZOrder(depth);
            iconBackground.setZOrder(depth);
        }
    }
    // hyperlink対応------ここまで

    private void initFigures() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        ITextPresentation presentation = (ITextPresentation) ref.getPresentation();

        // Text figures come first and the label second, because the style and line-width steps
        // after them use all three.
        ensureTextFigures(presentation);
        ensureNameLabel(ref, presentation);

        // hyperlink対応
        updateIconVisibility(presentation);
        // hyperlink対応----ここまで

        updateFigureStyles();
        applyLayers();
    }

    private void ensureNameLabel(PresentationRef ref, ITextPresentation presentation) {
        // Built once, with its own z-order three below the node; this view listens to it.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel(ref);
            primaryNode.setPresentationRef(ref);
            int textFlags = 0;
            textFlags |= 0x40;
            primaryNode.setFlags(textFlags);
            primaryNode.setAnchorMode(100);
            primaryNode.setZOrder(getDepth() - 3);
            primaryNode.setLineWidth(0f);
            primaryNode.setFont(presentation.getFont());
            primaryNode.setAutoSize(false);
            primaryNode.addFigureListener(this);
            addChild(primaryNode);
        }
    }

    // hyperlink対応
    private void updateIconVisibility(IUPresentation presentation) {
        // The old icon pair is removed on every call, and a new pair is built only when there is
        // at least one hyperlink and the preference is on.
        if (iconFigure != null){
            removeChild(iconFigure);
        }

        if (iconBackground != null){
            removeChild(iconBackground);
        }

        List list = HyperlinkUtil.getHyperlinks(presentation);
        boolean visibility = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");
        if(list.size() > 0 && visibility) {
            IconHolder iconHolder = new IconHolder((ImageIcon) ProjectViewIcons.getHyperlinkIcon());
            iconFigure = new GraphicImageFigure(iconHolder);
            addChild(iconFigure);

            iconBackground = new ContainerFigure();
            addChild(iconBackground);
        }
    }
    // hyperlink対応------ここまで

    private void ensureTextFigures(ITextPresentation presentation) {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        ITextPresentation current = (ITextPresentation) ref.getPresentation();

        // Built once with rounded corners; it listens to itself and to this view, and this view
        // listens to it.
        if (borderFigure == null) {
            borderFigure = new ContainerFigure();
            int nameFlags = 0;
            nameFlags |= 4;
            nameFlags |= 1;

            borderFigure.setLineWidth(borderWidth);
            borderFigure.setFlags(nameFlags);
            borderFigure.setPresentationRef(ref);
            borderFigure.setTransparent(false);
            borderFigure.setZOrder(getDepth() - 1);
            borderFigure.setFillColor(ArrowStyleUtil.getFillColor(presentation));

            borderFigure.addFigureListener((FigureListener) borderFigure);
            borderFigure.addFigureListener(this);
            addFigureListener((FigureListener) borderFigure);
            addChild(borderFigure);

            borderFigure.setCornerRadius(5);
            borderFigure.setLineStyle(ArrowStyleUtil.getLineTypeIndex(current));
        }
        // The line width is refreshed from the presentation on every call, even when the figure
        // already exists.
        borderFigure.setLineWidth(ArrowStyleUtil.getLineWidth(presentation));

        // The background figure starts with no outline; updateFigureStyles then decides its fill
        // and outline.
        if (nameFigure == null) {
            nameFigure = new ContainerFigure();
            int nameFlags = 0;
            nameFlags |= 4;
            nameFlags |= 1;

            nameFigure.setFlags(nameFlags);
            nameFigure.setPresentationRef(ref);
            nameFigure.setTransparent(false);
            nameFigure.setZOrder(getDepth() - 1);
            nameFigure.setLineWidth(0.0f);

            nameFigure.addFigureListener((FigureListener) nameFigure);
            nameFigure.addFigureListener(this);
            addFigureListener((FigureListener) nameFigure);
            addChild(nameFigure);
        }
    }

    public void updateFigureStyles() {
        TextPresentation presentation = (TextPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        borderFigure.setHandleStyle(2);
        borderFigure.setLineColor(ArrowStyleUtil.getLineColorValue(presentation));
        nameFigure.setHandleStyle(2);
        nameFigure.setHandleSize(7);
        // With a fill color, the background gets a 1-pixel outline in that same color, so no
        // separate edge shows; without one it uses the default color and no outline.
        if (ArrowStyleUtil.getFillColor(presentation) != null) {
            nameFigure.setTransparent(true);
            nameFigure.setLineWidth(1.0f);
            nameFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
            nameFigure.setLineColor(ArrowStyleUtil.getFillColorValue(presentation));
        } else {
            nameFigure.setFillColor(ColorSettings.getInstance().getDefaultColor());
            nameFigure.setTransparent(false);
            nameFigure.setLineWidth(0.0f);
        }
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        primaryNode.setTextColor(ArrowStyleUtil.getFontColorValue(presentation));
    }

    public void applyLayers() {
        ITextPresentation presentation = (ITextPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        // Reapplies the line widths from the current presentation: 1 for a filled background, 0
        // otherwise.
        borderFigure.setLineWidth(ArrowStyleUtil.getLineWidth(presentation));
        nameFigure.setLineWidth(ArrowStyleUtil.getFillColor(presentation) != null ? 1.0f : 0.0f);
    }

    private void updateHyperlinkIcon() {
        ITextPresentation presentation = (ITextPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        if (iconFigure != null && iconBackground != null) {
            // The 15-by-15 icon straddles the top-right corner: for a node at (100, 50) with width
            // 80 it starts at (177, 38), which is 3 inside both the right and top edges.
            iconFigure.setPosition(presentation.getLocation().x + presentation.getWidth() - 3.0, presentation.getLocation().y - 15.0 + 3.0);
            iconFigure.setWidth(15.0);
            iconFigure.setHeight(15.0);
            iconFigure.setFlags(512);

            // The background square takes the same rectangle as the icon.
            iconBackground.setPosition(presentation.getLocation().x + presentation.getWidth() - 3.0, presentation.getLocation().y - 15.0 + 3.0);
            iconBackground.setWidth(15.0);
            iconBackground.setHeight(15.0);
            iconBackground.setLineWidth(0f);
            iconBackground.setFlags(512);
            iconBackground.setBorderVisible(true);
            iconBackground.setMovable(true);
            iconBackground.setPresentationRef(getPresentationRef());
        }
    }

    private void updateBounds() {
        ITextPresentation presentation = (ITextPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        borderFigure.setBounds(location.x, location.y, width, height);
        nameFigure.setPosition(location.x, location.y);
        nameFigure.setWidth(width);
        nameFigure.setHeight(height);
        // The label shows getLabel, while its name holds getText.
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getText());
        primaryNode.setFont(presentation.getFont());
        // Label inset: a node at (100, 50) sized 80 by 40 gives a label at (110, 54) sized 62 by
        // 32, so 10 on the left, 8 on the right and 4 above and below.
        double bx = location.x + 10.0;
        double by = location.y + 4.0;
        double bw = width - 20.0 + 2.0;
        double bh = height - 4.0 - 4.0;
        // Fixed-size text wraps inside the label; auto-resize keeps it on one line.
        if (!presentation.getAutoResize()) {
            primaryNode.setWordWrap(true);
        } else {
            primaryNode.setWordWrap(false);
        }
        primaryNode.setBounds(bx, by, bw, bh);
    }

    public void itemChanged(SelectionEvent se) {
        // Mirrors a selection change from a listening figure onto this view and skips it when the
        // state already matches.
        boolean flag = se.isEnabled();
        if (isSelected() == flag) {
            return;
        }

        setSelected(flag);
    }

}
