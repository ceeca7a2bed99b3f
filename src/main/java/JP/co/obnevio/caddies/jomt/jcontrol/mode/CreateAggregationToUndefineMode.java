/*
 * Sets up the association creation mode for an aggregation whose first end is the aggregate and
 * whose ends both have unspecified navigability. Its preview line differs from the navigable
 * variant only by leaving decoration 1 unset.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

/**
 * 集約関連(ナビゲーション不可)を作成するためのモードです。<br>
 * 
 */
public class CreateAggregationToUndefineMode extends CreateAssociationMode {

	/**
	 * 集約関連(ナビゲーション不可)作成モードを生成します。
	 */
	public CreateAggregationToUndefineMode() {
		super();
		setFirstEndNavigability("unspecified navigable");
		setFirstEndAggregation(UAggregationKind.AGGREGATE);
		setSecondEndNavigability("unspecified navigable");
		setSecondEndAggregation(UAggregationKind.NONE);
	}

    public void configureArrows(boolean isReversedDirection, boolean isRecursive) {
        previewShape.setLineStyle(4);
		previewShape.setEndPointIndex(0);
        // Decoration 0 is applied only while fewer than two points exist.
        if (points.size() < 2) {
            previewShape.setDecoration(0, 3);
        }
    }
}
