/*
 * Draws a use case as an oval body with a name label, an alias (ID) label, stereotypes and an
 * optional extension-point section: a separator line, a heading label and one label per extension
 * point. update calls initHooks, which runs initFigures; each init step creates its child only
 * when it is missing, so repeated updates reuse the same figures. Then, unless notation type is 2
 * with a valid icon, renderFigures places every child from the presentation's center, size and
 * label heights. Text inside the oval is fitted to the inscribed square, width divided by √2.
 * extensionPointFigures is grown or shrunk so that there is exactly one label per extension point
 * of the presentation.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Observable;

public class UseCaseFigure extends StereotypeIconNode {
    private BodyShape ovalFigure;
    private ActiveFigure aliasLabel;
    private PolylineFigure extensionLine;
    private ActiveFigure extensionLabel;
    /**
     * Label i shows extension point i of the presentation; the list is created empty in
     * initExtensionLabel, so the loops over it need initFigures to have run first.
     */
    private List extensionPointFigures;

    public UseCaseFigure(IUseCasePresentation iUseCasePresentation) {
        super(iUseCasePresentation);
    }

    /**
     * initExtensionLabel must run before setDefaultLayout and setDefaultOrder, because both
     * iterate extensionPointFigures and it creates that list.
     */
    public void initFigures() {
        initOvalFigure();
        ensureStereotypeBox();
        initNameLabel();
        initAliasLabel();
        rebuildStereotypes();
        initExtensionLine();
        initExtensionLabel();
        updateDiagramIcon();
        setDefaultLayout();
        setDefaultOrder();
        layoutFigures();
    }

    /**
     * Falls back to the key itself when the resource bundle has no entry, so a missing translation
     * shows the key instead of throwing.
     */
    private String localize(String str) {
        String string;
        try {
            string = ResourceManager.getInstance().getString(str);
        } catch (MissingResourceException e) {
            string = str;
        }
        return string;
    }

    private void initExtensionLabel() {
        if (this.extensionLabel == null) {
            this.extensionLabel = AppContext.FigureFactory.createLabel();
            this.extensionLabel.setTextValue(localize("diagramview.item_label.extension_points.label"));
            addChild(this.extensionLabel);
            this.extensionLabel.setFont(this.presentation.getFont());
            this.extensionLabel.setEditable(false);
            this.extensionLabel.setEnabled(false);
        }
        if (this.extensionPointFigures == null) {
            this.extensionPointFigures = new ArrayList(0);
        }
    }

    private void initExtensionLine() {
        if (this.extensionLine == null) {
            this.extensionLine = new PolylineFigure();
            // The two points are placeholders; layoutExtensionPoints overwrites them with the
            // line's left and right ends.
            Pnt2d[] pnt2dArr = new Pnt2d[2];
            pnt2dArr[0] = new Pnt2d();
            pnt2dArr[1] = new Pnt2d();
            this.extensionLine.setPoints(pnt2dArr);
            this.extensionLine.setLineWidth(1);
            addChild(this.extensionLine);
        }
    }

    private void initAliasLabel() {
        PresentationRef presentationRef = (PresentationRef) getPresentationRef();
        if (this.aliasLabel == null) {
            this.aliasLabel = AppContext.FigureFactory.createLabel(presentationRef);
            addChild(this.aliasLabel);
            this.aliasLabel.setAlignment(1);
            this.aliasLabel.setLineWidth(0.0f);
            this.aliasLabel.setAutoSize(false);
            this.aliasLabel.setFlags(0 | 64 | 1073741824);
            this.aliasLabel.setFont(this.presentation.getFont());
            this.aliasLabel.setEditable(false);
            this.aliasLabel.setSelectable(false);
        }
    }

    private void initNameLabel() {
        PresentationRef presentationRef = (PresentationRef) getPresentationRef();
        // primaryNode is inherited; like the other children, it is created once and reused on
        // later updates.
        if (this.primaryNode == null) {
            this.primaryNode = AppContext.FigureFactory.createLabel(presentationRef);
            addChild(this.primaryNode);
            this.primaryNode.setAlignment(1);
            this.primaryNode.setLineWidth(0.0f);
            this.primaryNode.setAutoSize(false);
            this.primaryNode.setFlags(0 | 64 | 128 | 1073741824);
            this.primaryNode.setFont(this.presentation.getFont());
        }
    }

    private void initOvalFigure() {
        PresentationRef presentationRef = (PresentationRef) getPresentationRef();
        Pnt2d location = this.presentation.getLocation();
        if (this.ovalFigure == null) {
            // The initial bounds come from the presentation; updateOvalBounds resyncs them on each
            // render.
            this.ovalFigure = new BodyShape(location.x, location.y, this.presentation.getWidth(), this.presentation.getHeight());
            this.ovalFigure.setPresentationRef(presentationRef);
            this.ovalFigure.setResizable(true);
            this.ovalFigure.setLineWidth(2);
            addChild(this.ovalFigure);
        }
    }

    public void update(Observable observable, Object obj) {
        // Changes arriving while the presentation is invalid are ignored, so no figure is built
        // from it.
        if (!(this.presentation.isValid())) {
            return;
        }
        initHooks();
    }

    public void initHooks() {
        // The layer is refreshed from the presentation depth on every update, before the children
        // are built or positioned.
        setLayer(this.presentation.getDepth());
        initFigures();
        if (this.presentation.getNotationType() == 2 && hasValidIcon()) {
            updateFigure();
        } else {
            renderFigures();
        }
        layoutDiagramIcon();
        layoutFigures();
    }

    public boolean isDiagramIconOnLeft() {
        return true;
    }

    public void onLayout() {
        // Hides every part; renderFigures calls setAllVisible(true) to bring them back.
        setAllVisible(false);
    }

    private void setAllVisible(boolean z) {
        // Only when showing is the diagram icon figure removed and cleared; hiding leaves it in
        // place.
        if (z && this.iconFigure != null) {
            removeChild(this.iconFigure);
            this.iconFigure = null;
        }
        setAliasVisible(z);
        this.ovalFigure.setVisible(z);
        this.ovalFigure.setEnabled(z);
        this.ovalFigure.setSelectable(z);
        this.extensionLine.setVisible(z);
        this.extensionLabel.setVisible(z);
        for (int i = 0; i < this.extensionPointFigures.size(); i++) {
            ExtensionPointFigure figure = (ExtensionPointFigure) this.extensionPointFigures.get(i);
            figure.setVisible(z);
            figure.setEnabled(z);
            figure.setSelectable(z);
        }
        setStereotypesVisible(z);
    }

    private void setAliasVisible(boolean z) {
        if (this.aliasLabel != null) {
            this.aliasLabel.setVisible(z);
            this.aliasLabel.setEnabled(z);
            this.aliasLabel.setSelectable(z);
        }
    }

    public void layoutFigures() {
        // The oval and stereotype box sit one depth below this figure and all labels and the line
        // two below; at depth 10 that gives 9 and 8.
        this.stereotypeBox.setDepth(getDepth() - 1);
        this.ovalFigure.setDepth(getDepth() - 1);
        this.primaryNode.setDepth(getDepth() - 2);
        this.aliasLabel.setDepth(getDepth() - 2);
        setNodeOffset(getDepth() - 2);
        this.extensionLine.setDepth(getDepth() - 2);
        this.extensionLabel.setDepth(getDepth() - 2);
        for (ActiveFigure activeFigure : (List<ActiveFigure>) this.extensionPointFigures) {
            activeFigure.setDepth(getDepth() - 2);
        }
        setDepth(getDepth());
    }

    public void setDefaultLayout() {
        this.primaryNode.setStartPointIndex(2);
        this.primaryNode.setHandleStyle(2);
        this.aliasLabel.setStartPointIndex(2);
        this.aliasLabel.setHandleStyle(2);
        setNodeSize(2, 2);
        this.ovalFigure.setHandleSize(7);
        this.ovalFigure.setFillColor(ArrowStyleUtil.getFillColorValue(this.presentation));
        this.ovalFigure.setStartPointIndex(2);
        this.stereotypeBox.setHandleStyle(2);
        this.extensionLine.setStartPointIndex(2);
        this.extensionLabel.setStartPointIndex(2);
        for (ActiveFigure activeFigure : (List<ActiveFigure>) this.extensionPointFigures) {
            activeFigure.setStartPointIndex(2);
        }
    }

    public void setDefaultOrder() {
        this.primaryNode.setLayer(1);
        this.aliasLabel.setLayer(0);
        setZOrder(1);
        // The oval gets z-order 2, while this figure and the stereotype box get 1.
        this.ovalFigure.setZOrder(2);
        this.stereotypeBox.setZOrder(1);
        for (ActiveFigure activeFigure : (List<ActiveFigure>) this.extensionPointFigures) {
            activeFigure.setLayer(1);
        }
    }

    private void layoutExtensionPoints() {
        this.extensionLabel.setFont(this.presentation.getFont());
        // Syncing first makes the label list size equal getExtensionPointNum; with zero points the
        // list is emptied, and the line and heading are hidden.
        syncExtensionPointFigures();
        if (((IUseCasePresentation) this.presentation).getExtensionPointNum() == 0) {
            this.extensionLine.setVisible(false);
            this.extensionLabel.setVisible(false);
            return;
        }
        // The bottom of the name is its top plus its height; for example a top of 50 with height
        // 20 gives 70.
        double nameTopY = getNameTopY() + ((IUseCasePresentation) this.presentation).getNameHeight();
        Pnt2d[] points = this.extensionLine.getPoints();
        // The separator lies 2 below the name bottom and spans the inner width around the center;
        // with width 141.42 and center 200, it runs from x 150 to 250 at y 72.
        double d = nameTopY + 2.0d;
        double oVal_innerWidth = getOVal_innerWidth();
        points[0].set(this.presentation.getCenterX() - (oVal_innerWidth / 2.0d), d);
        points[1].set(this.presentation.getCenterX() + (oVal_innerWidth / 2.0d), d);
        this.extensionLine.setPoints(points);
        this.extensionLine.setVisible(true);
        double oVal_LeftX = getOVal_LeftX();
        // The heading sits 4 below the name bottom (74 in the example), and the first point label
        // sits one label height lower, at 89 when the label height is 15.
        double d2 = nameTopY + 4.0d;
        this.extensionLabel.moveTo(oVal_LeftX, d2);
        this.extensionLabel.setVisible(true);
        placeExtensionPointLabels(new double[]{oVal_LeftX, d2 + this.presentation.getLabelHeight()});
    }

    private void placeExtensionPointLabels(double[] dArr) {
        double d = dArr[0];
        double d2 = dArr[1];
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        for (int i = 0; i < this.extensionPointFigures.size(); i++) {
            ActiveFigure activeFigure = (ActiveFigure) this.extensionPointFigures.get(i);
            // Requires the alias list, the name list and the model's extension point list to hold
            // at least as many entries as there are labels, in the same order, or get(i) throws.
            activeFigure.setTextValue((String) iUseCasePresentation.getExtensionPointsAlias().get(i));
            activeFigure.setName((String) iUseCasePresentation.getExtensionPoints().get(i));
            activeFigure.setFont(iUseCasePresentation.getFont());
            activeFigure.setBounds(d, d2, iUseCasePresentation.getExtensionPointsWidth(), this.presentation.getLabelHeight());
            activeFigure.setVisible(true);
            ((PresentationRef) activeFigure.getPresentationRef())
                .setElement((UExtensionPoint) ((UUseCase) iUseCasePresentation.getModel())
                    .getExtensionPoints().get(i));
            // Only while editable with a filled oval are the labels shown highlighted and
            // selected.
            if (isEditable() && this.ovalFigure.isFilled()) {
                activeFigure.setHighlighted(true);
                activeFigure.setSelected(true);
            }
            // Each following label drops by one label height: 89, 104, 119 and so on.
            d2 += 0.0d + this.presentation.getLabelHeight();
        }
    }

    /**
     * Appends new labels when there are too few and removes from the end when there are too many,
     * so the labels that remain keep indexes 0..n-1.
     */
    private void syncExtensionPointFigures() {
        int extensionPointNum = ((IUseCasePresentation) this.presentation).getExtensionPointNum();
        int size = this.extensionPointFigures.size();
        if (extensionPointNum > size) {
            int i = 0 | 64 | 1073741824;
            for (int i2 = 0; i2 < extensionPointNum - size; i2++) {
                ActiveFigure createExtensionLabel = AppContext.FigureFactory.createLabel(new PresentationRef(null, this.presentation));
                createExtensionLabel.setLineWidth(0.0f);
                createExtensionLabel.setZOrder(1);
                createExtensionLabel.setStartPointIndex(2);
                createExtensionLabel.setHandleStyle(2);
                createExtensionLabel.setFlags(i);
                this.extensionPointFigures.add(createExtensionLabel);
                addChild(createExtensionLabel);
                // If the factory did not attach the reference it was given, one is set here,
                // because placeExtensionPointLabels calls setElement on it.
                if (createExtensionLabel.getPresentationRef() == null) {
                    createExtensionLabel.setPresentationRef(new PresentationRef(null, this.presentation));
                }
            }
        } else if (extensionPointNum < size) {
            for (int i3 = 0; i3 < size - extensionPointNum; i3++) {
                // From the end backwards: with 3 labels and 1 point, index 2 is removed, then
                // index 1.
                removeChild((ExtensionPointFigure) this.extensionPointFigures.get((size - 1) - i3));
                this.extensionPointFigures.remove((size - 1) - i3);
            }
        }
    }

    public void renderFigures() {
        // Showing everything first undoes onLayout; the name is laid out before the extension
        // points, which are placed below the name's top and height.
        setAllVisible(true);
        updateLayout();
        layoutNameLabel();
        layoutAliasLabel();
        layoutExtensionPoints();
        updateMarkerBounds();
        updateOvalBounds();
    }

    private void layoutNameLabel() {
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        if (!isNameShown()) {
            // A hidden name is given zero bounds as well as being hidden, so it occupies no area.
            this.primaryNode.setBounds(0.0d, 0.0d, 0.0d, 0.0d);
            this.primaryNode.setVisible(false);
            return;
        }
        double nameAreaWidth = getNameAreaWidth();
        double calcNameTextWidth = calcNameTextWidth();
        double nameX = getNameX();
        double nameTopY = getNameTopY();
        this.primaryNode.setVisible(true);
        this.primaryNode.setFont(iUseCasePresentation.getNameFont());
        this.primaryNode.setTextValue(iUseCasePresentation.getLabel());
        this.primaryNode.setName(iUseCasePresentation.getName());
        // A name inside the oval that is at least as wide as the inner width wraps and changes
        // alignment; a narrower name, or a name outside the oval, stays on one line.
        if (iUseCasePresentation.isWithinOvalName()) {
            this.primaryNode.setWordWrap(true);
            this.primaryNode.setAlignment(0);
            if (iUseCasePresentation.getNameWidth() < nameAreaWidth) {
                this.primaryNode.setWordWrap(false);
                this.primaryNode.setAlignment(1);
            }
        } else {
            this.primaryNode.setWordWrap(false);
            this.primaryNode.setAlignment(1);
        }
        this.primaryNode.setBounds(nameX, nameTopY, nameAreaWidth, calcNameTextWidth);
    }

    private void layoutAliasLabel() {
        if (!isIdShown()) {
            this.aliasLabel.setBounds(0.0d, 0.0d, 0.0d, 0.0d);
            this.aliasLabel.setVisible(false);
            return;
        }
        this.aliasLabel.setVisible(true);
        this.aliasLabel.setFont(this.presentation.getFont());
        this.aliasLabel.setTextValue(this.presentation.getAliasName());
        // The alias is centered horizontally on the use case, using its ID width.
        double centerX = this.presentation.getCenterX() - (this.presentation.getIDWidth() / 2.0d);
        // With the name shown, the alias sits one label height above the top edge (minY 100 and
        // label height 15 give 85); otherwise it takes the name's top position.
        double minY = isNameShown() ? this.presentation.getMinY() - this.presentation.getLabelHeight() : getNameTopY();
        double iDWidth = this.presentation.getIDWidth();
        double iDHeight = this.presentation.getIDHeight();
        this.aliasLabel.setBounds(centerX, minY, iDWidth, iDHeight);
    }

    private void updateMarkerBounds() {
        Pnt2d location = this.presentation.getLocation();
        // The stereotype box covers the same rectangle as the presentation, exactly as
        // updateOvalBounds does for the oval.
        this.stereotypeBox.setLocation(location.x, location.y);
        this.stereotypeBox.setWidth(this.presentation.getWidth());
        this.stereotypeBox.setHeight(this.presentation.getHeight());
    }

    private void updateOvalBounds() {
        Pnt2d location = this.presentation.getLocation();
        this.ovalFigure.setLocation(location.x, location.y);
        this.ovalFigure.setWidth(this.presentation.getWidth());
        this.ovalFigure.setHeight(this.presentation.getHeight());
    }

    private double calcNameTextWidth() {
        double d = 0.0d;
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        // Starts from the measured pixel width of the name string in the name font.
        double measureWidth = TextMetrics.measureWidth(iUseCasePresentation.getNameFont(), iUseCasePresentation
                .getName());
        double d2 = measureWidth;
        if (iUseCasePresentation.isWithinOvalName()) {
            if (iUseCasePresentation.getNameWidth() < getNameAreaWidth()) {
                d2 = measureWidth;
            } else {
                // A name inside the oval that does not fit within the inner width yields its name
                // height instead.
                d2 = iUseCasePresentation.getNameHeight();
            }
        }
        return d2;
    }

    private double getNameAreaWidth() {
        // Inside the oval, names are confined to the inscribed-square width; outside it, they use
        // the presentation's own name width.
        if (((IUseCasePresentation) this.presentation).isWithinOvalName()) {
            return getOVal_innerWidth();
        }
        return ((IUseCasePresentation) this.presentation).getNameWidth();
    }

    private double getNameX() {
        if (((IUseCasePresentation) this.presentation).isWithinOvalName()) {
            // Inside the oval the name starts at the inscribed square's left edge; outside it, the
            // name width is centered, so center 200 with name width 80 gives 160.
            return getOVal_LeftX();
        }
        return this.presentation.getCenterX() - (((IUseCasePresentation) this.presentation).getNameWidth() / 2.0d);
    }

    private double getOVal_LeftX() {
        return this.presentation.getCenterX() - (getOVal_innerWidth() / 2.0d);
    }

    // Width of the square inscribed in the oval: width / sqrt(2).
    private double getOVal_innerWidth() {
        // For a 200-wide oval this gives about 141.4, so getOVal_LeftX lies about 70.7 left of the
        // center.
        return this.presentation.getWidth() / Math.sqrt(2.0d);
    }

    private double getNameTopY() {
        double maxY;
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        if (iUseCasePresentation.isWithinOvalName()) {
            double nameCenterY = getNameCenterY();
            // Inside the oval, when stereotypes are not above it, they occupy the top of the text
            // block, so the name moves down by their height.
            maxY = iUseCasePresentation.isStereotypeAboveOval() ? nameCenterY : nameCenterY + iUseCasePresentation.getStereotypesHeight();
        } else {
            // Outside the oval the name goes below it, a quarter label height past maxY; maxY 200
            // with label height 16 gives 204, or 236 after 32 of stereotypes.
            double maxY2 = iUseCasePresentation.getMaxY() + (this.presentation.getLabelHeight() / 4.0d);
            if (iUseCasePresentation.isStereotypeAboveOval()) {
                maxY = maxY2;
            } else {
                maxY = maxY2 + iUseCasePresentation.getStereotypesHeight();
            }
        }
        return maxY;
    }

    public double getStereotypeY() {
        double d;
        List stereotypes = this.presentation.getModel().getStereotypes();
        Pnt2d location = this.presentation.getLocation();
        if (((IUseCasePresentation) this.presentation).isStereotypeAboveOval()) {
            // Above the oval, stereotypes stack upward one label height each: 3 stereotypes with
            // label height 15 and top 100 start at 55.
            double size = location.y - (((double) stereotypes.size()) * this.presentation.getLabelHeight());
            // When the alias row is also drawn above the oval (both alias and name shown and a
            // non-empty alias), the stack moves up one more row: 40 in the example.
            if (isIdShown() && isNameShown() && !"".equals(this.presentation.getAliasName())) {
                size -= this.presentation.getLabelHeight();
            }
            d = size;
        } else if (((IUseCasePresentation) this.presentation).isWithinOvalName()) {
            // Inside the oval the stereotypes start at the top of the centered text block, the
            // position the name is pushed below in getNameTopY.
            return getNameCenterY();
        } else {
            d = this.presentation.getMaxY() + (this.presentation.getLabelHeight() / 4.0d);
        }
        return d;
    }

    public double getStereotypeX(UStereotype uStereotype) {
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        double stereotypeWidth = getStereotypeWidth(uStereotype) / 2.0d;
        if (iUseCasePresentation.isWithinOvalName()) {
            // Inside the oval, a stereotype narrower than the inner width is aligned to the
            // inscribed square's left edge; a wider one is centered. With inner width 100, a
            // 60-wide stereotype goes to the left edge and a 140-wide one to centerX - 70.
            if (stereotypeWidth < getOVal_innerWidth() / 2.0d) {
                return getOVal_LeftX();
            }
            return iUseCasePresentation.getCenterX() - stereotypeWidth;
        }
        return iUseCasePresentation.getCenterX() - stereotypeWidth;
    }

    public double getStereotypeAreaWidth(UStereotype uStereotype) {
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        // Only stereotypes placed inside the oval get at least the inner width; otherwise the area
        // equals the stereotype's own width.
        if (!iUseCasePresentation.isWithinOvalName() || iUseCasePresentation.isStereotypeAboveOval()) {
            return getStereotypeWidth(uStereotype);
        }
        return Math.max(getOVal_innerWidth(), getStereotypeWidth(uStereotype));
    }

    private double getNameCenterY() {
        double d;
        double d2 = 0.0d;
        IUseCasePresentation iUseCasePresentation = (IUseCasePresentation) this.presentation;
        double centerY = iUseCasePresentation.getCenterY();
        Pnt2d location = iUseCasePresentation.getLocation();
        if (iUseCasePresentation.isStereotypeAboveOval()) {
            // The value is the top of a text block centered vertically in the oval; stereotypes
            // count toward the block only when they are inside the oval (the else branch).
            d = centerY - ((iUseCasePresentation.getNameHeight() + iUseCasePresentation.getExtendPointsBodyHeight()) / 2.0d);
            // When the block would start above the oval's top or is taller than the oval, it is
            // pinned half a label height below the top instead. With centerY 150, name 20 and
            // points body 40, the top is 120, but in a 50-high oval it falls back to location.y +
            // labelHeight / 2.
            if (d < location.y || iUseCasePresentation.getNameHeight() + iUseCasePresentation.getExtendPointsBodyHeight() > iUseCasePresentation.getHeight()) {
                d = location.y + (this.presentation.getLabelHeight() / 2.0d);
            }
        } else {
            d = centerY - ((iUseCasePresentation.getStereotypesHeight() + iUseCasePresentation.getNameHeight() + iUseCasePresentation.getExtendPointsBodyHeight()) / 2.0d);
            if (d < location.y || iUseCasePresentation.getStereotypesHeight() + iUseCasePresentation.getNameHeight() + iUseCasePresentation.getExtendPointsBodyHeight() > iUseCasePresentation.getHeight()) {
                d = location.y + (this.presentation.getLabelHeight() / 2.0d);
            }
        }
        return d;
    }

    private boolean isNameShown() {
        // An absent show-name preference means the name is shown; the ID preference is read
        // directly through its default.
        if (AppContext.viewPreferences.getStringWithDefault("view.diagram.show_name") == null) {
            return true;
        }
        return AppContext.viewPreferences.getBooleanWithDefault("view.diagram.show_name");
    }

    private boolean isIdShown() {
        return AppContext.viewPreferences.getBooleanWithDefault("view.diagram.show_id");
    }
}
