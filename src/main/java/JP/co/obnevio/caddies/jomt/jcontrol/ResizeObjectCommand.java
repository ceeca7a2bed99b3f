/*
 * Resizes a classifier role's box and lifeline in one transaction, then moves what depends on it.
 * The target comes from setRolePresentation or the sole selected classifier role. Zero values for
 * size or lifeline length keep the current ones, and widths below 20 are refused. After sizing,
 * the termination, attached presentations and covered elements are moved to match.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;

public class ResizeObjectCommand extends BaseCommand {
    
    public IClassifierRolePresentation rolePresentation = null;
    public double width = 0;
    public double height = 0;
    public Pnt2d location = null;
    /**
     * Zero means keep the role's current lifeline length.
     */
    public double lifelineLength = 0;

    public void setRolePresentation(IClassifierRolePresentation prs) {
        this.rolePresentation = prs;
    }

    public void setNewSize(double newWidth, double newHeight) {
        width = newWidth;
        height = newHeight;
    }

    public void setNewLifelineLength(double is) {
        lifelineLength = is;
    }

    /**
     *  実行メソッド。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        
        if(doc == null) {
            return;
        }
        try {
            //  サイズ変更処理
            try {
                // Selection fallback: execute returns unless exactly one classifier role is
                // selected.
                if(rolePresentation == null) {
                    DiagramEditorView trg = AppContext.sessionManager.getActiveDiagramEditor();
                    if(trg != null) {
                        UPresentation[] presentations = trg.getPresentations();
                        if(presentations == null
                        || presentations.length != 1
                        || !(presentations[0] instanceof IClassifierRolePresentation)) {
                            return;
                        } else {
                            rolePresentation = (IClassifierRolePresentation)presentations[0];
                        }
                    }
                }
                if(rolePresentation == null) {
                    return;
                }
                // The current size is used only when both values are zero; a single zero is
                // applied as given.
                if(width == 0 && height == 0) {
                    width = rolePresentation.getWidth();
                    height = rolePresentation.getHeight();
                }
                if(lifelineLength == 0) {
                    lifelineLength = rolePresentation.getLifelineLength();
                }
                // Widths below 20 end the command before a transaction starts, so nothing changes.
                if(width < 20) {
                    return;
                }
                // Half the width change, taken before setSize. For example, 100 to 140 gives 20,
                // which is the horizontal shift later given to moveCoveredBy.
                double delta = (width - rolePresentation.getWidth()) / 2;
                doc.startTransaction();
                rolePresentation.setSize(width, height);
                if(location != null) {
                    rolePresentation.setLocation(location);
                }
                rolePresentation.setLifelineLength(lifelineLength);
                rolePresentation.updateTermination();
                rolePresentation.movePresentationsOnClassifierRole();
                IClassifierRolePresentation role = rolePresentation;
                // Auto-resize is turned on only for notation types 1 and 2, so resize() may
                // recompute the height for them.
                if(role.getNotationType() == 1
                || role.getNotationType() == 2) {
                    role.setAutoResize(true);
                }
                role.resize();
                // The vertical part is the height after resize() minus the requested height. For
                // example, requested 40 and recomputed 50 gives 10.
                role.moveCoveredBy(new Vec2d(delta, rolePresentation.getHeight()-height));
                doc.commitTransaction();
            } catch(BadTransactionException bte) {
                ErrorReporter.debugPrint("ResizeCommand#execute() : bad transaction");
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        } catch(Exception e) {
            MessageView.reportException(e);
        }
    }
}
