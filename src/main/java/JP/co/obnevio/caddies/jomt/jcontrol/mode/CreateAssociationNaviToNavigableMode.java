/*
 * Association mode that marks both ends "navigable". Its preview puts decoration 1 on end 1 and,
 * while fewer than two points are placed, puts the same decoration on end 0 too.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

public class CreateAssociationNaviToNavigableMode extends CreateAssociationMode {
    public CreateAssociationNaviToNavigableMode() {
        super();

        setFirstEndNavigability("navigable");
        setSecondEndNavigability("navigable");
    }

    public void stylePreview(boolean arrowOne, boolean arrowTwo) {
        previewShape.setStartPointIndex(4);
        previewShape.setLineStyle(0);

        if (points.size() < 2) {
            previewShape.setDecoration(0, 1);
        }
        previewShape.setDecoration(1, 1);
    }
}
