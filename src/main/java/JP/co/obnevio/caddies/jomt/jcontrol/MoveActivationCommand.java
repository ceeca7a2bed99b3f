/*
 * Moves a sequence-diagram activation, together with the activations nested to its right, onto
 * another classifier role's lifeline, or by a fixed X offset when no role is set. execute first
 * applies its rules (related TP, create and destroy bounds, nesting under the target, create
 * placement) and shows an error without changing the model if any rule fails. In one transaction
 * it then shifts the geometry, rebuilds role links, rewrites message senders and receivers, nests
 * the activation under a branch message from the target, renumbers messages and restores operands.
 * setActivation and setOperandMap must be called first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.SequenceMessages;

/**
 * A command to move an activation from the one classifier role to another.
 */
public class MoveActivationCommand extends BaseCommand {
    /**
     * execute sets this to true when the activation is started by a create message. The target
     * role is then moved vertically to meet that message.
     */
    public boolean moveAsCreate = false;
    
    /** the activation to be moved */
    private IActivationPresentation activation;
    
    /** to_role to be shifted to */
    private IClassifierRolePresentation targetRole;
    
    /** the message from an activation of targetRole that leads to the moved activation */
    public IMessagePresentation branchMessage;
    
    /** X offset used when there is no targetRole */
    private double offsetX;
    
    /** message presentation to the operand it is put back into after moving */
    private Map operandMap;
    
    /** the father when creating of Create Message*/
    private IClassifierRolePresentation sourceRole;
    
    /**
     * 構築。
     */
    public MoveActivationCommand() {
        super();
        this.moveAsCreate = false;
        this.branchMessage = null;
        this.offsetX = 0;
    }
    
    /**
     * [機 能] Executes the command.
     */
    public void execute() {
        // Without an activation, nothing is checked or changed.
        if (this.activation == null) { return; }
        
        
        // if the activation has a TP as its relatedTp, show 
        // error dialog, and stop this transaction.
        if (this.activation.getRelatedTp() != null) {
            MessageView.showError("app", "invalid_destroy_msg.message");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
            return;
        }
        
        // The messages must not be above the create message of the targetRole.
        if (this.targetRole != null && this.targetRole.getCreateActivation() != null) {
            // y of the first point of the target role's create message. No moved message may lie
            // above this point.
            double prev = this.targetRole.getCreateActivation().getActivatorMp().getAllPoints()[0].y;
            // With no incoming or outgoing messages this is Double.MAX_VALUE. The create check
            // then passes.
            double top = getTopMessageY();
            // Example: a create message at y=120 and a moved message at y=100 give top=100 < 120,
            // so the move is refused.
            if (top < prev) {
                MessageView.showError("uml", "create_message_top.message"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                return;                        
            }
        }
        // The messages must not be below the destroy message of the targetRole.
        if (this.targetRole != null && this.targetRole.getDestroyActivation() != null) {
            double prev = this.targetRole.getDestroyActivation().getActivatorMp().getAllPoints()[0].y;
            // With no messages, bottom is -Double.MAX_VALUE and this check passes.
            double bottom = getBottomMessageY();
            if (bottom > prev) {
                MessageView.showError("uml", "destroy_message_lowest.message"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                return;                        
            }
        }
        
        // If the activation is nested under the targetRole, stops this process.
        if (isNestedUnder(this.activation)) {
            MessageView.showError("app", "invalid_nested_msg.message");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
            return;
        }
        
        // An activation started by a create message may move only if the target can become the
        // created role and the create lies at or above the target's topmost non-create activation.
        if (this.activation.getActivator() != null && 
                this.activation.getActivator().isCreateMsg()) {
            if (!isCreateAllowed()) {
                //CREATE用メッセージは、create用の親の上位には配置できない。
                MessageView.showError("app", "invalid_create_msg.message");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                return;//この場合はEvent処理に失敗したとして処理を打ち切る。
            }
            if (!isTopmostPositionValid()) {
                MessageView.showError("uml", "create_message_top.message"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                return;
            }
            // The current father is saved before reattachToRole replaces it, so it can be
            // realigned after the move.
            this.sourceRole = 
                (IClassifierRolePresentation)this.activation.getFather();
            this.moveAsCreate = true;
        } 
        
        // Runs before the transaction. It climbs the activator chain and stores branchMessage when
        // a source activation belongs to the target role. layoutNestedActivation runs only when
        // this returns true.
        boolean exists = findBranchMessage(this.activation);
        
        try {
            EntityStore doc = 
                    AppContext.sessionManager.getCurrentProject().doc;
            try {
                doc.startTransaction();
                // Geometry moves first. Then the links to roles and to left activations are
                // rebuilt, and then the message ends are rewritten.
                this.moveToTarget();
                this.reattachToRole();
                this.updateRoles();
                if (exists) {
                    this.layoutNestedActivation();
                }
                
                if (this.moveAsCreate) {
                    final double topY =
                        this.activation.getActivatorMp().
                                        getAllPoints()[0].y;
                    // targetRole is non-null here because isCreateAllowed passed. Example: an
                    // activator first point at y=200 and a role center at y=150 give offsetY=50,
                    // so the role moves down by 50.
                    double offsetY = topY - this.targetRole.getCenterY();                                   
                    this.targetRole.move(new Vec2d(0,offsetY));
                    this.sourceRole.alignToTop();
                }
                
                if (this.targetRole != null) {
                    this.targetRole.updateLifeline();
                }
                
                // Indexes are reassigned across the whole diagram because message positions and
                // ends changed. The cast assumes a sequence diagram.
                SequenceMessages.assignMessageIndexes(
                        (USequenceDiagram)this.activation.getDiagram());
                this.activation.updateOppsiteGate();
                
                restoreOperands();
                
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
    
    /**
     * For each message key in operandMap, removes the message's current operand and adds it to the
     * recorded operand. A null recorded operand leaves the message in no operand. The map is
     * cleared afterwards, so a second run restores nothing.
     */
    private void restoreOperands() {
        Iterator keys = this.operandMap.keySet().iterator();
        while (keys.hasNext()) {
            IMessagePresentation mp = 
                    (IMessagePresentation)keys.next();
            UMessage target = (UMessage)mp.getModel();
            UInteractionOperand operand =
                    (UInteractionOperand)this.operandMap.get(mp);
            SimpleInteractionOperand sio = 
                    (SimpleInteractionOperand)
                        SimpleUmlUtil.getSimpleUml(operand);
            SimpleMessage sm = 
                    (SimpleMessage)SimpleUmlUtil.getSimpleUml(target);
            if (target.getOperand() != null) {
                sm.removeOperand();
            }
            if (operand != null) {
                sio.addMessage(target);
            }
        }
        this.operandMap.clear();
    }
    
    /**
     * Example: messages whose first points are at y=80 and y=140 give 80. With no messages the
     * result is Double.MAX_VALUE.
     */
    private double getTopMessageY() {
        double top = Double.MAX_VALUE;
        List targets = new ArrayList();
        targets.addAll(this.activation.getAllIncomeMessages());
        targets.addAll(this.activation.getAllOutMessages());
        Iterator it = targets.iterator();
        while (it.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation)it.next();
            top = Math.min(top, mp.getAllPoints()[0].y);
        }
        return top;
    }
    
    /**
     * Largest y among the first points of all incoming and outgoing messages.
     */
    private double getBottomMessageY() {
        double bottom = -Double.MAX_VALUE;
        List targets = new ArrayList();
        targets.addAll(this.activation.getAllIncomeMessages());
        targets.addAll(this.activation.getAllOutMessages());
        Iterator it = targets.iterator();
        while (it.hasNext()) {
            IMessagePresentation mp = (IMessagePresentation)it.next();
            bottom = Math.max(bottom, mp.getAllPoints()[0].y);
        }
        return bottom;
    }
    
    /**
     * Links the moved activation to the right of the branch message's source activation, shapes
     * the self messages next to that parent, shifts the chain right by the nesting depth and grows
     * the parent to cover it.
     */
    private void layoutNestedActivation() {
        IActivationPresentation parent = 
            (IActivationPresentation)this.branchMessage.getSourcePresentation();
        parent.addRightActivation(this.activation);
        this.activation.addLeftActivation(parent);
        boolean isNewSelfMsg = false;
        // A self branch message with 0 points gets two bend points: x = parent minX + default self
        // width, starting at the target end y and going down by the default height. Example: minX
        // 100 and width 30 give x=130. With 1 point, that point is kept first and the same two
        // points follow it.
        if (this.branchMessage.getMessage().isSelfMsg()) {
            if (this.branchMessage.getPoints().length == 0) {
                Pnt2d[] pnts = {
                    new Pnt2d(), new Pnt2d()
                };
                pnts[0].x = 
                        parent.getMinX() + 
                        MessagePresentation.getSelfMessageDefaultWidth();
                pnts[0].y = this.branchMessage.getTargetEndY();
                pnts[1].x = pnts[0].x;
                pnts[1].y = pnts[0].y +  
                        MessagePresentation.getSelfMessageDefaultHeight();                        
                this.branchMessage.setPoints(pnts);                
            } else if (this.branchMessage.getPoints().length == 1) {
                // Only the one-point case counts as a new self message. That case later moves the
                // activation below the branch point.
                isNewSelfMsg = true;
                Pnt2d[] pnts = {
                    this.branchMessage.getPoints()[0],
                    new Pnt2d(), new Pnt2d()
                };
                pnts[1].x = 
                        parent.getMinX() + 
                        MessagePresentation.getSelfMessageDefaultWidth();
                pnts[1].y = pnts[0].y;
                pnts[2].x = pnts[1].x;
                pnts[2].y = pnts[1].y +
                        MessagePresentation.getSelfMessageDefaultHeight();
                this.branchMessage.setPoints(pnts);                   
            }
        } 
        List outMessages = this.activation.getAllOutMessages();
        IMessagePresentation returnSelf = null;
        for (Iterator it = outMessages.iterator(); it.hasNext(); ) {
            IMessagePresentation mp = (IMessagePresentation)it.next();
            if (mp.isReturnMsgPresentation() && 
                    mp.isSelfMsgPresentation()) {
                returnSelf = mp;
                break;
            }
        }
        // The first self return message found gets the same default two-point shape beside the
        // parent.
        if (returnSelf != null) {
            Pnt2d[] pnts = {
                new Pnt2d(), new Pnt2d()
            };
            pnts[0].x = 
                    parent.getMinX() + 
                    MessagePresentation.getSelfMessageDefaultWidth();
            pnts[0].y = returnSelf.getTargetEndY();
            pnts[1].x = pnts[0].x;
            pnts[1].y = pnts[0].y +  
                    MessagePresentation.getSelfMessageDefaultHeight();                        
            returnSelf.setPoints(pnts);
        }
        // Example: a parent with no left activations has level 1, so the chain shifts right by 10.
        // Each further left ancestor adds another 10.
        int level = this.getNestingLevel(parent);
        Vec2d vec = new Vec2d(10.0 * level, 0);
        List targets = this.activation.getChainTargetAps();
        // Activations already to the right of this one are removed from the list, so moveAll does
        // not shift them by this vector.
        targets.removeAll(collectRightChain(this.activation));
        this.activation.moveAll(vec, targets);
        
        // grow the parent so that it ends below the nested activation
        if (parent.getLocation().y + parent.getHeight() + 10.0
                < this.activation.getLocation().y + this.activation.getHeight()) {
            parent.setHeight(this.activation.getLocation().y + this.activation.getHeight()
                    - parent.getLocation().y + 10.0);
        }
        if (isNewSelfMsg) {
            // The activation's top is placed the default branch height below the branch message's
            // first point, and its x is kept.
            double y = this.branchMessage.getPoints()[0].y +
              MessagePresentation.getBranchMessageDefaultHeight();
            double x = this.activation.getLocation().x;
            this.activation.setLocation(new Pnt2d(x, y));
        }
    }
    
    /**
     * Returns every activation reachable through right links, depth first. An activation reachable
     * by two paths appears twice.
     */
    private List collectRightChain(IActivationPresentation ap) {
        List returns = new ArrayList();
        returns.addAll(ap.getAllRightActivations());
        for (Iterator it = 
                ap.getAllRightActivations().iterator(); it.hasNext(); ) {
            returns.addAll(collectRightChain(
                    (IActivationPresentation)it.next()));
        }
        return returns;
    }
    
    /**
     * Starts at 1 for ap itself and adds one per step, each time following only the first left
     * activation.
     */
    private int getNestingLevel(IActivationPresentation ap) {
        int level = 1;
        List left = ap.getAllLeftActivation();
        while (left.size() > 0) {
            level++;
            left = 
                ((IActivationPresentation)left.get(0)).getAllLeftActivation();
        }
        return level;
    }
    
    private void updateRoles() {
        final UClassifierRole newTarget;
        // When no target role is set, null is passed as the new sender and receiver.
        newTarget = (this.targetRole == null) ? 
                null : this.targetRole.getClassifierRole();
        updateRolesOf(this.activation, newTarget);
        for (Iterator it = this.activation.getAllRightActivations().iterator();
                it.hasNext(); ) {
            updateRolesOf(
                (IActivationPresentation)it.next(),
                newTarget);
        }
    }
    
    private void updateRolesOf(IActivationPresentation ap,
        UClassifierRole newTarget) {
        for (Iterator it = ap.getAllIncomeMessages().iterator();
                it.hasNext(); ) {
            final IMessagePresentation amp;
            amp = (IMessagePresentation)it.next();
            // Incoming self messages are re-targeted only on the moved activation itself. On
            // nested activations they are left as they are. The operation is reset to null
            // together with the receiver.
            if (!amp.getMessage().isSelfMsg() || ap == this.activation) {
                SimpleMessage am;
                am = (SimpleMessage)
                    SimpleUmlUtil.getSimpleUml(amp.getMessage());
                am.setReceiver(newTarget);
                am.setOperation(null);
            }
        }
        for (Iterator it = ap.getAllOutMessages().iterator(); 
                it.hasNext(); ) {
            final IMessagePresentation amp;
            amp = (IMessagePresentation)it.next();
            SimpleMessage am;
            am = (SimpleMessage)
                    SimpleUmlUtil.getSimpleUml(amp.getMessage());
            // Every outgoing message, self or not, gets the new sender, and its operation is
            // reset.
            am.setSender(newTarget);
            am.setOperation(null);
        }
        
        for (Iterator it = ap.getAllRightActivations().iterator();
                it.hasNext(); ) {
            updateRolesOf((IActivationPresentation)it.next(), newTarget);
        }
    }
    
    /**
     * Moves the client/server link, in both directions, from the old father role to targetRole. It
     * then cuts the activation from its left parents and does the same role swap for all right
     * descendants.
     */
    private void reattachToRole() {
        IClassifierRolePresentation source =
            (IClassifierRolePresentation)this.activation.getFather();
        if (source != null) {
            source.removeClient(this.activation);
            this.activation.removeServer(source);
        }
        if (this.targetRole != null) {
            this.activation.addServer(this.targetRole);
            this.targetRole.addClient(this.activation);
        }
        this.detachFromLeft();
        this.reattachChildren(this.activation);
    }
    
    /**
     * Expects every descendant to have a father role. When targetRole is null, descendants are
     * left with no server.
     */
    private void reattachChildren(IActivationPresentation ap) {
        for (Iterator it = ap.getAllRightActivations().iterator();
                it.hasNext(); ) {
            final IActivationPresentation amp;
            amp = (IActivationPresentation)it.next();
            IClassifierRolePresentation crp =
                (IClassifierRolePresentation)amp.getFather();
            crp.removeClient(amp);
            amp.removeServer(crp);
            if (this.targetRole != null) {
                amp.addServer(this.targetRole);
                this.targetRole.addClient(amp);
            }
            this.reattachChildren(amp);
        }
    }
    
    /**
     * Removes both sides of each left link, so no parent still lists the moved activation as a
     * right child.
     */
    private void detachFromLeft() {
        for (Iterator it = this.activation.getAllLeftActivation().iterator();
                it.hasNext(); ) {
            final IActivationPresentation amp;
            amp = (IActivationPresentation)it.next();
            amp.removeRightActivation(this.activation);
        }
        this.activation.removeAllLeftActivations();
    }

    
    /**
     * Example: a target center x=300 and an activation center x=220 give a shift of 80. Without a
     * target, the value set by setOffsetX is used. Right descendants get the same shift, and
     * afterwards the self returns and incoming calls have their point lists trimmed.
     */
    private void moveToTarget() {
        double offsetX = 0.00;
        if (this.targetRole != null) {
            offsetX = 
                    this.targetRole.getCenterX() -
                        this.activation.getCenterX();
        } else {
            offsetX = this.offsetX;
        }
        Vec2d vec = new Vec2d(offsetX, 0);
        this.activation.move(vec);
        moveRightActivations(vec, this.activation);
        fixSelfReturnPoints();
        fixIncomeMessagePoints();
    }
    
    /**
     * Recurses through right links so that every descendant moves by the same vector.
     */
    private void moveRightActivations(Vec2d vec, IActivationPresentation ap) {
        for (Iterator it = ap.getAllRightActivations().iterator();
                it.hasNext(); ) {
            final IActivationPresentation amp;
            amp = (IActivationPresentation)it.next();
            amp.move(vec);
            moveRightActivations(vec, amp);
        }
    }
    
    /**
     * Return messages keep their points. Other incoming messages with two points lose all of them,
     * and those with three keep only the first.
     */
    private void fixIncomeMessagePoints() {
        for (Iterator it = this.activation.getAllIncomeMessages().iterator();
                it.hasNext(); ) {
            final IMessagePresentation mp =
                (IMessagePresentation)it.next();
            if (mp.isReturnMsgPresentation()) {
                continue;
            }
            if (mp.getPoints().length == 2) {
                mp.setPoints(new Pnt2d[] {});
            } else if (mp.getPoints().length == 3) {
                Pnt2d [] pnts = {mp.getPoints()[0]};
                mp.setPoints(pnts);
            }
        }        
    }
    
    /**
     * Only self return messages with exactly two points are reset to an empty point list.
     */
    private void fixSelfReturnPoints() {
        for (Iterator it = this.activation.getAllOutMessages().iterator();
                it.hasNext(); ) {
            final IMessagePresentation amp;
            amp = (IMessagePresentation)it.next();
            if (amp.isReturnMsgPresentation() && 
                    amp.isSelfMsgPresentation() && 
                    amp.getPoints().length == 2) {
                amp.setPoints(new Pnt2d[] {});
            }
        }
    }
    
    /**
     * Climbs from each activation to the source of its activator message. It returns false when an
     * activation has no incoming messages or no activator, and returns true at the first source
     * whose father is the target role.
     */
    private boolean findBranchMessage(IActivationPresentation source) {
        while (source.getAllIncomeMessages().size() > 0) {
            IMessagePresentation am = source.getActivatorMp();
            if (am == null) {
                return false;
            }
            source = (IActivationPresentation)am.getSourcePresentation();
            if (this.targetRole == source.getFather()) {
                this.branchMessage = am;
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search over non-return outgoing messages, from each call into the activation it
     * reaches.
     */
    private boolean isNestedUnder(IActivationPresentation ap) {
        for (Iterator it = ap.getAllOutMessages().iterator(); it.hasNext();) {
            IMessagePresentation ca = (IMessagePresentation)it.next();
            if (ca.isReturnMsgPresentation()) {
                continue;
            }
            IActivationPresentation to = 
                (IActivationPresentation)ca.getTargetPresentation();
            if (this.targetRole == to.getFather()) {
                return true;
            }
            if (isNestedUnder(to)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * このmodel要素編集Commandに対して、
     * activationの移動先になるClassifier Rolepresentationを指定する。
     * @param targetRole
     */
    public void setTargetRole(IClassifierRolePresentation targetRole) {
        this.targetRole = targetRole;
    }
    
    /**
     * このmodel要素編集Commandに対して、
     * 移動するactivationを指定する。
     * 呼び出し必須。  
     * @param activation
     */
    public void setActivation(IActivationPresentation activation) {
        this.activation = activation;
    }
    
    /**
     * Refused when there is no target, the target created the activation's role, directly or
     * indirectly, or already has a create activation.
     */
    private boolean isCreateAllowed() {
        // getAncestorRoles holds the father's creator, that role's creator, and so on.
        if (getAncestorRoles().contains(targetRole)) {
            /* checks if targetRole created the activation's role
             *      directly or indirectly.*/
            return false;
        }
        if (targetRole == null || targetRole.getCreateActivation() != null) {
            /* checks if targetRole is missing or have a create activation already. */
            return false;
        }
        return true;
    }
    
    /**
     * Example: a topmost non-create activation at y=100 and a create message at y=150 give false,
     * because the create must not lie below that activation.
     */
    private boolean isTopmostPositionValid() {
        IActivationPresentation top = 
            this.targetRole.getTopestNonCreateActivation();
        if (top != null && top.getLocation().y <
                    this.activation.getActivatorMp().
                        getAllPoints()[0].y) {
            return false;
        }
        return true;    
    }
    
    /**
     * Follows creators upward from the activation's father. Each role added is the sender of the
     * previous role's create message.
     */
    private List getAncestorRoles() {
        List returns = new ArrayList();
        IClassifierRolePresentation parent =
            (IClassifierRolePresentation)this.activation.getFather();
        while (getCreatorRole(parent) != null) {
            parent = getCreatorRole(parent);
            returns.add(parent);
        }
        return returns;
    }
    
    /**
     * Returns the first presentation of the sender role. Returns null when the role has no create
     * activation or the sender is not a classifier role.
     */
    private IClassifierRolePresentation getCreatorRole(
            IClassifierRolePresentation role) {
        IActivationPresentation cmp = role.getCreateActivation();
        if (cmp != null) {
            UMessageEnd source = cmp.getActivator().getSender();
            if (source instanceof UClassifierRole) {
                return (IClassifierRolePresentation)
                        ((UClassifierRole)source).getPresentations().get(0);
            }
        }
        return null;
    }

    /**
     * このcommandにoperand-message mapを設定する。
     * 呼び出し必須。
     * @param map
     */
    public void setOperandMap(Map map) {
        this.operandMap = map;
    }

    /**
     * オフセットを設定する。
     * @param x
     */
    public void setOffsetX(double x) {
        this.offsetX = x;
    }

}
