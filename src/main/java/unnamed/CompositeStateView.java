/*
 * Builds and maintains the child figures that draw a composite state: a rounded-rectangle body, a
 * name label, a separator line, one label per action (entry, do, exit and internal transitions)
 * and, when the presentation has hyperlinks and the preference allows it, a link icon with a
 * selectable box over it. Every refresh runs initFigures and then layoutFigures. initFigures
 * creates figures lazily through null checks, resizes the action labels to match the
 * presentation's action infos, and then applies handle, z-order and depth settings. layoutFigures
 * then places each figure from the presentation's location, width, height and label height. The
 * create methods must run before the apply methods, which dereference primaryNode and
 * separatorLine.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

public class CompositeStateView extends FigureBase {

	/**
	 * Body rectangle, created once in createCompositeFigure and kept across refreshes.
	 */
	public RoundRectShape compositeFigure;
    /**
     * Action labels in the same order as the list collectActions builds, one per action info after
     * syncActionFigures.
     */
    public List actionFigures = new ArrayList(0);
    public PolylineFigure separatorLine;
    /**
     * Recreated by each updateLinkIcon call together with linkIndicator.
     */
    private GraphicImageFigure linkIcon;
    private BoxFigure linkIndicator;

    /**
     * initFigures runs here and again inside refreshFigures; the null checks in the create methods
     * keep the second pass from adding duplicate figures.
     */
    public CompositeStateView(IUPresentation ispresentation) {
        PresentationRef presentationref = new PresentationRef(ispresentation.getModel(), ispresentation);
        setPresentationRef(presentationref);
        setDepth(((IJomtPresentation) ispresentation).getDepth());
        setVisible(false);
        initFigures();
        refreshFigures();
    }

    public void setSelected(boolean selected) {
        compositeFigure.setSelected(selected);
        refreshFigures();
    }

    /**
     * The depth is re-read first because applyDepth, called at the end of initFigures, derives all
     * child depths from it.
     */
    public void refreshFigures() {
        setStereotypesVisible(true);
        ICompositeStatePresentation iCompositeStatePresentation =
            (ICompositeStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        setDepth(iCompositeStatePresentation.getDepth());
        initFigures();
        layoutFigures();
        positionLinkIcon();
    }

    /**
     * Observer callback that ignores notifications while the presentation reports itself invalid.
     */
    public void update(Observable observable, Object obj) {
        if (!((ICompositeStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation()).isValid()) {
            return;
        }
        refreshFigures();
    }

    /**
     * createCompositeFigure has to run before createNameFigure, because the name label registers
     * itself as a listener on compositeFigure.
     */
    private void initFigures() {
        createCompositeFigure();
        createNameFigure();
        rebuildStereotypes();
        createSeparatorLine();
        updateLinkIcon();
        ArrayList arraylist = new ArrayList(1);
        collectActions((UCompositeState) ((PresentationRef) getPresentationRef()).getElement(), arraylist);
        syncActionFigures(arraylist);
        applyLayerOrder();
        applyDrawOrder();
        applyDepth();
    }

    /**
     * Makes the figure count equal the action info count, then binds each figure to the model
     * element at the same index; list must hold at least as many entries as there are figures
     * after the resize. For example, 4 infos and 2 figures append 2 new labels.
     */
    private void syncActionFigures(List list) {
        ICompositeStatePresentation iCompositeStatePresentation =
            (ICompositeStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        int i = iCompositeStatePresentation.getAllActionInfos().size();
        int j = actionFigures.size();
        // Add or remove figures so that there is one per action
        if (i < j) {
            // Removes from the end so the remaining indexes stay valid: with j=5 and i=3, index 4
            // and then index 3 go.
            for (int k = 0; k < j - i; k++) {
                removeChild((ExtensionPointFigure) actionFigures.get(j - 1 - k));
                actionFigures.remove(j - 1 - k);
            }
        } else if (i > j) {
            int l = 0 | 0x40 | 0x40000000;
            for (int i1 = 0; i1 < i - j; i1++) {
                ActiveFigure activefigure = AppContext.FigureFactory.createLabel();
                actionFigures.add(activefigure);
                addChild(activefigure);
                activefigure.setPadding(-2);
                activefigure.setLineWidth(0.0F);
                activefigure.setZOrder(1);
                activefigure.setStartPointIndex(2);
                activefigure.setHandleStyle(2);
                activefigure.setFlags(l);
            }
        }
        // Owners are set on every pass, so reused figures follow the current order of actions.
        for (int j1 = 0; j1 < actionFigures.size(); j1++) {
            UModelElement umodelelement = (UModelElement) list.get(j1);
            ((ActiveFigure) actionFigures.get(j1))
                .setOwner(new PresentationRef(umodelelement, iCompositeStatePresentation));
        }

    }

    /**
     * Two placeholder points are enough here; layoutFigures sets their real coordinates.
     */
    private void createSeparatorLine() {
        if (separatorLine == null) {
            Pnt2d apnt2d[] = new Pnt2d[2];
            apnt2d[0] = new Pnt2d();
            apnt2d[1] = new Pnt2d();
            separatorLine = new PolylineFigure();
            separatorLine.setPoints(apnt2d);
            separatorLine.setDepth(-2);
            addChild(separatorLine);
        }
    }

    /**
     * The label's owner is the whole presentation, so selecting the name refers to the state
     * itself.
     */
    private void createNameFigure() {
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setOwner(getPresentationRef());
            primaryNode.setPadding(-2);
            primaryNode.setLineWidth(0.0F);
            int i = 0 | 0x40 | 0x80;
            primaryNode.setFlags(i);
            compositeFigure.addFigureListener(primaryNode);
            addChild(primaryNode);
        }
    }

    /**
     * Any previous icon and box are removed first, so repeated refreshes do not pile up copies.
     */
    private void updateLinkIcon() {
        if (linkIcon != null) {
            removeChild(linkIcon);
        }
        if (linkIndicator != null) {
            removeChild(linkIndicator);
        }
        List list = HyperlinkUtil.getHyperlinks((ICompositeStatePresentation) ((PresentationRef) getPresentationRef())
            .getPresentation());
        boolean iconVisible = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");
        if (list.size() > 0 && iconVisible) {
            ImageIcon imageicon = (ImageIcon) ProjectViewIcons.getHyperlinkIcon();
            IconHolder iconholder = new IconHolder(imageicon);
            linkIcon = new GraphicImageFigure(iconholder);
            addChild(linkIcon);
            linkIndicator = new BoxFigure();
            addChild(linkIndicator);
        }
    }

    /**
     * Registers both itself and this view as figure listeners, so changes to the body reach the
     * view.
     */
    private void createCompositeFigure() {
        PresentationRef presentationref = (PresentationRef) getPresentationRef();
        if (compositeFigure == null) {
            int i = 0 | 4 | 1;
            compositeFigure = new RoundRectShape();
            compositeFigure.setFlags(i);
            compositeFigure.setVisible(true);
            compositeFigure.setOwner(presentationref);
            compositeFigure.setDepth(-1);
            compositeFigure.setFillStyle(2);
            compositeFigure.addFigureListener(compositeFigure);
            compositeFigure.addFigureListener(this);
            addChild(compositeFigure);
        }
    }

    /**
     * Appends in the fixed order entry, do activity, exit and then the internal transitions,
     * skipping null actions; a state with entry, exit and one transition gives [entry, exit, t].
     */
    private void collectActions(UCompositeState ucompositestate, List list) {
        if (ucompositestate.getEntry() != null) {
            list.add(ucompositestate.getEntry());
        }
        if (ucompositestate.getDoActivity() != null) {
            list.add(ucompositestate.getDoActivity());
        }
        if (ucompositestate.getExit() != null) {
            list.add(ucompositestate.getExit());
        }
        list.addAll(ucompositestate.getInternalTransition());
    }

    /**
     * A stereotype color, when one is configured, overrides the presentation's fill color.
     */
    public void applyLayerOrder() {
        ICompositeStatePresentation iCompositeStatePresentation =
            (ICompositeStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        compositeFigure.setStartPointIndex(2);
        Paint paint = resolveFillColor(iCompositeStatePresentation);
        compositeFigure.setFillColor(paint);
        compositeFigure.setHandleStyle(2);
        compositeFigure.setHandleSize(7);
        setNodeSize(2, 2);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        for (int i = 0; i < actionFigures.size(); i++) {
            ActiveFigure activefigure = (ActiveFigure) actionFigures.get(i);
            activefigure.setStartPointIndex(2);
            activefigure.setHandleStyle(2);
        }

        separatorLine.setStartPointIndex(2);
    }

    public void applyDrawOrder() {
        compositeFigure.setZOrder(3);
        primaryNode.setZOrder(1);
        setNodeStyle(1);
        for (int i = 0; i < actionFigures.size(); i++)
            ((ActiveFigure) actionFigures.get(i)).setZOrder(1);

    }

    /**
     * With depth d the body sits at d-1, the label padding, node offset, separator and action
     * labels use d-2, and the link figures use d; at d=0 that gives -1, -2 and 0.
     */
    public void applyDepth() {
        int i = getDepth();
        compositeFigure.setDepth(i - 1);
        primaryNode.setPadding(i - 2);
        setNodeOffset(i - 2);
        separatorLine.setDepth(i - 2);
        for (int j = 0; j < actionFigures.size(); j++)
            ((ActiveFigure) actionFigures.get(j)).setPadding(i - 2);

        setLinkDepth(i);
    }

    private void setLinkDepth(int i) {
        if (linkIcon != null && linkIndicator != null) {
            linkIcon.setDepth(i);
            linkIndicator.setDepth(i);
        }
    }

    /**
     * Puts a 15x15 icon just above the top-right corner: location (100,50) with width 80 places it
     * at (180,35).
     */
    private void positionLinkIcon() {
        ICompositeStatePresentation iCompositeStatePresentation =
            (ICompositeStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        if (linkIcon != null && linkIndicator != null) {
            linkIcon.setPosition(
                iCompositeStatePresentation.getLocation().x + iCompositeStatePresentation.getWidth(),
                iCompositeStatePresentation.getLocation().y - 15D);
            linkIcon.setWidth(15D);
            linkIcon.setHeight(15D);
            linkIcon.setFlags(0x200);
            linkIndicator.setPosition(
                iCompositeStatePresentation.getLocation().x + iCompositeStatePresentation.getWidth(),
                iCompositeStatePresentation.getLocation().y - 15D);
            linkIndicator.setWidth(15D);
            linkIndicator.setHeight(15D);
            linkIndicator.setLineWidth(0.0F);
            linkIndicator.setFlags(0x200);
            linkIndicator.setSelectable(true);
            linkIndicator.setMovable(true);
            linkIndicator.setOwner(getPresentationRef());
        }
    }

    /**
     * The name label is inset 10 on each side and sits 5 below the top plus the stereotype height.
     * With location (100,50), width 200, stereotype height 12 and label height 16, the label is at
     * (110,67) with size 180x16.
     */
    public void layoutFigures() {
        PresentationRef presentationref = (PresentationRef) getPresentationRef();
        ICompositeStatePresentation iCompositeStatePresentation =
            (ICompositeStatePresentation) presentationref.getPresentation();
        Pnt2d pnt2d = iCompositeStatePresentation.getLocation();
        double d = iCompositeStatePresentation.getWidth();
        double d1 = iCompositeStatePresentation.getHeight();
        compositeFigure.setEnabled(true);
        compositeFigure.setSelectable(true);
        compositeFigure.setBounds(pnt2d.x, pnt2d.y, d, d1);
        compositeFigure.setMovable(true);
        updateLayout();
        primaryNode.setTextValue(iCompositeStatePresentation.getLabel());
        primaryNode.setName(iCompositeStatePresentation.getLabel());
        primaryNode.setFont(iCompositeStatePresentation.getFont());
        double d2 = pnt2d.x + 10D;
        double d3 = pnt2d.y + 5D + iCompositeStatePresentation.getStereotypesHeight();
        double d4 = d - 20D;
        double d5 = iCompositeStatePresentation.getLabelHeight();
        primaryNode.setBounds(d2, d3, d4, d5);
        // The separator goes below the label or below the rounded corner, whichever is lower
        double d6 = d3 + d5;
        double d7 = d6 + 3D;
        double d8 = pnt2d.y + compositeFigure.getArcHeight();
        // Continuing that example, label bottom 83 plus 3 gives 86; with an arc height of 20 the
        // corner limit is 70, so the line goes at 86.
        d7 = Math.max(d7, d8);
        Pnt2d apnt2d[] = separatorLine.getPoints();
        apnt2d[0].set(pnt2d.x, d7);
        apnt2d[1].set(pnt2d.x + d, d7);
        separatorLine.setPoints(apnt2d);
        separatorLine.setEnabled(true);
        d6 = d7;
        // Action labels start 3 below the separator, at 89 in the example, and each further one is
        // placed one label height lower.
        double d9 = d6 + 3D;
        double d10 = d2;
        double d11 = d4;
        double d12 = d5;
        if (iCompositeStatePresentation.getAllActionVisibility()) {
            List list = new ArrayList(1);
            collectActions((UCompositeState) presentationref.getElement(), list);
            List list1 = iCompositeStatePresentation.getAllActionInfos();
            for (int i = 0; i < list1.size(); i++) {
                String as[] = (String[]) list1.get(i);
                ActiveFigure activefigure = (ActiveFigure) actionFigures.get(i);
                String s = CompositeStatePresentation.getDummyDrawingActionStr(as);
                // A null drawing string skips the entry, so its figure keeps its earlier text and
                // bounds.
                if (s == null)
                    continue;
                activefigure.setTextValue(s);
                // Entry, exit and do actions that are not transitions are named by as[2]; all
                // others use the drawn string.
                if (as[0] == null
                    || !(as[0].equals("entry") || as[0].equals("exit") || as[0].equals("do"))
                    || (list.get(i) instanceof UTransition)) {
                    activefigure.setName(s);
                } else {
                    activefigure.setName(as[2]);
                }
                activefigure.setFont(iCompositeStatePresentation.getFont());
                activefigure.setEnabled(true);
                activefigure.setTextVisible(true);
                activefigure.setMovable(true);
                activefigure.setBounds(d10, d9, d11, d12);
                d9 += iCompositeStatePresentation.getLabelHeight();
                d9 += 0.0D;
            }

        } else {
            // When actions are hidden, the separator and every action label are disabled and
            // deselected rather than removed, so syncActionFigures can reuse them.
            separatorLine.setEnabled(false);
            for (int j = 0; j < actionFigures.size(); j++) {
                ExtensionPointFigure extensionpointfigure = (ExtensionPointFigure) actionFigures.get(j);
                extensionpointfigure.setEnabled(false);
                extensionpointfigure.setSelectable(false);
                extensionpointfigure.setMovable(false);
                extensionpointfigure.setSelected(false);
            }

        }
    }

    /**
     * Identity comparison is used, so the stereotype color replaces the fill whenever it is a
     * different object.
     */
    private Paint resolveFillColor(ICompositeStatePresentation iCompositeStatePresentation) {
        Paint paint = ArrowStyleUtil.getFillColorValue(iCompositeStatePresentation);
        String s = iCompositeStatePresentation.getStereotype();
        if (s != null && !s.equals("")) {
            Paint paint1 = AppContext.viewPreferences.getStereotypeColor(s);
            if (paint1 != null && paint != paint1) {
                paint = paint1;
            }
        }
        return paint;
    }
}
