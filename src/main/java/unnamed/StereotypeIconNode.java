/*
 * Figure for a label presentation shown as a stereotype icon. It has a box over the presentation's
 * area, an icon figure made only for notation type 2 when the stereotype definition has an image,
 * a name label at the bottom, and an optional hyperlink marker with its own box. updateFigure
 * drives the work: it makes the box and icon, shows them, sizes the box, refreshes the icon,
 * places the label, then applies style, z-order and layers. Model updates do nothing by
 * themselves, so everything changes only when updateFigure runs.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

public class StereotypeIconNode extends FigureBase {

	public BoxFigure stereotypeBox;

	/**
	 * Null unless notation type 2 and an image are present. setLayers, setIconStyle and
	 * setLayerOrder expect it to exist.
	 */
	public IconFigure iconFigure;

	public ILabelPresentation presentation;

	/**
	 * Hyperlink marker, made only while the presentation has hyperlinks and the diagram-icon
	 * preference is on; it is always made together with diagramIconBox.
	 */
	public GraphicImageFigure diagramIcon;

	public BoxFigure diagramIconBox;

	public StereotypeIconNode(ILabelPresentation pre) {
		this.presentation = pre;
		setPresentationRef(new PresentationRef(
				presentation.getModel(), presentation));
		setLayer(presentation.getDepth());
		
		setVisible(false);
		// Both hooks are empty here, so the box and icon first appear when updateFigure runs.
		initFigures();
		initHooks();
    }
	
	public void initFigures() {

	}

    public void initHooks() {

	}

	public boolean hasValidIcon() {
		if (presentation != null) {
			// Looks the definition up by the presentation's icon id and lets it judge the icon
			// against model, diagram and stereotype. A missing definition or a null presentation
			// gives false.
			StereotypeDefinition sd = UMLProfileManager.instance().getStereotypeDefinition(presentation.getIconID());
			return sd != null && sd.isValidIcon(presentation.getModel(), presentation.getDiagram(), presentation.getStereotype());
		}
		return false;
	}
	
	public void update(Observable o, Object obj) {
	}

	public void updateFigure() {

		// The box and icon must exist before the steps below show, size and style them.
		updateIconFigure();

		setIconVisible(true);

		setVisibleState(true);
		
		// onLayout is empty here; it runs after visibility is set and before the box is sized.
		onLayout();

		Pnt2d points = presentation.getLocation();
		stereotypeBox.setPosition(points.x, points.y);
		stereotypeBox.setWidth(presentation.getWidth());
		// The box is 15 units shorter than the presentation, so a presentation 60 high gets a box
		// 45 high starting at its location.
		stereotypeBox.setHeight(presentation.getHeight() - 15);

		iconFigure.refresh();


		layoutLabel();

		
		setIconStyle();


		setLayers();

		setLayerOrder();
	}

	public void layoutLabel() {
		// The width is measured from the label text in the presentation's font and is used to
		// center it.
		double labelWidth = TextMetrics.getStringWidth(presentation.getFont(),
				presentation.getLabel());

		primaryNode.setName(presentation.getLabel());
		primaryNode.setTextValue(presentation.getName());
		primaryNode.setFont(presentation.getFont());

		// Centers the label on the presentation: at x 100 with width 80 and a label 30 wide, newX
		// = 100 + 40 - 15 = 125. The label's top sits one label height above the presentation's
		// bottom edge.
		double newX = this.presentation.getLocation().x + (this.presentation.getWidth() / 2.0) - (labelWidth / 2.0);
		double newY = this.presentation.getMaxY() - this.presentation.getLabelHeight();

		primaryNode.setBounds(newX, newY, labelWidth, presentation.getLabelHeight());
	}

	public void onLayout() {
	}

	public void setVisibleState(boolean b) {
		// Fill, movability and visibility switch together, and nothing changes until
		// ensureStereotypeBox has made the box.
		if (stereotypeBox != null) {
			stereotypeBox.setFilled(b);
            stereotypeBox.setMovable(b);
            stereotypeBox.setVisible(b);
		}
	}

	public boolean hasStereotypeIcon() {
		UStereotype stereotype = presentation.getStereotypeModel();
		// Only notation type 2 with a named stereotype can show an icon, and then only if its
		// definition has an image.
		if (stereotype == null
				|| stereotype.getNameString() == null
				|| presentation.getNotationType() != 2) {
			return false;
		}
		StereotypeDefinition sd =
						UMLProfileManager.instance().
						getStereotypeDefinition(presentation.getIconID());
		if (sd != null && sd.getIconImage() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Drops an icon whose stereotype no longer has an image. A new one is built only for notation
	 * type 2, and createIconFigure can return null, which setStartPointIndex would dereference.
	 */
	public void updateIconFigure() {
		ensureStereotypeBox();
		
		if (!hasStereotypeIcon() && iconFigure != null) {
			removeChild(iconFigure);
			iconFigure = null;
		}
		PresentationRef ref = (PresentationRef) getPresentationRef();
		if (iconFigure == null) {
			if (presentation.getNotationType() == 2) {
				iconFigure = createIconFigure();
				iconFigure.setStartPointIndex(2);
				iconFigure.setPresentationRef(ref);
				iconFigure.setVisible(true);

				// Registered on the box so that changes to the box reach the icon.
				stereotypeBox.addFigureListener(iconFigure);

				addChild(iconFigure);
			}
		}
	}
	
	public void ensureStereotypeBox() {
		PresentationRef ref = (PresentationRef) getPresentationRef();
		if (stereotypeBox == null) {
			stereotypeBox = new BoxFigure();

			stereotypeBox.setFlags(0 | 4 | 1);

			stereotypeBox.setPresentationRef(ref);
			stereotypeBox.setLineWidth(0.0f);
			// At this figure's own layer the box goes behind the parts already added.
			stereotypeBox.setLayer(getLayer());

			// Both the box itself and this figure hear of the box's changes.
			stereotypeBox.addFigureListener(stereotypeBox);
			stereotypeBox.addFigureListener(this);
			
			addChild(stereotypeBox, true);
		}
	}

	/**
	 * Any earlier marker and box are removed from the children first, so each call builds them
	 * again from the current hyperlinks and preference. Their positions come from
	 * layoutDiagramIcon, not from here.
	 */
	public void updateDiagramIcon() {
		if (diagramIcon != null) {
			removeChild(diagramIcon);
		}
		if (diagramIconBox != null) {
			removeChild(diagramIconBox);
		}
		List links = HyperlinkUtil.getHyperlinks(presentation);

		boolean isAppListVisibility = AppContext.viewPreferences
		.getBooleanWithDefault("hyperlink.diagram_icon_visibility");

		// They are made only when there is at least one hyperlink and the preference is on.
		if (links.size() > 0 && isAppListVisibility) {
			IconHolder holder =
				new IconHolder((ImageIcon) ProjectViewIcons.getHyperlinkIcon());
			diagramIcon = new GraphicImageFigure(holder);

			addChild(diagramIcon);

			diagramIconBox = new BoxFigure();

			addChild(diagramIconBox);
		}
	}

	public void layoutDiagramIcon() {
		if (diagramIcon != null && diagramIconBox != null) {
			// Puts the 15x15 marker above the presentation's top-right corner. For location
			// (100,50) and width 80, the default placement is (180,35), and the left variant
			// shifts it 5 left and 5 down to (175,40).
			if(isDiagramIconOnLeft()){
				diagramIcon.setPosition(
					presentation.getLocation().x + presentation.getWidth()- 5,
					presentation.getLocation().y - 15 + 5);
			}else{
				diagramIcon.setPosition(
					presentation.getLocation().x + presentation.getWidth(),
					presentation.getLocation().y - 15);
			}
			diagramIcon.setWidth(15);
			diagramIcon.setHeight(15);
			diagramIcon.setFlags(512);

			// The box takes exactly the marker's position and size.
			if(isDiagramIconOnLeft()){
				diagramIconBox.setPosition(
					presentation.getLocation().x + presentation.getWidth() - 5,
					presentation.getLocation().y - 15 + 5);
			}else{
				diagramIconBox.setPosition(
					presentation.getLocation().x + presentation.getWidth(),
					presentation.getLocation().y - 15);
			}
			diagramIconBox.setWidth(15);
			diagramIconBox.setHeight(15);
			diagramIconBox.setLineWidth(0.0f);
			diagramIconBox.setFlags(512);
			diagramIconBox.setMovable(true);
			diagramIconBox.setVisible(true);
			diagramIconBox.setPresentationRef(getPresentationRef());
		}
	}

	/**
	 * The figure takes the depth as its layer, as every figure does, so it follows its
	 * presentation's depth; the diagram icon and its box take it once both exist.
	 */
	public void setDepth(int z) {
		super.setDepth(z);
		if (diagramIcon != null && diagramIconBox != null) {
			diagramIcon.setLayer(z);
			diagramIconBox.setLayer(z);
		}
	}
	

	public IconFigure createIconFigure() {
		// Applies the same notation and image test as hasStereotypeIcon, but not its check on the
		// stereotype model, and gives null when the test fails.
		if (presentation.getNotationType() == 2) {
			StereotypeDefinition sd =
							UMLProfileManager.instance().
							getStereotypeDefinition(presentation.getIconID());
			if (sd != null && sd.getIconImage() != null) {
				return new IconFigure(presentation);
			}
		}
		return null;
	}
	
	/**
	 * The icon leaves the bottom of the figure to the name below it (IconFigure.setSelected).
	 */
	public void setIconVisible(boolean b) {
		if (iconFigure != null) {
			iconFigure.setSelected(b);
		}
	}
	
	public void removeIcon() {
		// Clearing the field lets the next updateIconFigure build a new icon.
		if (iconFigure != null) {
			removeChild(iconFigure);
			iconFigure = null;
		}
	}

	public void removeStereotypeBox() {
		// Clearing the field lets the next ensureStereotypeBox build a new box.
		if (stereotypeBox != null) {
			removeChild(stereotypeBox);
			stereotypeBox = null;
		}
	}

	public void setLayers() {
		
		// The icon gets the higher z-order, 2, and the box gets 1.
		iconFigure.setZOrder(2);
		stereotypeBox.setZOrder(1);
	}

	public void setIconStyle() {
			iconFigure.setArrowStyle(7);
			iconFigure.setFlags(2);
			iconFigure.setPosition(ArrowStyleUtil.getFillColorValue(presentation));
		stereotypeBox.setHandleStyle(2);
	}
	

	/**
	 * The box goes one layer behind the icon (a larger layer lies further back) so the icon draws
	 * on top of the box's fill.
	 */
	public void setLayerOrder() {
		int layer = this.getLayer();
		iconFigure.setLayer(layer);
		stereotypeBox.setLayer(layer + 1);
	}

	/**
	 * Always false here, so layoutDiagramIcon uses the right-hand placement.
	 */
	public boolean isDiagramIconOnLeft(){
		return false;
	}
}
