/*
 * Association mode with a non navigable first end and a navigable second end. The preview uses
 * decoration 6 on end 0, only while fewer than two points exist, and decoration 1 on end 1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

public class CreateAssociationNonToNavigableMode extends CreateAssociationMode {
    public CreateAssociationNonToNavigableMode() {
        super();

        setFirstEndNavigability("non navigable");
        setSecondEndNavigability("navigable");
    }

    public void stylePreview(boolean arrowOne, boolean arrowTwo) {
        previewShape.setStartPointIndex(4);
        previewShape.setLineStyle(0);

        if (points.size() < 2) {
            previewShape.setDecoration(0, 6);
        }
        previewShape.setDecoration(1, 1);
    }
}
