/*
 * Draws a component instance as a filled body with two small boxes straddling its left edge and an
 * editable name label. It can also show the UML2 component icon at the top right and a hyperlink
 * icon beyond the top-right corner. Child figures are created lazily on first use and then reused.
 * refreshLayout runs from the constructor, on selection changes and on model updates: it re-reads
 * depth from the presentation, restyles, picks the notation, then recomputes all bounds from the
 * presentation's location and size. The body must exist before the side boxes and icon parts,
 * which become its children.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

public class ComponentInstanceFigure extends FigureBase {
	private ContainerFigure body;

	private ContainerFigure topLeftLabel;

	private ContainerFigure stereotypeLabel;

	private ContainerFigure iconBox;

	private ContainerFigure iconFrame;

	private ContainerFigure iconLine;

	private GraphicImageFigure hyperlinkImage;

	private ContainerFigure iconBar;

	private ContainerFigure hyperlinkBox;

	/**
	 * Set when UML2 notation is chosen in updateFigures; layoutAll positions the icon parts only
	 * while it is true.
	 */
	private boolean uml2Notation = false;

	private IComponentInstancePresentation presentation;

	public ComponentInstanceFigure(IUPresentation presentation) {
		super();
		this.presentation = (IComponentInstancePresentation) presentation;
		// The PresentationRef wraps both the model and the presentation. Every child figure gets
		// this same reference, and each layout method reads the presentation back through it.
		PresentationRef dispatcher = new PresentationRef(presentation.getModel(), presentation);
		this.setPresentationRef(dispatcher);
		int depth = ((IJomtPresentation) presentation).getDepth();
		this.setDepth(depth);
		this.setActive(false);
		// updateFigures creates the children here, then refreshLayout runs it again. The ensure
		// methods skip parts that already exist, so the second pass only restyles and repositions.
		this.updateFigures();
		this.refreshLayout();
	}

	@Override
	public void setSelected(boolean selected) {
		this.body.setSelected(selected);
		this.refreshLayout();
	}

	public void refreshLayout() {
		// Depth is read fresh before updateFigures because layoutLabels derives each child depth
		// from getDepth. Hyperlink layout comes last because updateFigures may just have recreated
		// the hyperlink figures.
		int depth = ((IComponentInstancePresentation) ((PresentationRef) this.getPresentationRef())
				.getPresentation()).getDepth();
		this.setDepth(depth);
		this.updateFigures();
		this.layoutAll();
		this.layoutHyperlinkIcon();
	}

	public void update(Observable observable, Object arg) {
		if (!((IComponentInstancePresentation) ((PresentationRef) this.getPresentationRef())
				.getPresentation()).isValid()) {
			return;
		}
		this.refreshLayout();
	}

	private void updateFigures() {
		// Body comes first because both side boxes, and later the icon parts, are added as
		// children of it.
		this.ensureBody();
		this.ensureTopLeftLabel();
		this.ensureStereotypeLabel();
		this.ensureNameLabel();
		this.rebuildStereotypes();
		this.applyFonts();
		this.applyLineWidths();
		this.layoutLabels();
		this.updateHyperlinkIcon();
		// UML2 notation needs an edition other than J and the
		// basic.show_component_with_uml2_notation preference turned on. The preference is read
		// through AppContext.viewPreferences on every refresh.
		if (!ResourceManager.getEdition().equals("J")
				&& AppContext.viewPreferences
						.getBooleanWithDefault("basic.show_component_with_uml2_notation")) {
			this.uml2Notation = true;
			this.initUml2Figures();
		} else {
			this.showClassicNotation();
		}
	}

	private void initUml2Figures() {
		this.ensureIconBoxes();
		this.ensureIconFrame();
		this.ensureIconLines();
		this.ensureIconBars();
		this.showUml2Notation();
		this.applyUml2Fonts();
		this.applyUml2LineWidths();
		this.layoutUml2Labels();
	}

	private void showClassicNotation() {
		this.topLeftLabel.setVisible(true);
		this.stereotypeLabel.setVisible(true);
		// The four icon parts are created together in initUml2Figures, so a non-null iconBox means
		// the other three exist and can be hidden.
		if (this.iconBox != null) {
			this.iconFrame.setVisible(false);
			this.iconLine.setVisible(false);
			this.iconBar.setVisible(false);
		}
	}

	private void showUml2Notation() {
		this.topLeftLabel.setVisible(false);
		this.stereotypeLabel.setVisible(false);
		this.iconFrame.setVisible(true);
		this.iconLine.setVisible(true);
		this.iconBar.setVisible(true);
	}

	private void ensureNameLabel() {
		// primaryNode is inherited. It is added to this figure rather than to the body, and it is
		// registered as a listener on the body.
		if (this.primaryNode == null) {
			this.primaryNode = AppContext.FigureFactory.createLabel();
			this.primaryNode.setEditable(true);
			this.primaryNode.setAlignment(1);
			this.primaryNode.setPresentationRef(this.getPresentationRef());
			this.primaryNode.setDepth(-2);
			this.primaryNode.setLineWidth(0.0F);
			int flags = 0 | 64 | 128;
			this.primaryNode.setFlags(flags);
			this.body.addFigureListener((FigureListener) this.primaryNode);
			this.addChild(this.primaryNode);
		}
	}

	private void ensureStereotypeLabel() {
		if (this.stereotypeLabel == null) {
			int flags = 0 | 4 | 1;
			this.stereotypeLabel = new ContainerFigure();
			this.stereotypeLabel.setFlags(flags);
			this.stereotypeLabel.setPresentationRef(this.getPresentationRef());
			this.stereotypeLabel.setFilled(true);
			this.stereotypeLabel.setDepth(-2);
			this.stereotypeLabel.setLineWidth(2);
			this.body.addChild(this.stereotypeLabel);
		}
	}

	private void ensureTopLeftLabel() {
		if (this.topLeftLabel == null) {
			int flags = 0 | 4 | 1;
			this.topLeftLabel = new ContainerFigure();
			this.topLeftLabel.setFlags(flags);
			this.topLeftLabel.setPresentationRef(this.getPresentationRef());
			this.topLeftLabel.setFilled(true);
			this.topLeftLabel.setDepth(-2);
			this.topLeftLabel.setLineWidth(2);
			this.body.addChild(this.topLeftLabel);
		}
	}

	private void ensureBody() {
		PresentationRef dispatcher = (PresentationRef) this.getPresentationRef();
		if (this.body == null) {
			int flags = 0 | 4 | 1;
			this.body = new ContainerFigure();
			this.body.setFlags(flags);
			this.body.setFilled(true);
			this.body.setPresentationRef(dispatcher);
			this.body.setDepth(-1);
			this.body.setLineWidth(2);
			this.body.addFigureListener((FigureListener) this.body);
			this.body.addFigureListener((FigureListener) this);
			this.addChild(this.body);
		}
	}

	private void ensureIconBoxes() {
		if (this.iconBox == null) {
			int flags = 0 | 4 | 1;
			this.iconBox = new ContainerFigure();
			this.iconBox.setFlags(flags);
			this.iconBox.setPresentationRef(this.getPresentationRef());
			this.iconBox.setFilled(true);
			this.iconBox.setDepth(-2);
			// The icon box stays invisible, because showUml2Notation never shows it.
			// layoutIconBars uses only its position, as the anchor for the other three parts.
			this.iconBox.setVisible(false);
			this.body.addChild(this.iconBox);
		}
	}

	private void ensureIconFrame() {
		if (this.iconFrame == null) {
			int flags = 0 | 4 | 1;
			this.iconFrame = new ContainerFigure();
			this.iconFrame.setFlags(flags);
			this.iconFrame.setPresentationRef(this.getPresentationRef());
			this.iconFrame.setFilled(true);
			this.iconFrame.setDepth(-2);
			this.iconFrame.setVisible(false);
			this.body.addChild(this.iconFrame);
		}
	}

	private void ensureIconLines() {
		if (this.iconLine == null) {
			int flags = 0 | 4 | 1;
			this.iconLine = new ContainerFigure();
			this.iconLine.setFlags(flags);
			this.iconLine.setPresentationRef(this.getPresentationRef());
			this.iconLine.setFilled(true);
			this.iconLine.setDepth(-2);
			this.iconLine.setVisible(false);
			this.body.addChild(this.iconLine);
		}
	}

	private void ensureIconBars() {
		if (this.iconBar == null) {
			int flags = 0 | 4 | 1;
			this.iconBar = new ContainerFigure();
			this.iconBar.setFlags(flags);
			this.iconBar.setPresentationRef(this.getPresentationRef());
			this.iconBar.setFilled(true);
			this.iconBar.setDepth(-2);
			this.iconBar.setVisible(false);
			this.body.addChild(this.iconBar);
		}
	}

	public void applyFonts() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		// Sets no fonts. It applies start point index 2 and the presentation's fill colour from
		// ArrowStyleUtil to the body and both side boxes, and handle style 2 with size 7 to the
		// body.
		this.body.setStartPointIndex(2);
		this.body.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
		this.body.setHandleStyle(2);
		this.body.setHandleSize(7);
		this.topLeftLabel.setStartPointIndex(2);
		this.topLeftLabel.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
		this.stereotypeLabel.setStartPointIndex(2);
		this.stereotypeLabel.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
		this.primaryNode.setStartPointIndex(2);
		this.primaryNode.setHandleStyle(2);
		this.setNodeSize(2, 2);
	}

	private void applyUml2Fonts() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		this.iconFrame.setStartPointIndex(2);
		this.iconFrame.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
		this.iconLine.setStartPointIndex(2);
		this.iconLine.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
		this.iconBar.setStartPointIndex(2);
		this.iconBar.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
	}

	public void applyLineWidths() {
		// The body gets 3 here, but layoutBody runs later in refreshLayout and sets it to 2, so
		// after a full refresh the body line is 2 wide.
		this.body.setLineWidth(3);
		this.primaryNode.setLineWidth(1);
		this.topLeftLabel.setLineWidth(1);
		this.stereotypeLabel.setLineWidth(1);
		this.setNodeStyle(1);
	}

	private void applyUml2LineWidths() {
		this.iconFrame.setLineWidth(1);
		this.iconLine.setLineWidth(1);
		this.iconBar.setLineWidth(1);
	}

	public void layoutLabels() {
		// Every depth is relative to this figure's depth d. With d = 0, the body and hyperlink
		// icon go to -1, and the side boxes and name label go to -2.
		int depth = this.getDepth();
		this.body.setDepth(depth - 1);
		this.topLeftLabel.setDepth(depth - 2);
		this.stereotypeLabel.setDepth(depth - 2);
		this.primaryNode.setDepth(depth - 2);
		this.setNodeOffset(depth - 2);
		this.setHyperlinkDepth(depth - 1);
	}

	private void layoutUml2Labels() {
		int depth = this.getDepth();
		this.iconFrame.setDepth(depth - 2);
		this.iconLine.setDepth(depth - 3);
		this.iconBar.setDepth(depth - 3);
		// Runs after layoutLabels within updateFigures, so in UML2 mode the name label ends at d -
		// 3, the same as the line and bar, instead of d - 2.
		this.primaryNode.setDepth(depth - 3);
		this.setNodeOffset(depth - 3);
	}

	public StringBuffer buffer = new StringBuffer();

	public void layoutAll() {
		// Lays out the body first, then the two side boxes, then the inherited updateLayout, then
		// the name; icon parts are placed only in UML2 mode.
		this.layoutBody();
		this.layoutBottomIcon();
		this.layoutTopIcon();
		this.updateLayout();
		this.layoutName();
		if (this.uml2Notation) {
			this.layoutIconBars();
		}
	}

	private void layoutName() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		Pnt2d pos = presentation.getLocation();
		this.primaryNode.setTextValue(presentation.getLabel());
		this.primaryNode.setName(presentation.getName());
		this.primaryNode.setFont(presentation.getFont());
		// The name sits 10 inside each side and 4 below the stereotype block. Location (100, 50),
		// width 120 and stereotype height 12 give bounds (110, 66, 100, label height).
		double x = pos.x + (double) 10;
		double y = pos.y + (double) 4 + presentation.getStereotypesHeight();
		double w = presentation.getWidth() - (double) 20;
		double h = presentation.getLabelHeight();
		this.primaryNode.setBounds(x, y, w, h);
		this.primaryNode.setVisible(true);
	}

	private void layoutTopIcon() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		Pnt2d pos = presentation.getLocation();
		double x = pos.x - (double) 10;
		// Uses the same centring as layoutBottomIcon plus 20, which is one box height and a 10 gap
		// below topLeftLabel.
		double y = pos.y + (presentation.getHeight() - (double) 20 - (double) 10)
				/ 2 + 10 + 10;
		double w = (double) 20;
		double h = (double) 10;
		this.stereotypeLabel.setBounds(x, y, w, h);
	}

	private void layoutBottomIcon() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		Pnt2d pos = presentation.getLocation();
		// Places topLeftLabel, the upper of two 20 by 10 boxes straddling the left edge at x - 10.
		// With height 70, (70 - 30) / 2 gives y + 20, and layoutTopIcon puts stereotypeLabel at y
		// + 40. The pair then spans 20 to 50, centred on 35.
		double x = pos.x - (double) 10;
		double y = pos.y + (presentation.getHeight() - (double) 20 - (double) 10)
				/ 2;
		double w = (double) 20;
		double h = (double) 10;
		this.topLeftLabel.setBounds(x, y, w, h);
	}

	private void layoutBody() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		Pnt2d pos = presentation.getLocation();
		this.body.setBounds(pos.x, pos.y, presentation.getWidth(), presentation
				.getHeight());
		this.body.setLineWidth(2);
	}

	private void layoutIconBars() {
		IComponentInstancePresentation presentation = (IComponentInstancePresentation) ((PresentationRef) this
				.getPresentationRef()).getPresentation();
		Pnt2d pos = presentation.getLocation();
		// The 16 by 16 icon box sits 5 in from the top-right corner. Location (100, 50) and width
		// 120 give (199, 55), then the frame at (202, 56), the line at (200, 59) and the bar at
		// (200, 64).
		double x = pos.x + (presentation.getWidth() - (double) 16 - (double) 5);
		double y = pos.y + (double) 5;
		double w = (double) 16;
		double h = (double) 16;
		this.iconBox.setBounds(x, y, w, h);
		x = this.iconBox.getX() + (double) 3;
		y = this.iconBox.getY() + (double) 1;
		w = (double) 12;
		h = (double) 14;
		this.iconFrame.setBounds(x, y, w, h);
		// Both 6 by 3 bars span x + 1 to x + 7, so they cross the frame's left edge at x + 3.
		x = this.iconBox.getX() + (double) 1;
		y = this.iconBox.getY() + (double) 4;
		w = (double) 6;
		h = (double) 3;
		this.iconLine.setBounds(x, y, w, h);
		x = this.iconBox.getX() + (double) 1;
		y = this.iconBox.getY() + (double) 9;
		w = (double) 6;
		h = (double) 3;
		this.iconBar.setBounds(x, y, w, h);
	}

	private void updateHyperlinkIcon() {
		// Old hyperlink figures are removed before any new ones are added, so repeated refreshes
		// never stack a second icon.
		if (this.hyperlinkImage != null) {
			this.removeChild(this.hyperlinkImage);
		}
		if (this.hyperlinkBox != null) {
			this.removeChild(this.hyperlinkBox);
		}
		List linkList = HyperlinkUtil.getHyperlinks(this.presentation);
		boolean iconVisible = AppContext.viewPreferences
				.getBooleanWithDefault("hyperlink.diagram_icon_visibility");
		// An icon is added only when the presentation has at least one hyperlink and the
		// hyperlink.diagram_icon_visibility preference is on.
		if (linkList.size() > 0 && iconVisible) {
			IconHolder holder = new IconHolder((ImageIcon) ProjectViewIcons
					.getHyperlinkIcon());
			this.hyperlinkImage = new GraphicImageFigure(holder);
			this.addChild(this.hyperlinkImage);
			this.hyperlinkBox = new ContainerFigure();
			this.addChild(this.hyperlinkBox);
		}
	}

	private void layoutHyperlinkIcon() {
		if (this.hyperlinkImage != null && this.hyperlinkBox != null) {
			// Image and box share one 15 by 15 square just outside the top-right corner; location
			// (100, 50) and width 120 put it at (220, 35).
			this.hyperlinkImage.setPosition(this.presentation.getLocation().x
					+ this.presentation.getWidth(), this.presentation
					.getLocation().y
					- (double) 15);
			this.hyperlinkImage.setWidth((double) 15);
			this.hyperlinkImage.setHeight((double) 15);
			this.hyperlinkImage.setFlags(512);
			this.hyperlinkBox.setPosition(this.presentation.getLocation().x
					+ this.presentation.getWidth(), this.presentation
					.getLocation().y
					- (double) 15);
			this.hyperlinkBox.setWidth((double) 15);
			this.hyperlinkBox.setHeight((double) 15);
			// The box draws no line and is selectable with the figure's presentation reference,
			// which gives the icon a hit area tied to the same presentation.
			this.hyperlinkBox.setLineWidth(0.0F);
			this.hyperlinkBox.setFlags(512);
			this.hyperlinkBox.setVisible(true);
			this.hyperlinkBox.setSelectable(true);
			this.hyperlinkBox.setPresentationRef(this.getPresentationRef());
		}
	}

	private void setHyperlinkDepth(int depth) {
		if (this.hyperlinkImage != null && this.hyperlinkBox != null) {
			this.hyperlinkImage.setDepth(depth);
			this.hyperlinkBox.setDepth(depth);
		}
	}
}
