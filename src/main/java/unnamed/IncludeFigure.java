/*
 * Draws an include relationship as a connector line plus a name label, both bound to one include
 * presentation. The constructor stores the presentation reference, builds the children through
 * updateAll and lays them out. Later valid notifications rerun updateLayout, which refreshes
 * depth, style, points, label text and child depths. Each create method builds its child only
 * while the field is null, so updateAll can repeat safely.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;

import java.util.Observable;

public class IncludeFigure extends PathLabelsManager {

	public DecoratedLine connector;

	/**
	 * コンストラクタ<br>
	 * @param includePresentation IIncludePresentation
	 */
	public IncludeFigure(IIncludePresentation includePresentation) {
		setPresentationRef(new PresentationRef(includePresentation.getModel(), includePresentation));
		updateAll();
		updateLayout();
	}

	public void updateAll() {
		createShapeView();
		createNameView();
		rebuildStereotypes();
		updateShapeStyle();

		updateLabelOrder();
	}

	public boolean isVisibleByDefault() {
		return false;
	}

	private void createNameView() {
		PresentationRef holder = (PresentationRef)getPresentationRef();
		IIncludePresentation includePresentation = (IIncludePresentation)holder.getPresentation();
		if(primaryNode == null) {
			int depth = includePresentation.getDepth();
			int flags = 0 | 4 | 0x40 | 0x40000000;
			primaryNode = AppContext.FigureFactory.createLabel(holder);
			// The label is rebound from the include presentation to its name presentation, so the
			// label follows the name while the connector follows the include.
			holder = new PresentationRef(includePresentation.getModel(), includePresentation.getNamePresentation());
			primaryNode.setPresentationRef(holder);
			// These depths are relative to the presentation; updateDepth later rebases the
			// connector and label on the figure's layer.
			primaryNode.setDepth(depth - 2);
			primaryNode.setFlags(flags);
			primaryNode.setLineWidth(0.0F);
			addChild(primaryNode);
		}
	}

	private void createShapeView() {
		PresentationRef holder = (PresentationRef)getPresentationRef();
		IIncludePresentation includePresentation = (IIncludePresentation)holder.getPresentation();
		if(connector == null) {
			int depth = includePresentation.getDepth();
			connector = new DecoratedLine();
			connector.setDecoration(0, 1);
			connector.setDecoration(1, 0);
			connector.setLineStyle(1);
			connector.setBarbLength(5);
			connector.setPresentationRef(holder);
			connector.setFlags(0 | 1 | 8);
			connector.setDepth(depth - 3);
			connector.addFigureListener(connector);
			connector.addFigureListener(this);
			addChild(connector, true);
		}
	}

	public void updateShapeStyle() {
		IIncludePresentation includePresentation = (IIncludePresentation)((PresentationRef) getPresentationRef()).getPresentation();
		primaryNode.setHandleSize(2);
		connector.setHandleSize(7);
		connector.setFillStyle(2);
		Paint color = ArrowStyleUtil.getLineColorValue(includePresentation);
		if(color != null) {
			connector.setPaint(color);
		}
		// This overrides the size 7 set above, so the connector ends with handle size 2.
		connector.setHandleSize(2);
		connector.setHandleStyle(2);
		setNodeSize(2, 2);
	}

	/**
	 * The connector stays dashed, as createShapeView sets it.
	 */
	public void updateLabelOrder() {
		connector.setLineStyle(1);
	}

	public void updateDepth() {
		int topDepth = getLayer();
		connector.setDepth(topDepth - 1);
		primaryNode.setDepth(topDepth - 2);
		setNodeOffset(topDepth - 2);
	}

	public void updateLayout() {
		// The presentation is read through the connector, so createShapeView must already have
		// run; the constructor's updateAll ensures that.
		IIncludePresentation includePresentation = (IIncludePresentation)((PresentationRef) connector.getPresentationRef()).getPresentation();
		setDepth(includePresentation.getDepth());
		updateAll();
		updateOutline();

		setLabel(primaryNode, includePresentation.getNamePresentation());
		super.updateLayout();
		updateDepth();
	}

	public void update(Observable source, Object arg) {
		PresentationRef holder = (PresentationRef)getPresentationRef();
		// Notifications for an invalid presentation are ignored, and the figure keeps its last
		// layout.
		if(!holder.getPresentation().isValid()) {
			return;
		} else {
			updateLayout();
			return;
		}
	}

	public void updateOutline()
    {
        IIncludePresentation inclPres = (IIncludePresentation)((PresentationRef) connector.getPresentationRef()).getPresentation();
        Pnt2d outline[] = inclPres.getOuterPoints();
        // Outer points are preferred, with all points as the fallback. When both are null, the
        // connector keeps its previous points.
        if(outline == null)
        {
            outline = inclPres.getAllPoints();
        }
        if(outline != null)
        {
            connector.setPoints(outline);
        }
    }

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		connector.setVisible(visible);
	}
}
