/*
 * Shows or hides operation stereotypes on presentations that implement
 * OperationStereotypePresentation. isApplicable tests for that interface.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.OperationStereotypePresentation;

public class SetOperationStereotypeVisibilityCommand  extends  SetVisibleCommand {
    public  SetOperationStereotypeVisibilityCommand(){
    }
    
    /**
     * @param p 図のオブジェクト
     * @return ステレオタイプの可視／不可視を取得する
     */
    public boolean getVisibility(IUPresentation p) {
        // The cast is unchecked, so callers must filter with isApplicable first. Otherwise this
        // throws ClassCastException.
        OperationStereotypePresentation c = (OperationStereotypePresentation)p;
        return c.getOperationStereotypeVisibility();
    }
    
    /**
     * @param p 図のオブジェクト
     * @param visible　可視／不可視
     */
    public void setVisibility(IUPresentation p, boolean visible) {
        OperationStereotypePresentation c = (OperationStereotypePresentation)p;
        c.setOperationStereotypeVisibility(visible);
    }
    
    /**
     * @param p 図のオブジェクト
     * @return このOperationStereotypeVisibilityCommandが適用可能かどうかを返します。
     */
    public boolean  isApplicable(IUPresentation p) {
        return p instanceof OperationStereotypePresentation;
    }
}
