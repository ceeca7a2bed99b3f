/*
 * Connects SetVisibleForClassifierCommand to the classifier presentation's attribute initial-value
 * visibility: isClassifierVisible reads the flag and setClassifierVisible writes the given value
 * unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;

/**
 * クラスノードの全属性の値表示･非表示を切り替える。
 *
 *
 */
public class SetAttributeInitValueVisibleCommand
	extends SetVisibleForClassifierCommand {

    /**
     * @return クラスノードの全属性の値表示状態。
     */
    public boolean isClassifierVisible(IClassifierPresentation p) {
        return p.getAttributeInitValueVisibility();
    }

    /**
     * @param p クラスノード。
     * @param aFlag 設定する状態。
     */
    public void setClassifierVisible(IClassifierPresentation p, boolean aFlag) {
        p.setAttributeInitValueVisibility(aFlag);
    }

}
