/*
 * Sets up association creation with a composite first end and a plain second end, both with
 * unspecified navigability, and styles the preview line.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

/**
 * 複合関連線（未定義、未定義）モード。
 *
 */
public class CreateCompositeToUndefineMode extends CreateAssociationMode {

    /**
     * コンストラクタ。
     */
    public CreateCompositeToUndefineMode() {
        setFirstEndNavigability("unspecified navigable");
        setFirstEndAggregation(UAggregationKind.COMPOSITE);
        setSecondEndNavigability("unspecified navigable");
        setSecondEndAggregation(UAggregationKind.NONE);
    }

    /**
     * {@inheritDoc}
     */
    public void stylePreview(boolean show, boolean across) {
        previewShape.setLineStyle(4);
        previewShape.setStartPointIndex(0);
        // Only the first end is decorated, and only while fewer than two points have been placed;
        // this method sets no decoration on the second end.
        if (points.size() < 2) {
            previewShape.setDecoration(0, 4);
        }
    }
}
