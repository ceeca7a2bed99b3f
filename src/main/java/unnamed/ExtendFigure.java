package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;

import java.util.Observable;

/**
 * 拡張を表す図。破線の矢印と名前ラベルからなる。
 */
public class ExtendFigure extends PathLabelsManager {

	public DecoratedLine connector;

	/**
	 * コンストラクタ<br>
	 * @param extendPresentation IExtendPresentation
	 */
	public ExtendFigure(IExtendPresentation extendPresentation) {
		setPresentationRef(new PresentationRef(extendPresentation.getModel(), extendPresentation));
		// updateLayout calls updateAll again; each create step builds its figure only once, so
		// nothing is duplicated.
		updateAll();
		updateLayout();
	}

	/**
	 * Both create steps must precede the style steps, which dereference the connector and the
	 * label.
	 */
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
		IExtendPresentation extendPresentation = (IExtendPresentation)holder.getPresentation();
		if(primaryNode == null) {
			int depth = extendPresentation.getDepth();
			// The flags combine to 0x40000044.
			int flags = 0 | 4 | 0x40 | 0x40000000;
			primaryNode = AppContext.FigureFactory.createLabel(holder);
			// The label is created with the extend's holder, then switched to a holder for the
			// name presentation.
			holder = new PresentationRef(extendPresentation.getModel(), extendPresentation.getNamePresentation());
			primaryNode.setPresentationRef(holder);
			// For presentation depth 10 the label starts at layer 8 and the connector at 7.
			// updateDepth moves both later.
			primaryNode.setDepth(depth - 2);
			primaryNode.setFlags(flags);
			primaryNode.setLineWidth(0.0F);
			addChild(primaryNode);
		}
	}

	private void createShapeView() {
		PresentationRef holder = (PresentationRef)getPresentationRef();
		IExtendPresentation extendPresentation = (IExtendPresentation)holder.getPresentation();
		if(connector == null) {
			int depth = extendPresentation.getDepth();
			connector = new DecoratedLine();
			connector.setDecoration(0, 1);
			connector.setDecoration(1, 0);
			connector.setLineStyle(1);
			connector.setBarbLength(5);
			connector.setPresentationRef(holder);
			connector.setFlags(0 | 1 | 8);
			connector.setDepth(depth - 3);
			// The connector listens to itself, so its own selection makes it active. This figure
			// listens too.
			connector.addFigureListener(connector);
			connector.addFigureListener(this);
			// Added with ordered true, so the connector takes its place among the children by its
			// layer.
			addChild(connector, true);
		}
	}

	public void updateShapeStyle() {
		IExtendPresentation extendPresentation = (IExtendPresentation)((PresentationRef) getPresentationRef()).getPresentation();
		primaryNode.setHandleSize(2);
		connector.setHandleSize(7);
		connector.setFillStyle(2);
		Paint color = ArrowStyleUtil.getLineColorValue(extendPresentation);
		// Without a line color the connector keeps the paint it already had.
		if(color != null) {
			connector.setPaint(color);
		}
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

	/**
	 * The connector sits at topDepth - 1 and the label one step further, at topDepth - 2.
	 */
	public void updateDepth() {
		int topDepth = getLayer();
		connector.setDepth(topDepth - 1);
		primaryNode.setDepth(topDepth - 2);
		setNodeOffset(topDepth - 2);
	}

	public void updateLayout() {
		// Reads the presentation through the connector's holder, so createShapeView must already
		// have run.
		IExtendPresentation extendPresentation = (IExtendPresentation)((PresentationRef) connector.getPresentationRef()).getPresentation();
		setDepth(extendPresentation.getDepth());
		updateAll();
		updateOutline();

		// The label is bound to the name presentation again on every layout.
		setLabel(primaryNode, extendPresentation.getNamePresentation());
		super.updateLayout();
		// This runs last, so its layers replace any depth set by the steps above.
		updateDepth();
	}

	public void update(Observable source, Object arg) {
		PresentationRef holder = (PresentationRef)getPresentationRef();
		// Notifications for an invalid element are ignored.
		if(!holder.getPresentation().isValid()) {
			return;
		} else {
			updateLayout();
			return;
		}
	}

	public void updateOutline()
    {
        IExtendPresentation extendPres = (IExtendPresentation)((PresentationRef) connector.getPresentationRef()).getPresentation();
        Pnt2d outline[] = extendPres.getOuterPoints();
        // Outer points are preferred, with all points as fallback; if both are null the previous
        // points stay.
        if(outline == null)
        {
            outline = extendPres.getAllPoints();
        }
        if(outline != null)
        {
            connector.setPoints(outline);
        }
    }

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The connector's own flag is set as well.
		connector.setVisible(visible);
	}
}
