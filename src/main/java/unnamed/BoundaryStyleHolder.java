/*
 * Keeps one child shape in step with a boundary presentation: the constructor and each update
 * notification run refresh, which first makes the shape's kind match the presentation's style and
 * visibility, then pushes depth, points, line width, colours and layer onto it. The shape is
 * created, dropped or replaced only in ensureShape, and each later step returns early while no
 * shape exists, so a hidden boundary simply leaves the holder with no child.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.util.Observable;

public class BoundaryStyleHolder extends FigureBase {

    private BoundaryShape shape;

    public BoundaryStyleHolder(IMMBoundaryPresentation boundary) {
        setPresentationRef(new PresentationRef(boundary.getModel(), boundary));
        ensureShape();
        refresh();
    }

    public void update(Observable observable, Object arg) {
        IMMBoundaryPresentation boundary = getBoundaryPresentation();
        // Notifications that arrive after the presentation is no longer valid are ignored, so a
        // removed boundary is not redrawn.
        if (!boundary.isValid()) {
            return;
        }
        refresh();
    }

    public void updateAppearance() {
        if (shape == null) {
            return;
        }
        shape.setHandleSize(7);
        shape.setFillColor(MMTopicUtil.getFillColor(getBoundaryPresentation()));
        shape.setLineColor(MMTopicUtil.getLineColor(getBoundaryPresentation()));
    }

    public void updateDepth() {
        if (shape == null) {
            return;
        }
        int depth = getDepth();
        shape.setDepth(depth);
    }

    public void updateHandles() {
        if (shape != null) {
            shape.setLayer(2);
        }
    }

    private void refresh() {
        ensureShape();
        IMMBoundaryPresentation boundary = getBoundaryPresentation();
        // The holder's own depth is copied first because updateDepth reads it back through
        // getDepth.
        setDepth(boundary.getDepth());

        updateDepth();
        updateShapeGeometry();
        updateAppearance();
        updateHandles();
    }

    private void updateShapeGeometry() {
        if (shape == null) {
            return;
        }
        if (isShapeMatching()) {
            shape.setVisible(true);
            shape.setLineWidth(ArrowStyleUtil.getLineWidth(getBoundaryPresentation()));
            shape.setPoints(getBoundaryPresentation().getPoints());
        } else {
            shape.setVisible(false);
        }
    }

    private void ensureShape() {
        // A shape whose class no longer fits the style, or that should not be shown, is removed
        // before a new one is considered; e.g. a style change from "cloud" to "roundedLine" drops
        // the CloudShape here, and the next block builds a RoundedLineShape.
        if (shape != null && !isShapeMatching()) {
            removeChild(shape);
            shape = null;
        }
        if (shape == null && isShapeMatching()) {
            String style = MMTopicUtil.getShapeStyle(getBoundaryPresentation());
            if (style.equals("cloud")) {
                shape = new CloudShape();

            } else if(style.equals("straightLine")) {
                shape = new StraightLineShape();

            } else if(style.equals("roundedLine")) {
                shape = new RoundedLineShape();
            }

            shape.setSelectable(true);
            shape.setResizable(true);
            shape.setPresentationRef(getPresentationRef());
            shape.setFlags(0 | 1);
            shape.setResizable(true);
            addChild(shape);

            // the shape and this holder both listen to the shape's changes
            shape.addFigureListener((FigureListener)shape);

            shape.addFigureListener((FigureListener)this);
        }
    }

    private IMMBoundaryPresentation getBoundaryPresentation() {
        return (IMMBoundaryPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
    }

    private IMMTopicPresentation getTopicPresentation() {
        return getBoundaryPresentation().getTopic();
    }

    private boolean isShapeMatching() {
        IMMTopicPresentation topicPresentation = getTopicPresentation();
        // A root topic, a topic not shown with folded, or an invisible boundary gets no shape at
        // all.
        if (topicPresentation.isRoot() ||
                !topicPresentation.isShowWithFolded() ||
                !getBoundaryPresentation().isVisible()) {

            return false;
        }

        String style =
                MMTopicUtil.getShapeStyle(getBoundaryPresentation());
        // With no shape yet none of these tests match and only the visibility rules above decide;
        // with a shape, its class must agree with the current style string.
        if (
           ((shape instanceof CloudShape)
                && !"cloud".equals(style))
           || ((shape instanceof StraightLineShape)
                && !"straightLine".equals(style))
           || (
                (shape instanceof RoundedLineShape)
                && !"roundedLine".equals(style))) {
            return false;
        }

        return true;
    }

}
