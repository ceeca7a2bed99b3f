/*
 * Sets up the association creation mode for an aggregation. The first end is the aggregate with
 * unspecified navigability, the second end is navigable, and the preview line gets matching
 * decorations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

/**
 * 集約関連(ナビゲーション可)を作成するためのモードです。<br>
 */
public class CreateAggregationToNavigableMode extends CreateAssociationMode {

	/**
	 * 集約関連(ナビゲーション可)作成モードを生成します。
	 */
	public CreateAggregationToNavigableMode() {
		super();
		setFirstEndNavigability("unspecified navigable");
		setFirstEndAggregation(UAggregationKind.AGGREGATE);
		setSecondEndNavigability("navigable");
		setSecondEndAggregation(UAggregationKind.NONE);
	}

    public void configureArrows(boolean isReversedDirection, boolean isRecursive) {
        previewShape.setLineStyle(4);
		previewShape.setEndPointIndex(0);
        // Decoration 0 is set only while fewer than two points have been placed; decoration 1 is
        // set on every call.
        if (points.size() < 2) {
            previewShape.setDecoration(0, 3);
        }
        previewShape.setDecoration(1, 1);
    }

}
