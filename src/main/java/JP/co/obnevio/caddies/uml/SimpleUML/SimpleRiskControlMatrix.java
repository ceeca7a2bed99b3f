/*
 * Creates a risk control matrix in the entity store and links it both ways with its Business.
 * Removal detaches the matrix through a SimpleBusiness wrapper before the superclass removes the
 * matrix itself.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.RiskControlMatrix;
import com.fenralia.judebiz.model.RiskControlMatrixImp;

import unnamed.EntityStore;

public class SimpleRiskControlMatrix extends SimpleCommonDataObject {

    public SimpleRiskControlMatrix() {
    }

    public SimpleRiskControlMatrix(EntityStore aEntityStore) {
        super(aEntityStore);
    }

    public SimpleRiskControlMatrix(EntityStore aEntityStore, RiskControlMatrix aMatrix) {
        super(aEntityStore);
        setElement(aMatrix);
    }

    //リスクコントロールマトリクスの生成
    public RiskControlMatrix createRiskControlMatrix(Business aBusiness) {
        RiskControlMatrix matrix = new RiskControlMatrixImp();
        entityStore.addEntity(matrix);
        setElement(matrix);
        // The business is marked modified before its matrix list changes. Both sides of the link
        // are then set.
        EntityStore.markActiveModified(aBusiness);
        aBusiness.addRiskControlMatrix(matrix);
        matrix.setBusiness(aBusiness);
        return matrix;
    }

    //リスクコントロールマトリクスの削除
    public void remove() {
        SimpleUmlUtil.setEntityStore(entityStore);

        RiskControlMatrix matrix = (RiskControlMatrix) element;
        // A matrix with no business skips detachment and is only removed by the superclass.
        if (matrix.getBusiness() != null) {

            Business business = matrix.getBusiness();
            SimpleBusiness simpleBusiness = new SimpleBusiness(entityStore, business);
            simpleBusiness.removeRiskControlMatrix();
        }

        setElement(matrix);
        super.remove();
    }

}
