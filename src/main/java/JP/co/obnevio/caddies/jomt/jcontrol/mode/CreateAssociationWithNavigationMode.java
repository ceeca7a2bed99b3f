/*
 * Association mode with an unspecified first end and a navigable second end. The preview sets
 * decoration 1 on end 1 alone, whatever the point count.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

public class CreateAssociationWithNavigationMode extends
        CreateAssociationMode {
    public CreateAssociationWithNavigationMode() {
        super();

        setFirstEndNavigability("unspecified navigable");
        setSecondEndNavigability("navigable");
    }

    public void stylePreview(boolean arrowOne, boolean arrowTwo) {
        previewShape.setStartPointIndex(4);
        previewShape.setLineStyle(0);

        previewShape.setDecoration(1, 1);
    }
}
