/*
 * Draws an object node in one of three ways: a box holding a name label, a separator and one text
 * row per slot of the object; a stereotype icon with the name beneath it; or a customized icon.
 * initHooks is the rebuild entry point. Through initFigures2 it creates any missing child figures,
 * syncs the attribute rows to the slots and applies styles and layers, then it lays out the name
 * and picks a layout from the notation type. update reruns initHooks on a model change and
 * restores the selection. Child figures are created once and reused, except that showing the
 * compartments discards the stereotype figure, icon and stereotype box.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Figure of an object.
 * It is drawn either as a box with a name compartment and one row per
 * attribute slot, or as a stereotype icon with the name below it.
 */
public class ClassFigure extends StereotypeIconNode {

        //---------------------------------------------------------------------
        // member variables:
        //---------------------------------------------------------------------
        private ContainerFigure bodyFigure;
        /**
         * Text rows in slot order, one per slot of the owning object, kept in step by
         * updateAttributeFigures and adjustAttributeCount and matched by index to the attribute
         * link infos in layoutCompartments.
         */
        private List attributeFigures;
        private PolylineFigure separatorFigure;
        /**
         * Icon figure for a recognised stereotype name; null while the compartments are shown or
         * when the name has no icon class.
         */
        private AbstractLinePresenter stereotypeFigure;
        /**
         * Separate presentation that sizes and places the stereotype icon; a new one is made each
         * time the icon figure is created.
         */
        private IObjectClassPresentation presentation2;

        //---------------------------------------------------------------------
        // constructors:
        //---------------------------------------------------------------------
        public ClassFigure(IObjectClassPresentation f) {
                super(f);
        }

        /**
         * Sets the body's selected state, then rebuilds the whole figure through initHooks.
         */
        public void setBodyVisible(boolean b) {
                bodyFigure.setSelected(b);
                initHooks();
        }

        public void update(Observable observable, Object events) {
                // Once the presentation is invalid, model changes are ignored and the figure is
                // left as it is.
                if (!presentation.isValid()) {
                        return;
                }
        
                // The selection is restored after the figure has been rebuilt.
                boolean isSelected = false;        
                
                // When a stereotype box is present its selection counts; otherwise the body box's
                // selection does.
                if (stereotypeBox != null && stereotypeBox.isSelected()) {
                        isSelected = true;
                } else if (stereotypeBox == null && bodyFigure.isSelected()) {
                        isSelected = true;
                }        

                // initHooks may remove or replace the stereotype box, so the selection state has
                // to be captured before it runs.
                initHooks();        

                if (isSelected) {
                        // selectOwner leaves the selection alone when the name or an attribute row
                        // was the selected part.
                        selectOwner();
                }
        }

        private void layoutNameLabel() {
                final Pnt2d p = presentation.getLocation();
                // Centres the name block vertically: y is the middle of the figure minus half of
                // the stereotype and name heights, e.g. location y 100, height 80, stereotypes 20
                // and name 30 give 100 + 40 - 25 = 115.
                final double x = p.x + presentation.getWidth() / 2d;
                double y = p.y + presentation.getHeight() / 2d - (presentation.
                                getStereotypesHeight() +
                                ((IObjectClassPresentation) presentation).getNameHeight()) / 2d;


                // When the text is taller than the figure, the computed top would sit above the
                // figure, so it falls back to half a label height below the top.
                if (y < p.y) {
                        y = p.y + presentation.getLabelHeight() / 2d;
                }

                // The label is 20 narrower than the figure and x2 is the centre minus half of it,
                // which leaves 10 on each side.
                final double w = presentation.getWidth() - 20d;
                final double h = ((IObjectClassPresentation) presentation).getNameHeight();

        final double x2 = x - w / 2d;
        // The label box starts below the stereotype lines.
        final double y2 = y + presentation.getStereotypesHeight();

        // Alignment depends on the label's line count: 0 for more than one line, 1 for a single
        // line.
        if (((IObjectClassPresentation) presentation).getLineCount(presentation.getLabel()) > 1) {
            primaryNode.setAlignment(0);
        } else {
            primaryNode.setAlignment(1);
        }

                primaryNode.setFont(((IObjectClassPresentation) presentation).getNameFont());
                primaryNode.setTextValue(presentation.getLabel());
                primaryNode.setName(presentation.getLabel());
                primaryNode.setBounds(x2, y2, w, h);
        }

        /**
         * 図形の更新を行う。
         */
        public void initHooks() {
                // The layer must be set first, because adjustHeights, reached through
                // initFigures2, derives every child layer from it.
                setLayer(presentation.getDepth());        
        
                initFigures2();
                // The name is laid out before the notation branch, and both the icon and the
                // compartment layouts then set its bounds again.
                layoutNameLabel();
                
                // Icon notation is used only when the base class can be drawn as an icon, and a
                // customized icon only when a valid icon exists; every other case falls back to
                // the compartments.
                if (presentation.getNotationType() == IJomtPresentation.NOTATION_ICON
                        && StereotypeUtils.canBeIcon(((IObjectClassPresentation) presentation).getBaseClass())) {
                        layoutStereotypedFigure();
                } else if (presentation.getNotationType() == IJomtPresentation.NOTATION_CUSTOMIZED_ICON && hasValidIcon()) {
                    updateFigure();
                } else {
                        layoutCompartments();
                }
                
        // The diagram icon is placed after whichever layout ran.
        layoutDiagramIcon();
        }

        /**
         * Hides the stereotype figure and all compartments.
         */
        public void onLayout() {
                // Hiding never detaches child figures: both helpers remove the icon, stereotype
                // figure or box only when showing.
                setStereotypeVisible(false); // The stereotype is invisible
                setAllVisible(false); // The compartments are invisible
        }

        /**
         * Selects the body (or the stereotype box) unless the name or an
         * attribute row is already selected.
         */
        private void selectOwner() {
                // A selected name label keeps the selection.
                if (primaryNode.isSelected()) {
                        return;
                }

                // Any selected attribute row also keeps the selection.
                for (int i = 0; i < attributeFigures.size(); i++) {
                        if (((TextBoxFigure) attributeFigures.get(i)).isSelected()) {
                                return;
                        }
                }

                if (stereotypeBox == null) {
                        bodyFigure.setSelected(true);
                } else {
            // In the icon layout the box takes the selection and the hidden body is deselected, so
            // the two do not both hold it.
            stereotypeBox.setSelected(true);
                        bodyFigure.setSelected(false);
        }
        }

        public void adjustHeights() {
                // Places the body one layer below the figure and the name, separator, attribute
                // rows and node offset two below, then stores the layer as the depth; e.g. layer
                // 10 puts the body at 9 and the rest at 8. The body, name and separator must
                // already exist.
                final int depth = getLayer();

                bodyFigure.setLayer(depth - 1);
                primaryNode.setLayer(depth - 2);

                separatorFigure.setLayer(depth - 2);

                for (int i = 0; i < attributeFigures.size(); i++) {
                        ((TextBoxFigure) attributeFigures.get(i)).setLayer(depth - 2);
                }

                setNodeOffset(depth - 2);
                setDepth(depth);
        }

        public void resetAttributes() {
                // Fixed z-order, resize modes and node style are reapplied to the body, name and
                // every attribute row on each rebuild, after applyStyles.
                bodyFigure.setZOrder(3);

                primaryNode.setResizeMode(1);

                for (int i = 0; i < attributeFigures.size(); i++) {
                        ((TextBoxFigure) attributeFigures.get(i)).setResizeMode(1);
                }

                setNodeStyle(1);
        }

        private void resetStereotypeBounds() {

                // Both the icon and its box must exist; this runs only at the end of
                // layoutStereotypedFigure.
                stereotypeFigure.setLineWidth(2);
                stereotypeBox.setLineWidth(1);        
        }

        private void setDepths() {
                // Places the box one layer and the icon two layers below the figure, the
                // icon-layout counterpart of adjustHeights.
                stereotypeBox.setLayer(getLayer() - 1);        
                stereotypeFigure.setLayer(getLayer() - 2);
        }

        /**
         * Lays out the body box, the name, the separator and one row per
         * attribute slot.
         */
        private void layoutCompartments() {
                Pnt2d p = presentation.getLocation();
                double w = presentation.getWidth();
                double h = presentation.getHeight();
                // Showing the compartments also detaches any stereotype figure, icon and
                // stereotype box.
                setAllVisible(true); // Make all components visible.
        
                bodyFigure.setBounds(p.x, p.y, w, h);
                // Shape mode 2 is used by default, and an active base class switches the frame to
                // 3.
                bodyFigure.frame.setShapeMode(2);
        
                UClassifier baseClass = ((IObjectClassPresentation) presentation).getBaseClass();
                if (baseClass != null && baseClass.isActive()) {
                        bodyFigure.frame.setShapeMode(3);
                }

        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getName());
        primaryNode.setFont(presentation.getFont());

                // cy is the top padding, applied above the name and again below the separator.
                double cy = 4d;
                double x = p.x + 10d;
                double y = p.y + cy;

        // Visible stereotype lines push the name down by their height.
        if (presentation.getStereotypeVisibility()) {
            y += presentation.getStereotypesHeight();
        }

                // The name height is the multi-line height of the label, so a wrapped name gets a
                // taller box.
                double h2 = ((IObjectClassPresentation) presentation).getMultiLineStringHeight(((IObjectClassPresentation) presentation).getLabel());
        double w2 = w - 20d;

        primaryNode.setBounds(x, y, w2, h2);

                // The label heights cancel, so the separator sits at top + 4 + 4 + name height;
                // e.g. top 100 and name height 20 give 128, plus the stereotype height when
                // stereotypes are visible.
                double sy2 = p.y + (presentation.getLabelHeight() + 4d) + cy - presentation
        .getLabelHeight() + ((IObjectClassPresentation) presentation).getNameHeight();
        if (presentation.getStereotypeVisibility()) {
            sy2 += presentation.getStereotypesHeight();
        }

        // Attribute rows begin cy below the separator, and each is one label height tall.
        double y2 = sy2 + cy;
        double labelHeight = presentation.getLabelHeight();
        double h3 = labelHeight;

        // Rows are matched to link infos by index, so attributeFigures must hold at least as many
        // entries as there are link infos; initFigures2 syncs the row count to the slot count
        // before this runs.
        if (((IObjectClassPresentation) presentation).getAllAttributeVisibility()) {
            // Place the separator below the name and make it visible.
            Pnt2d[] points = separatorFigure.getPoints();
            points[0].set(p.x, sy2);
            points[1].set(p.x + w, sy2);
            separatorFigure.setPoints(points);
                        separatorFigure.setVisible(true);

            List linkInfos = ((IObjectClassPresentation) presentation).getAttributeLinkInfos();

            for (int i = 0; i < linkInfos.size(); i++) {
                // Entry 1 of each link info is both tested for visibility and used as the row
                // name.
                String[] linkInfo = (String[]) linkInfos.get(i);

                // A hidden row is also made unselectable, immovable and deselected, so it cannot
                // be picked while invisible.
                if (!isAttributeShown(linkInfo[1])) {
                    // 表示しない属性の行は隠す。
                    ExtensionPointFigure item = (ExtensionPointFigure)attributeFigures.get(i);

                    item.setVisible(false);
                    item.setSelectable(false);
                    item.setMovable(false);
                    item.setSelected(false);
                } else {
                    TextBoxFigure currentBox = (TextBoxFigure) attributeFigures.get(i);

                    currentBox.setTextValue(((IObjectClassPresentation) presentation).getDummyDrawingAttrLinkStr(linkInfo));
                    currentBox.setName(linkInfo[1]);
                    currentBox.setFont(presentation.getFont());
                    currentBox.setVisible(true);
                    currentBox.setSelectable(true);
                    currentBox.setMovable(true);
                    currentBox.setBounds(x, y2, w2, h3);

                    // Only shown rows advance y2, so hidden rows leave no gap and later rows close
                    // up.
                    y2 += h3;
                }
            }
        } else {
            // Make the separator invisible.
                        separatorFigure.setVisible(false);

            // With attribute visibility off, every row is hidden and deselected whatever the slot
            // count.
            for (int i = 0; i < attributeFigures.size(); i++) {
                ExtensionPointFigure item = (ExtensionPointFigure) attributeFigures.get(i);

                item.setVisible(false);
                item.setSelectable(false);
                item.setMovable(false);
                item.setSelected(false);
            }
        }
        }

        /**
         * 属性が表示可能か否かを判断し、表示してよい場合はTrue<br>
         *  値のない属性を表示しない設定で、値がnullまたは空文字の場合はFalseを返す。
         * 
         * @param attributeName 属性の値
         * @return 属性が表示可能な場合True
         */
        private boolean isAttributeShown(String attributeName) {
            if (!((IObjectClassPresentation) presentation).getNoValueAttributeVisibility()) {
                if (attributeName == null) {
                    return false;
                } else if (attributeName.equals("")) {
                    return false;
                }
            }
    
            return true;
        }

        public void initFigures2() {
                // The order matters. The body comes first because createNameFigure subscribes the
                // name to the body's events. The rows are synced before styles, resize modes and
                // layers are applied to them, and stereotypes are laid out last.
                createBodyFigure();
                createNameFigure();
                createSeparator();

        updateAttributeFigures();
        
                updateDiagramIcon();

                // This local shadows the presentation field; it is read from the owner reference
                // and cast to the concrete ObjectClassPresentation.
                ObjectClassPresentation presentation = (ObjectClassPresentation) ((PresentationRef) getOwner()).getPresentation();

                refresh(presentation.getBaseClass());

                applyStyles();

        resetAttributes();
        adjustHeights();

        layoutStereotypes(presentation.getBaseClass());
        }

        /**
         * Keeps one text figure per slot of the object.
         */
        public void updateAttributeFigures() {
                // The owner's element must be a UObject, or the cast throws.
                UObject owner = (UObject) ((PresentationRef) getOwner()).getElement();

                if (attributeFigures == null) {
                        attributeFigures = new ArrayList(0);
                }

                // With no classifiers every row is removed, starting at the last index, so the
                // indexes still to be removed stay valid.
                if (owner.getAllClassifiers() == null || owner.getAllClassifiers()
                                                                                                                       .size() == 0) {
                        final int s = attributeFigures.size();

                        for (int i = 0; i < s; i++) {
                                removeChild((ExtensionPointFigure) attributeFigures.get(s - 1 - i));
                                attributeFigures.remove(s - 1 - i);
                        }

                        return;
                }

                // When the first classifier is not a UClassifier, the rows are left unchanged.
                if (!(owner.getAllClassifiers().get(0) instanceof UClassifier)) {
                        return;
                }

                List elements = owner.getAllSlots();
                // After this the row count equals the slot count, so the loop below pairs each row
                // with the slot at the same index.
                adjustAttributeCount(elements.size(), attributeFigures.size());

                for (int i = 0; i < attributeFigures.size(); i++) {
                        TextBoxFigure currFig = (TextBoxFigure) attributeFigures.get(i);
                        UModelElement newUml = (UModelElement) elements.get(i);
                        // Each row gets a new owner reference to its slot, tied to this figure's
                        // presentation.
                        currFig.setOwner(new PresentationRef(newUml, presentation));
                }
        }

    public void adjustAttributeCount(int sizeElements, int sizeFigures) {
        // Trims or appends rows until their count is sizeElements; e.g. 5 slots and 3 rows append
        // 2, while 2 slots and 3 rows remove the last 1.
        if (sizeElements < sizeFigures) {
            final int d = sizeFigures - sizeElements;

            for (int i = 0; i < d; i++) {
                final ExtensionPointFigure removeFigure = (ExtensionPointFigure)attributeFigures.get(
                            sizeFigures - 1 - i);

                removeChild(removeFigure);
                attributeFigures.remove(sizeFigures - 1 - i);
            }
        } else if (sizeElements > sizeFigures) {
            final int d = sizeElements - sizeFigures;
        int arrows = 0 | 0x40 | 0x40000000;

        for (int i = 0; i < d; i++) {
                TextBoxFigure textFigure = AppContext.FigureFactory
                                                .createLabel();
            attributeFigures.add(textFigure);
            addChild((ExtensionPointFigure) textFigure);
            textFigure.setLineWidth(0.0F);
            textFigure.setResizeMode(1);

            textFigure.setStartPointIndex(2);
            textFigure.setHandleStyle(2);
            textFigure.setFlags(arrows);

                        // In an editable figure, new rows follow the body's selection and are told
                        // of the change through onSelectChanged.
                        if (isEditable() &&
                                        bodyFigure.isSelected()) {
                textFigure.setSelected(true);
                textFigure.onSelectChanged(true);
            }
        }
        }
    }

        public void createSeparator() {
                // Created once with two placeholder points; layoutCompartments later moves them to
                // span the figure width at the separator height.
                if (separatorFigure == null) {
                        separatorFigure = new PolylineFigure();

                        Pnt2d[] newPoints = new Pnt2d[2];
                        newPoints[0] = new Pnt2d();
                        newPoints[1] = new Pnt2d();
                        separatorFigure.setPoints(newPoints);

                        addChild(separatorFigure);
                }
        }

        public void createNameFigure() {
                // Created once and reused. It needs bodyFigure to exist, since it registers as a
                // listener on the body.
                if (primaryNode == null) {
                        primaryNode = AppContext.FigureFactory.createLabel();
                        primaryNode.setFont(presentation.getFont());
                        primaryNode.setAlignment(1);
                        primaryNode.setOwner(getOwner());
                        primaryNode.setLineWidth(0.0F);
                        primaryNode.setWordWrap(true);

            final int arrows = 0 | 0x40 | 0x80;
                        primaryNode.setFlags(arrows);
                        bodyFigure.addFigureListener((FigureListener) primaryNode);
            
                        addChild(primaryNode);
                }
        }

        public void createBodyFigure() {
                PresentationRef owner = (PresentationRef) getOwner();

                if (bodyFigure == null) {
                        bodyFigure = new ContainerFigure();
                        // Creating the body also sets the owner reference's extra value to
                        // "object".
                        owner.setExtra("object");

                        bodyFigure.setOwner(owner);

                        final int arrows = 0 | 4 | 1;

                        bodyFigure.setFlags(arrows);
                        bodyFigure.setFilled(true);
                        bodyFigure.frame.setShapeMode(2);
                        // The body listens to its own events, and this figure listens to them too,
                        // so body changes reach this node.
                        bodyFigure.addFigureListener((FigureListener) bodyFigure);
                        bodyFigure.addFigureListener((FigureListener) this);

                        addChild(bodyFigure);
                }
        }

    private void updateStereotypeFigure() {
            // The box is ensured first because layoutBoundsFigure, applyStereotypeStyle and
            // setDepths use it afterwards.
            ensureStereotypeBox();
        
        PresentationRef owner = (PresentationRef) getOwner();
        
        // An existing icon whose class no longer matches the stereotype name is dropped so that it
        // is rebuilt below.
        if (hasMatchingStereotype()==false && stereotypeFigure != null) {
            removeChild(stereotypeFigure);
            stereotypeFigure = null;
        }
    
            if (stereotypeFigure == null && presentation.getStereotypeModel() != null) {
                    // A new icon gets its own presentation, which is sized before the icon figure
                    // is built from it.
                    presentation2 = new ObjectClassPresentation();
                    setStereotypeSize();
            stereotypeFigure = createStereotypeFigure();
            stereotypeFigure.setLineStyle(2);
            stereotypeFigure.setOwner(owner);
                    stereotypeFigure.setSelected(true);
                    stereotypeBox.addFigureListener((FigureListener) stereotypeFigure);
            addChild(stereotypeFigure);
        }
    }

        /**
         * Whether the current stereotype figure matches the stereotype of the
         * presentation.
         *
         * @return true if the figure can be kept
         */
    private boolean hasMatchingStereotype() {
        boolean ret = false;
        UStereotype stereotype = presentation.getStereotypeModel();
        if (stereotype != null) {
            String name = stereotype.getNameString();
            if (name != null && presentation.getNotationType() == IJomtPresentation.NOTATION_ICON) {
                // Each name maps to a single icon class, the same mapping that
                // createStereotypeFigure uses, and only in icon notation.
                if ( (name.equals("interface") && stereotypeFigure instanceof RectNodeFigure)
                 ||  (name.equals("actor")     && stereotypeFigure instanceof CompartmentFigure)
                 ||  (name.equals("control")   && stereotypeFigure instanceof AggregationEndFigure)
                 ||  (name.equals("boundary")  && stereotypeFigure instanceof BoundaryStereotypeFigure)
                 ||  (name.equals("entity")    && stereotypeFigure instanceof EntityStereotypeFigure)) {
                                ret = true;
        }
            }
        }
        return ret;
    }

    /**
         * ステレオタイプを表す図形を作成する。
         * @return ステレオタイプ図形
         */
    private AbstractLinePresenter createStereotypeFigure() {
            UStereotype stereotype = presentation.getStereotypeModel();
            // Stays null for a null name, a name other than the five listed, or a notation other
            // than icon.
            AbstractLinePresenter sf = null;

            if (stereotype != null) {
                String name = stereotype.getNameString();       
                if (name != null && presentation.getNotationType() == IJomtPresentation.NOTATION_ICON) {
                    if (name.equals("interface")) {
                        sf = new RectNodeFigure(presentation2);
                    } else if (name.equals("actor")) {
                        sf = new CompartmentFigure(presentation2);
                    } else if (name.equals("control")) {
                        sf = new AggregationEndFigure(presentation2);
                    } else if (name.equals("boundary")) {
                        sf = new BoundaryStereotypeFigure(presentation2);
                    } else if (name.equals("entity")) {
                        sf = new EntityStereotypeFigure(presentation2);
                    }
                }
            }
        return sf;
    }

    private void setStereotypeSize() {
            UStereotype stereotypeModel = presentation.getStereotypeModel();

        if (stereotypeModel != null) {
                    String name = stereotypeModel.getNameString();

                    // Fixed icon sizes per name, e.g. actor 40 by 70 and interface 20 by 35; any
                    // other name sets no size.
                    if (name.equals("actor")) {
                    presentation2.setWidth(40d);
                    presentation2.setHeight(70d);                
        } else if (name.equals("boundary")) {
                    presentation2.setWidth(50d);
                    presentation2.setHeight(50d);                                
                } else if (name.equals("control")) {
                    presentation2.setWidth(38d);
                    presentation2.setHeight(52d);                
                } else if (name.equals("entity")) {
                    presentation2.setWidth(38d);
                    presentation2.setHeight(52d);
                } else if (name.equals("interface")) {
                    presentation2.setWidth(20d);
                    presentation2.setHeight(35d);
                }
        }
    }

        /**
         * Centers the stereotype icon horizontally at the top of the figure.
         */
    private void setStereotypeLocation() {
            Pnt2d point = presentation.getLocation();
            UStereotype stereotype = presentation.getStereotypeModel();

            if (stereotype != null) {
                    String name = stereotype.getNameString();
                    double w = presentation.getWidth();

                    // Each icon's left edge is the figure centre minus a fixed offset, at the
                    // figure top; e.g. location x 100 and width 80 put an actor at 100 + 40 - 18 =
                    // 122. Any other name sets no location.
                    if (name.equals("actor")) {
                    presentation2.setLocation(new Pnt2d(point.x + w / 2d - 18d,
                                                                                            point.y));
                    } else if (name.equals("boundary")) {
                    presentation2.setLocation(new Pnt2d(point.x + w / 2d - 20d,
                                                    point.y));
                    } else if (name.equals("control")) {
                    presentation2.setLocation(new Pnt2d(point.x + w / 2d - 20d,
                                                                                            point.y));
                    } else if (name.equals("entity")) {
                    presentation2.setLocation(new Pnt2d(point.x + w / 2d - 20d,
                                    point.y));
                    } else if (name.equals("interface")) {
                    presentation2.setLocation(new Pnt2d(point.x + w / 2d - 11.5d,
                                                    point.y));
                    }
    }
        }

        public void applyStyles() {
                // The body, name, separator and every attribute row must already exist; the body's
                // fill colour comes from the presentation.
                bodyFigure.setStartPointIndex(2);
        bodyFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        bodyFigure.setHandleStyle(2);
        bodyFigure.setHandleSize(7);

                primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);

                int i = 0;

        for (i = 0; i < attributeFigures.size(); i++) {
            TextBoxFigure tbf = (TextBoxFigure) attributeFigures.get(i);
                        tbf.setStartPointIndex(2);
            tbf.setHandleStyle(2);
        }

                separatorFigure.setStartPointIndex(2);

                setNodeSize(2, 2);
        }


        private void applyStereotypeStyle() {

                // Needs both the icon and its box. The same fill colour value used for the body is
                // passed to setPosition here.
                stereotypeFigure.setArrowStyle(7);
                stereotypeFigure.setFillStyle(2);
                stereotypeFigure.setPosition(ArrowStyleUtil.getFillColorValue(presentation));

                stereotypeBox.setHandleStyle(2);
    }

        /**
         * Shows or hides the compartments. Showing them removes the
         * stereotype figure, the icon and the stereotype box.
         *
         * @param b true to show
         */
        private void setAllVisible(boolean b) {
                // Showing detaches the icon-mode figures and nulls their fields, so the icon
                // layout has to recreate them; hiding leaves them attached.
                if (b && stereotypeFigure != null) {
                removeChild(stereotypeFigure);
                stereotypeFigure = null;
            }
            
        if (b && iconFigure != null) {
                        removeChild(iconFigure);
            iconFigure = null;
        }
    
        if (b && stereotypeBox != null) {
                        removeChild(stereotypeBox);
                stereotypeBox = null;
        }    

                // The body, separator and attribute rows share one visible, selectable and movable
                // state.
                bodyFigure.setVisible(b);
        bodyFigure.setSelectable(b);
                bodyFigure.setMovable(b);

                separatorFigure.setVisible(b);

                for (int i = 0; i < attributeFigures.size(); i++) {
                        ExtensionPointFigure item = (ExtensionPointFigure) attributeFigures.get(i);
                        item.setVisible(b);
                        item.setSelectable(b);
                        item.setMovable(b);
                }

                // The stereotype labels also follow the stereotype visibility setting.
            if (!((IObjectClassPresentation) presentation).getStereotypeVisibility()) {
                setStereotypesVisible(false);
        } else {
                setStereotypesVisible(b);
        }
        }

        private void setStereotypeVisible(boolean b) {
                // Showing detaches the icon figure. In both cases the stereotype figure, if there
                // is one, only toggles its visibility.
                if (b && iconFigure != null) {
                        removeChild(iconFigure);
            iconFigure = null;
        }

        if (stereotypeFigure != null) {
                        stereotypeFigure.setVisible(b);
        }
    }

        /**
         * Draws the object as a stereotype icon with the name below it.
         */
        private void layoutStereotypedFigure() {
                // register the stereotypeFigure to the drawing area.
                updateStereotypeFigure();

        // The stereotype is shown before the compartments are hidden. setAllVisible(false) does
        // not remove it. The location must be set before stereotypeFigure.refresh() reads
        // presentation2.
        setVisible(true);
                setStereotypeVisible(true); // Make a stereotype visible.
                setAllVisible(false); // Make all components invisible.

                setStereotypeLocation();
        // The box is sized to the whole figure before the icon is refreshed.
        layoutBoundsFigure();
        stereotypeFigure.refresh();
                layoutStereotypeName();
                applyStereotypeStyle();

        // Line widths and layers are applied last, once the icon exists and has been refreshed.
        resetStereotypeBounds();
        setDepths();
    }
        
        /**
         * Places the name at the bottom of the figure.
         */
        private void layoutStereotypeName() {
            Pnt2d p = presentation.getLocation();
    
            primaryNode.setTextValue(presentation.getLabel());
            primaryNode.setName(presentation.getName());
            primaryNode.setFont(presentation.getFont());

            double x = p.x + 10d;
            // The name sits on the figure's bottom edge at maxY minus the name height, inset 10 on
            // each side; e.g. maxY 200 and name height 30 give y 170.
            double y =presentation.getMaxY()-((IObjectClassPresentation)presentation).getNameHeight();
            double w = presentation.getWidth() - 20d;
            double h = ((IObjectClassPresentation) presentation).getNameHeight();
    
            primaryNode.setBounds(x, y, w, h);
        }

    private void layoutBoundsFigure() {
            Pnt2d point = presentation.getLocation();

        // The stereotype box covers the figure's whole location and size.
        stereotypeBox.moveTo(point.x, point.y);

            stereotypeBox.setWidth(presentation.getWidth());
            stereotypeBox.setHeight(presentation.getHeight());
        }

        /**
         * Whether the given area touches the visible box (body or stereotype
         * box) or the name. An empty area always counts as a hit.
         * 
         * @param r 指定領域
         * @return true if the area intersects the figure
         */
        public boolean intersects(Rectangle2d r) {
                if (r.isEmpty()) {
                        return true;
                }
                
                ExtensionPointFigure fig = null;        
                // The body is tested first. When neither box is visible nothing counts as a hit,
                // not even the name.
                if (bodyFigure.isVisible()) {
                        fig = bodyFigure;
                } else if (stereotypeBox != null && stereotypeBox.isVisible()) {
                        fig = stereotypeBox;
                } else {
            return false;
        }
        
        // The name label's bounds are tested as well as the box, so an area that touches only a
        // name lying outside the box still counts.
        if (r.intersects(fig.getBounds())
            || r.intersects(primaryNode.originX, primaryNode.originY, primaryNode.width, primaryNode.height)
            ) {
            return true;
        } else {
            return false;
        }
        }
    
    
}
