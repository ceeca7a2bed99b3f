/*
 * Creation mode for structure classes. createPresentation builds a ClassifierPresentation with the
 * factory's classifier display settings and class type 1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.ClassifierFactory;

/**
 * 構造クラス種別の作図モードです。 
 */
public class CreateStructureClassMode extends CreateClassMode {

    /**
     * @return プレゼンテーション
     */
    public ILabelPresentation createPresentation() {
        IClassifierPresentation cp = new ClassifierPresentation();
        // Display settings are applied before the class type is set.
        ClassifierFactory.applyClassifierDisplay(cp);
        cp.setClassType(1);
        return cp;
    }
}
