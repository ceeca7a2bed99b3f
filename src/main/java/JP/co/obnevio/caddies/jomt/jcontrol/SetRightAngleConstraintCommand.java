/*
 * Sets or toggles the right-angle constraint on binary-relation presentations, skipping message
 * and ER subtype relationship presentations. All changes happen inside one store transaction.
 * Targets come from the presentations field, or from the active diagram editor when that field is
 * null. A value passed through setParameter or setRightAngleValue fixes the result; without one,
 * each target's current value is flipped. Turning the constraint on is handed to
 * RectEdgeGeometry.routeElbow, while turning it off clears the flag and the bend points.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.RectEdgeGeometry;

/**
 * 直交制約コマンド
 */
public class SetRightAngleConstraintCommand extends BaseCommand {
    
    /**
     * 対象プレゼンテーション
     */
    public IUPresentation[] presentations = null;
    
    /**
     * 直交制約の指定値 true:有効 false:無効
     */
    public boolean rightAngleValue = true;
    
    /**
     * 直交制約の値が指定されているかどうか
     */
    public boolean valueSet = false;
    
    /**
     * Once valueSet is true, execute stops toggling and only changes targets whose current value
     * differs from rightAngleValue.
     */
    public void setRightAngleValue(boolean flag) {
        rightAngleValue = flag;
        valueSet = true;
    }
    
    /**
     * 機能：直交制約の設定
     * @param s String true/false
     */
    public void setParameter(String s) {
        // Matching ignores case, and any other string, including null, leaves both fields as they
        // were, so execute still toggles unless a value was set earlier.
        if (s != null && s.equalsIgnoreCase("true")) {
            setRightAngleValue(true);
        }
        if (s != null && s.equalsIgnoreCase("false")) {
            setRightAngleValue(false);
        }
    }
    
    
    /**
     * コマンド実行
     */
    public void execute() {
        EntityStore ddm = AppContext.recentHistory.getCurrentProject().doc;

        try {
            // An array assigned before execute takes priority. Only a null field is filled from
            // the active editor, and the filled array stays in the field.
            if (presentations == null) {
                DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
                if (view != null) {
                    presentations = view.getPresentations();
                }
            }

            // With no editor or an empty array, the command ends before any transaction starts.
            if (presentations == null || presentations.length == 0) {
                return;
            }

            try {
                ddm.startTransaction();
                
                for (int i = 0; i < presentations.length; i++) {
                    if (presentations[i] instanceof IBinaryRelationPresentation &&
                        !(presentations[i] instanceof IMessagePresentation) &&
                        !(presentations[i] instanceof IERSubtypeRelationshipPresentation)) {

                        IBinaryRelationPresentation pr = (IBinaryRelationPresentation)presentations[i];
                        boolean currentValue = pr.isRightAngleConstraint();
                        // 値の指定がある場合
                        if (valueSet) {
                            // Because the two values differ here, !currentValue equals
                            // rightAngleValue. For example, with rightAngleValue true, an already
                            // constrained target is skipped and an unconstrained one gets
                            // applyRightAngle(pr, true).
                            if (currentValue != rightAngleValue) {
                                applyRightAngle(pr, !currentValue);
                            }
                        }
                        // 指定が無い場合 toggle
                        else {
                            applyRightAngle(pr, !currentValue);
                        }
                    }
                }
                
                // Every target shares this one transaction, so a BadTransactionException rolls
                // back all changes made in the loop.
                ddm.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                ddm.rollbackTransaction();
            }
        } catch (Exception e) {
            // Any other exception is only reported here, and no rollback runs for it.
            MessageView.reportException(e);
        }
    }

    
    /**
     * For true, the work goes entirely to routeElbow and no flag is set here. For false, the flag
     * is cleared and any existing points are replaced by an empty array; a line with 2 bend points
     * ends with 0.
     */
    private void applyRightAngle(IBinaryRelationPresentation pr, boolean value) {
        if (value) {
            RectEdgeGeometry.routeElbow(pr);
        } else {
            Pnt2d[] pt = pr.getPoints();
            pr.setRightAngleConstraint(value);
            if (pt.length > 0) {
                pr.setPoints(new Pnt2d[0]);
            }
        }
    }
}
