package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubmachineStatePresentation;

import java.util.List;

/**
 * サブマシン状態の Figure。複合状態の図形に、名前の下の "include / サブマシン名" ラベルを加える。
 * The separator and the actions move down by the height of the include block.
 */
public class SubmachineStateFigure extends CompositeStateView {

    /** The "include / submachine" label; it exists once the first layout has run. */
    private ActiveFigure includeFigure;

    public SubmachineStateFigure(ICompositeStatePresentation presentation) {
        super(presentation);
    }

    /**
     * CompositeStateView's constructor already runs this, so the include label is created during
     * construction.
     */
    public void layoutFigures() {
        // super places the name, separator and actions first. layoutIncludeFigure then shifts
        // them, so it must run after super on every layout, or the shift would add up.
        super.layoutFigures();
        createIncludeFigure();
        layoutIncludeFigure();
    }

    private void createIncludeFigure() {
        // The field has no initializer, so the label made during the super constructor survives.
        // An "= null" initializer would reset it, and a second label would be added.
        if (includeFigure == null) {
            includeFigure = AppContext.FigureFactory.createLabel();
            includeFigure.setAlignment(1);
            includeFigure.setOwner(getPresentationRef());
            includeFigure.setPadding(-2);
            includeFigure.setLineWidth(0.0F);
            includeFigure.setFlags(0 | 0x40 | 0x80);
            compositeFigure.addFigureListener(includeFigure);
            addChild(includeFigure);
        }
    }

    /**
     * Places the include label INCLUDE_TOP_OFFSET below the name, then moves the separator and the
     * shown actions down by INCLUDE_TOP_OFFSET + label height + INCLUDE_BOTTOM_OFFSET. Without a
     * submachine there is no include text, and the label is hidden.
     */
    private void layoutIncludeFigure() {
        ISubmachineStatePresentation presentation =
            (ISubmachineStatePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        String include = presentation.getDummyDrawingIncludeStr();
        // The label is hidden but kept, so it can come back later. The separator and the actions
        // are not shifted.
        if (include == null) {
            includeFigure.setEnabled(false);
            includeFigure.setTextVisible(false);
            return;
        }
        Pnt2d location = presentation.getLocation();
        // Same insets as the name label: 10 on each side.
        double x = location.x + 10D;
        // The width leaves 10 on each side. For example, a state 120 wide gives a label 100 wide
        // starting 10 in.
        double width = presentation.getWidth() - 20D;
        // For example, y 100, stereotypes 0 and label height 15 give 120.
        double nameBottom = location.y + 5D + presentation.getStereotypesHeight() + presentation.getLabelHeight();
        double height = TextMetrics.getTextHeight(presentation.getFont(), include);

        includeFigure.setEnabled(true);
        includeFigure.setTextVisible(true);
        includeFigure.setTextValue(include);
        includeFigure.setName(include);
        includeFigure.setFont(presentation.getFont());
        includeFigure.setBounds(x, nameBottom + SubmachineStatePresentation.INCLUDE_TOP_OFFSET, width, height);
        // The padding follows the figure's depth, as it does for the name label.
        includeFigure.setPadding(getDepth() - 2);

        double shift = SubmachineStatePresentation.INCLUDE_TOP_OFFSET + height
            + SubmachineStatePresentation.INCLUDE_BOTTOM_OFFSET;
        // getPoints is modified in place and set back. The separator is expected to have two
        // points.
        Pnt2d[] points = separatorLine.getPoints();
        points[0].set(points[0].x, points[0].y + shift);
        points[1].set(points[1].x, points[1].y + shift);
        separatorLine.setPoints(points);

        // The actions start 3 below the separator and stack one label height apart, skipping
        // those without a drawable string, as CompositeStateView lays them out.
        if (presentation.getAllActionVisibility()) {
            // The actions start from the shifted separator.
            double y = points[0].y + 3D;
            List infos = presentation.getAllActionInfos();
            for (int i = 0; i < infos.size(); i++) {
                // infos and actionFigures are indexed together, so the two lists must stay in the
                // same order.
                String s = CompositeStatePresentation.getDummyDrawingActionStr((String[]) infos.get(i));
                if (s == null)
                    continue;
                ((ActiveFigure) actionFigures.get(i)).setBounds(x, y, width, presentation.getLabelHeight());
                y += presentation.getLabelHeight();
            }
        }
    }
}
