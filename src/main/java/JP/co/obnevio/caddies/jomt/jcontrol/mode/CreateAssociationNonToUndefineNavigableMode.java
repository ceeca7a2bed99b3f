/*
 * Association mode with a non navigable first end and an unspecified second end. The preview
 * decorates only end 0, with code 6, and only while fewer than two points exist.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

public class CreateAssociationNonToUndefineNavigableMode extends
        CreateAssociationMode {
    public CreateAssociationNonToUndefineNavigableMode() {
        super();

        setFirstEndNavigability("non navigable");
        setSecondEndNavigability("unspecified navigable");
    }

    public void stylePreview(boolean arrowOne, boolean arrowTwo) {
        previewShape.setStartPointIndex(4);
        previewShape.setLineStyle(0);

        if (points.size() < 2) {
            previewShape.setDecoration(0, 6);
        }
    }
}
