/*
 * Shows or hides operation constraints on presentations that implement OperationConstraintVisible.
 * isApplicable tests for that interface.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.OperationConstraintVisible;

public class SetOperationConstraintVisibilityCommand  extends  SetVisibleCommand {
    public  SetOperationConstraintVisibilityCommand(){
    }
    
    /**
     * @param p 図のオブジェクト
     * @return 拘束の可視／不可視を取得します。
     */
    public boolean getVisibility(IUPresentation p) {
        // The cast is unchecked, so callers must filter with isApplicable first. Otherwise this
        // throws ClassCastException.
        OperationConstraintVisible c = (OperationConstraintVisible)p;
        return c.getOperationConstraintVisibility();
    }
    
    /**
     * @param p 図のオブジェクト
     * @param visible 可視／不可視
     */
    public void setVisibility(IUPresentation p, boolean visible) {
        OperationConstraintVisible c = (OperationConstraintVisible)p;
        c.setOperationConstraintVisibility(visible);
    }
    
    /** 
     * @param p 図のオブジェクト
      */
    public boolean  isApplicable(IUPresentation p) {
        return p instanceof OperationConstraintVisible;
    }
}
