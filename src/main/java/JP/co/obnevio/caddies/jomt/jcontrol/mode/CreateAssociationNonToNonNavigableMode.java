/*
 * Association mode with both ends non navigable. The preview always gives end 1 decoration 6, and
 * gives end 0 the same code while fewer than two points have been placed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

public class CreateAssociationNonToNonNavigableMode extends
        CreateAssociationMode {
    public CreateAssociationNonToNonNavigableMode() {
        super();

        setFirstEndNavigability("non navigable");
        setSecondEndNavigability("non navigable");
    }

    public void stylePreview(boolean arrowOne, boolean arrowTwo) {
        previewShape.setStartPointIndex(4);
        previewShape.setLineStyle(0);

        if (points.size() < 2) {
            previewShape.setDecoration(0, 6);
        }
        previewShape.setDecoration(1, 6);
    }
}
