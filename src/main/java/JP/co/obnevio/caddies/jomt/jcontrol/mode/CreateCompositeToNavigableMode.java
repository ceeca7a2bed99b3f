/*
 * Sets up association creation with a composite first end whose navigability is unspecified and a
 * plain navigable second end. It also styles the preview line to match.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

/**
 * 複合関連線（航行可能、未定義）モード。
 *
 */
public class CreateCompositeToNavigableMode extends CreateAssociationMode {

    /**
     * コンストラクタ。
     */
    public CreateCompositeToNavigableMode() {
        setFirstEndNavigability("unspecified navigable");
        setFirstEndAggregation(UAggregationKind.COMPOSITE);
        setSecondEndNavigability("navigable");
        setSecondEndAggregation(UAggregationKind.NONE);
    }

    /**
     * {@inheritDoc}
     */
    public void stylePreview(boolean show, boolean across) {
        previewShape.setLineStyle(4);
        previewShape.setStartPointIndex(0);
        // The first-end decoration is set only while fewer than two points exist; the second-end
        // decoration is set on every call.
        if (points.size() < 2) {
            previewShape.setDecoration(0, 4);
        }
        previewShape.setDecoration(1, 1);
    }
}
