/*
 * Moves message presentations and, through branch links, the activations they lead to, all in one
 * transaction. On sequence diagrams it then updates activator messages. execute does nothing
 * unless there is a document, a non-empty targets array and a movement, and it skips targets that
 * are not message presentations. moveBranchMessage recurses through each branch of a message and
 * moves and resizes every target activation by the movement.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Uses the targets and movement fields inherited from MoveCommand.
 */
public class MoveBranchMessageCommand extends MoveCommand {
    
    /**
     * 構築。
     */
    public MoveBranchMessageCommand() {
        super();
    }
    
    /**
     * [機 能] Executes the command.
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
            
            if(doc == null || this.targets == null || this.targets.length == 0
                    || this.movement == null){return;}
            try {
                doc.startTransaction();
                for (int i = 0; i < this.targets.length; i++) {
                    if (this.targets[i] instanceof IMessagePresentation) {
                        moveBranchMessage((IMessagePresentation)this.targets[i],movement);
                    }
                }

                // Activator messages are updated once, after every target has moved, and only on
                // sequence diagrams.
                if(getCurrentDiagram() instanceof USequenceDiagram) {
                   updateActivatorMessage(doc);
                }
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        } catch (Exception pe) {
            MessageView.reportException(pe);
        } 
    }

    /**
     * 分岐メッセージの移動に合わせて、その先のactivationを移動する。
     * @param mp
     * @param movement
     */
    public void moveBranchMessage(IMessagePresentation mp,Vec2d movement) {
        // A message with branches moves its own target activation and then recurses into each
        // branch, using the real shift of its source end.
        if (mp.hasBranchMessage()) {
            double oldY = mp.getSourceEndPnt().y;
            IUPresentation target = mp.getTargetPresentation();
            if (target instanceof IActivationPresentation) {
                IActivationPresentation ap = ((IActivationPresentation) target);
                ap.move(movement);
                ap.resize();
            }
            // movement is changed in place to the real shift of the source end. That value is used
            // by the branches and restored afterwards. Example: if the source end stays at
            // y=100, the branches get y=0.
            double savedMoveY = movement.y;
            movement.y = mp.getSourceEndPnt().y - oldY;
            mp.changeAllBranchSourceEnd();
            List branches = mp.getAllBrachMessage();
            for (Iterator iter = branches.iterator(); iter.hasNext();) {
                IMessagePresentation branch = (IMessagePresentation) iter.next();
                moveBranchMessage(branch,movement);
            }
            movement.y = savedMoveY;
        } else if (mp.isBranchMessage()) {
            IUPresentation target = mp.getTargetPresentation();
            if (target instanceof IActivationPresentation) {
                IActivationPresentation ap = ((IActivationPresentation) target);
                ap.move(movement);
                ap.resize();
            }
            
        }
    }
   
}
