/*
 * Moves the selected diagram presentations by a drag vector inside one store transaction, then
 * repairs what the move disturbs. execute gathers the targets and adds the relations, activations
 * and terminations attached to them, then handles each target by type. Mind-map topics move only
 * sideways and may switch to the other side of the root. Interaction fragments carry their
 * messages, gates and operand membership along. Classifier roles drag or widen the fragments that
 * cover them, and anything else simply moves. Callers set the public fields or setters before
 * execute; the helpers share movedPresentations as a visited set so that presentations reached
 * from several places are not moved twice.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCombinedFragment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionFragment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSequenceDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.SequenceMessages;
import unnamed.ErrorReporter;

/**
 * Command configured through public fields and setters and then run once through execute.
 * movedPresentations and the pinned y are never reset, so state left by one execute carries into a
 * later execute on the same instance.
 */
public class MoveCommand extends BaseCommand {
    /**
     * Presentations to move; when null, execute falls back to the presentations of the active
     * diagram editor.
     */
    public IUPresentation[] targets = null;
    /**
     * Current drag vector used by almost every helper; moveCombinedFragment can replace it with
     * dragStart for the rest of the run.
     */
    public Vec2d movement = null;
    /**
     * Index of the operand boundary being dragged; the default -1 fails the "> 0" tests in
     * execute, so partial and full modes then do nothing, and adjustEnclosingOperand may overwrite
     * it during a run.
     */
    public int selectedOperandIndex = -1;
    /**
     * When true, hasMessageOutside always answers false, so a combined fragment moves only its own
     * chain messages and never pulls outside messages or neighbouring fragments along.
     */
    private boolean moveLocked = false;

    /**
     * Move modes read by execute for combined fragments: MODE_NONE moves the whole fragment,
     * MODE_PARTIAL drags an operand boundary, and MODE_FULL shifts the guard label of the selected
     * operand.
     */
    public final int MODE_NONE = 0;
    public final int MODE_PARTIAL = 1;
    public final int MODE_FULL = 2;
    /**
     * Any value other than the three modes makes execute skip combined fragment targets entirely,
     * because none of its branches matches.
     */
    private int moveMode = MODE_NONE;
    /**
     * Separate vector built from the drag in setMovement; the offset and outside-message tests
     * compare against it even after movement has changed.
     */
    private Vec2d dragStart = null;

    /**
     * Presentations already handled in this run; seeded with every target and extended by the
     * helpers so that later steps skip what was already moved.
     */
    private List movedPresentations = new ArrayList(0);
    /**
     * Roles the caller wants a lone moved interaction fragment to cover; updateCoveredRoles
     * replaces the fragment's whole covered set with these.
     */
    private List coveredRolePresentations = new ArrayList(0);
    /**
     * Combined fragment the moved fragment is being dropped into; null means it is not dropped
     * into any combined fragment.
     */
    private ICombinedFragmentPresentation enclosingFragment = null;
    /**
     * Y coordinate that, when positive, replaces a fragment's own top when getOperandContaining
     * chooses its operand.
     */
    private double pinnedY = 0.0;

    /**
     * create instance
     */
    public MoveCommand() {
    }

    /**
     *
     * @param targets IUPresentation[]
     */
    public void setPresentations(IUPresentation[] targets) {
        this.targets = targets;
    }

    /**
     * set movement
     *
     * @param movement Vec2d
     */
    public void setMovement(Vec2d movement) {
        this.movement = movement;
        // dragStart is a new Vec2d built from the drag, so reassigning movement later does not
        // change it; execute requires movement to be set, so setMovement must be called before
        // execute.
        dragStart = new Vec2d(movement);
    }

    /**
     * execute
     */
    public void execute() {
        try {
            // Works on the document of the current project; with no document there is nothing to
            // change and the command returns at once.
            EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
            if (store == null) {
                return;
            }
            // The Simple* model wrappers used by the helpers resolve through SimpleUmlUtil, so the
            // store must be registered before any of them run.
            SimpleUmlUtil.setEntityStore(store);
            if (targets == null) {
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                if (editor != null) {
                    targets = editor.getPresentations();
                }
            }
            // An empty selection, or no editor to take one from, ends the command without starting
            // a transaction.
            if (targets == null || targets.length == 0) {
                return;
            }
            if (movement == null) {
                return;
            }
            // The targets are widened with related relations, activations and terminations, and
            // dangling relations are then removed before anything is moved.
            List presentations = collectMovedPresentations(targets);

            //delete dangling presentations
            presentations = PresentationUtils.
                            removeDanglingRelationsOf(presentations);
            // Marking every target as moved up front makes helpers such as collectMovableMessages
            // and moveUnprocessed leave selected presentations to this loop.
            movedPresentations.addAll(presentations);

            try {
                store.startTransaction();
                // Counts the mind-map topics moved so that the diagram layout runs once after the
                // loop rather than once for each topic.
                int numberOfMindMap = 0;
                for (Iterator it = presentations.iterator(); it.hasNext(); ) {
                    IUPresentation target = (IUPresentation) it.next();
                    if (!(target instanceof IJomtPresentation)) {
                        continue;
                    }
                    // Mind-map edges are not moved on their own here; only topics are.
                    if (target instanceof IMMEdgePresentation) {
                        continue;
                    } else if (target instanceof IMMTopicPresentation) {
                        IMMTopicPresentation topic = (IMMTopicPresentation) target;
                        // Topics take only the horizontal part of the drag; the vertical part is
                        // dropped before moving.
                        Vec2d tmpMovement = new Vec2d(movement.x, 0.0);
                        // The side checks below compare the pre-move position with the root, not
                        // the position after the drag.
                        Pnt2d beforeLocation = topic.getLocation();
                        ( (IJomtPresentation) target).move(tmpMovement);

                        // A topic without a parent simply keeps the horizontal move; only
                        // first-level topics are checked for a side change.
                        if (topic.getParent() == null) {
                            //do nothing
                        } else if (topic.getParent().isRoot()) { //first level
                            UMindMapDiagram diagram = (UMindMapDiagram) AppContext.sessionManager.
                                    getActiveDiagramEditor().getDiagram2();
                            IMMTopicPresentation parentPs = diagram.getRoot();
                            Pnt2d parentLocation = parentPs.getLocation();
                            // A left topic stays left while its pre-move right edge is left of the
                            // root's centre; otherwise it is pushed right by (root centre + 60) −
                            // pre-move x. With the root at x=100 and width 80, the centre is 140;
                            // a topic at pre-move x=120 and width 50 has its right edge at 170, so
                            // it is pushed by 140+60−120 = 80 and marked right.
                            if (topic.getPosition().equals("left")) {
                                if (beforeLocation.x + topic.getWidth() <
                                    parentLocation.x + parentPs.getWidth() / 2.0) {
                                    setTopicPositionRecursive(topic, "left");
                                } else {
                                    Vec2d restoreMovement = new Vec2d( (
                                            parentLocation.x + parentPs.getWidth() / 2.0 +
                                            60.0) - beforeLocation.x, 0.0);
                                    topic.move(restoreMovement);
                                    setTopicPositionRecursive(topic, "right");
                                }
                            } else {
                                // A right topic stays right while its pre-move x is right of the
                                // root's x; otherwise it is shifted by root x − pre-move x − 30 −
                                // width. With the root at 100, pre-move x=90 and width 50, that is
                                // 100−90−30−50 = −70, and the topic and its subtree become left.
                                if (beforeLocation.x > parentLocation.x) {
                                    setTopicPositionRecursive(topic, "right");
                                } else {
                                    Vec2d restoreMovement = new Vec2d( (
                                            parentLocation.x - beforeLocation.x -
                                            30.0) - topic.getWidth(), 0.0);
                                    topic.move(restoreMovement);
                                    setTopicPositionRecursive(topic, "left");
                                }
                            }
                            // Tells the mind-map diagram that the topic moved, after its side has
                            // been settled.
                            diagram.moved(topic);
                        }
                        numberOfMindMap++;
                        continue;
                    }

                    // Interaction fragments need more than a plain move: they carry messages,
                    // gates and operand membership with them.
                    if (target.getModel() instanceof UInteractionFragment) {
                        UInteractionFragment fragment = (UInteractionFragment)
                                target.getModel();
                        // A fragment whose enclosing combined fragment is also being moved is left
                        // to the handling of that outer fragment.
                        if (isEnclosedByMoved(fragment)) {
                            continue;
                        }

                        if (target instanceof ICombinedFragmentPresentation) {
                            ICombinedFragmentPresentation combi = (
                                    ICombinedFragmentPresentation) target;
                            // Each mode acts only for a positive selectedOperandIndex, except
                            // MODE_NONE, which ignores the index and moves the whole fragment with
                            // its messages.
                            if (moveMode == MODE_PARTIAL && selectedOperandIndex > 0) {
                                //change operand bounds
                                adjustOperandOffsets(combi, false);
                                combi.updateGuards();
                            } else if (moveMode == MODE_FULL && selectedOperandIndex > 0) {
                                //move guard of selected index
                                moveGuard(combi);
                            } else if (moveMode == MODE_NONE) {
                                moveCombinedFragment(combi);
                            }
                        } else {
                            ( (IJomtPresentation) target).move(movement);
                            // Follow-up steps for an interaction use, in order: reassign its
                            // enclosing operand, shift its gates sideways and its related messages
                            // vertically, refresh gates on the other side of activations, and push
                            // down destroyed activations it now overlaps.
                            if (target.getModel() instanceof UInteractionUse) {
                                updateEnclosingFragments( (ILabelPresentation) target);
                                moveInteractionUseGates( (
                                        IInteractionUsePresentation) target);
                                updateActivationOppositeGates( (
                                        IInteractionUsePresentation) target);
                                moveDestroyedActivationMessages( (
                                        IInteractionUsePresentation) target);
                            }
                            // Only a single moved presentation takes the covered roles supplied by
                            // the caller; in a multi-selection, coverage is left to the role-based
                            // steps below.
                            if (presentations.size() == 1) {
                                updateCoveredRoles(target.getModel());
                            }
                        }
                    } else if (target instanceof IClassifierRolePresentation) {
                        IClassifierRolePresentation rolePs = (
                                IClassifierRolePresentation) target;
                        ( (IJomtPresentation) target).move(movement);
                        // Receives the full moved list so that fragments covering this role can be
                        // recognised as selected or as travelling with all their roles.
                        updateCoveredFragments(rolePs, presentations);
                    } else {
                        ( (IJomtPresentation) target).move(movement);
                    }
                }
                // The cast assumes that topics are only moved while the active editor shows a
                // mind-map diagram.
                if(numberOfMindMap > 0) {
                    UMindMapDiagram diagram = (UMindMapDiagram) AppContext.sessionManager.
                        getActiveDiagramEditor().getDiagram2();
                    diagram.startLayout();
                }

                // Activations are resized only after every target has moved, so that they fit the
                // final positions of their messages.
                for (Iterator it = presentations.iterator(); it.hasNext(); ) {
                    IUPresentation target = (IUPresentation) it.next();
                    if (target instanceof IActivationPresentation) {
                        ( (IActivationPresentation) target).resize();
                    }
                }
                // For each moved role, coverage is recomputed from the role's new centre x, and
                // the gates opposite its activations are refreshed.
                for (Iterator it = presentations.iterator(); it.hasNext(); ) {
                    Object obj = it.next();
                    if(!(obj instanceof IClassifierRolePresentation)) {
                        continue;
                    }
                    IClassifierRolePresentation rolePs = (IClassifierRolePresentation)obj;
                    UClassifierRole role = (UClassifierRole) ( (IUPresentation)rolePs).
                              getModel();
                    updateCoveringFragments(role);
                    updateActivationOppositeGates((ILabelPresentation)rolePs);
                }

                updateLifelines(presentations);
                // Message order and indexes are recomputed only on sequence diagrams; on other
                // diagrams the transaction commits directly.
                if (getCurrentDiagram() instanceof USequenceDiagram) {
                    updateActivatorMessage(store);
                }
                store.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                store.rollbackTransaction();
            } catch (OutOfMemoryError ex) {
                // Memory exhaustion is counted as an info message and written to debug output.
                int messageId = MessageView.countInfo("app",
                        "out_of_memory.message");
                ErrorReporter.debugPrint
                        ("MoveCommand#execute() : exception = " +
                                           ex +
                                           messageId);
            }
        } catch (Exception ex) {
            // Catches failures from outside the transaction as well, such as a missing current
            // project, and only reports them.
            MessageView.reportException(ex);
        }
    }

    /**
     * Movement of InteractionUse may move appearently destroyed Activations.
     */
    private void moveDestroyedActivationMessages
            (IInteractionUsePresentation fragPs) {
        // For every role covered by the interaction use, a destroy activation lying above the
        // use's bottom gives an overlap of maxY − its y; the largest overlap becomes the downward
        // shift. With maxY 300 and destroy activations at y 280 and 250, the overlaps are 20 and
        // 50, so all their messages move down by 50. With no overlap the command still runs, with
        // a zero vector.
        List targetMessages = new ArrayList();
        // This local vector shadows the drag field; only the vertical overlap is applied.
        Vec2d movement = new Vec2d(0.0, 0.0);
        for (Iterator it = ( (UInteractionUse) fragPs.getModel()).getCovereds().
             iterator(); it.hasNext(); ) {
            UClassifierRole role = (UClassifierRole) it.next();
            for (Iterator it2 = role.getPresentations().iterator();
                 it2.hasNext(); ) {
                IClassifierRolePresentation rolePs = (
                        IClassifierRolePresentation) it2.
                        next();
                IActivationPresentation destroyAct = rolePs.
                        getDestroyActivation();
                if (destroyAct != null) {
                    double overValue = fragPs.getMaxY() -
                                       destroyAct.getLocation().getY();
                    if (overValue > 0.0) {
                        if (overValue > movement.getY()) {
                            movement.set(0.0, overValue);
                        }
                        targetMessages.addAll(rolePs.getDestroyActivation().
                                              getAllMessages());
                    }
                }
            }
        }
        IUPresentation[] transferredTargets = (IUPresentation[])
                                              targetMessages.
                                              toArray(new IUPresentation[0]);

        // The nested move runs without its own transaction because execute already holds one, and
        // with sorting disabled.
        MoveMultiMessagesCommand cmd = new MoveMultiMessagesCommand();
        cmd.setUseTransaction(false);
        cmd.setPresentations(transferredTargets);
        cmd.setSortEnabled(false);
        cmd.setMovement(movement);
        executeCommand(cmd);
    }

    private void updateEnclosingFragments(ILabelPresentation labelPs) {
        // Assigns the fragment to its enclosing operand; with no enclosingFragment the command
        // receives only the fragment and no operand or combined fragment.
        SetEnclosingCombinedFragmentsCommand cmd = new
                SetEnclosingCombinedFragmentsCommand();
        cmd.setFragment( (
                UInteractionFragment) labelPs.getModel());
        if (enclosingFragment != null) {
            // The operand is chosen from the fragment's y, or from pinnedY when that is positive,
            // against the operand offsets of the target fragment.
            cmd.setOperand(getOperandContaining(enclosingFragment, labelPs));
            cmd.setCombinedFragmentPresentation(enclosingFragment);
        }
        executeCommand(cmd);
    }

    private boolean isEnclosedByMoved(UInteractionFragment fragment) {
        // True only when the fragment sits in an operand whose combined fragment's first
        // presentation is already in movedPresentations; top-level fragments always answer false.
        UInteractionOperand operand = fragment.getEnclosingOperand();
        if (operand != null) {
            if (movedPresentations.contains(findFragmentPresentation(operand))) {
                return true;
            }
        }
        return false;
    }

    private void moveCombinedFragment(ICombinedFragmentPresentation combiPs) {
        //collect messages connected to this CombinedFragment
        //and acemble as a command.
        List messages = combiPs.getChainChildMessages(null);
        UInteractionOperand operand = ( (UCombinedFragment) combiPs.getModel()).
                                      getEnclosingOperand();
        if (isEnclosedByMoved( (UInteractionFragment) combiPs.getModel())) {
            return;
        }
        // The fragment is changing container when it is dropped into a combined fragment while not
        // in one, dropped into a different operand, or dragged out of an operand with no new
        // target. In that case it moves by the original drag with only its chain messages, and
        // neighbouring fragments and outside messages are left alone.
        if ( (enclosingFragment != null &&
              (operand == null ||
               getOperandContaining(enclosingFragment, combiPs) !=
               operand)) ||
            (operand != null && enclosingFragment == null)) {
            // Reassigning the field means every later step of this execution also uses dragStart.
            movement = dragStart;
            combiPs.move(movement);
            updateEnclosingFragments( (ILabelPresentation) combiPs);
            moveMessagesWith(messages, combiPs);
        } else {
            // Within the same container, the messages on the side the fragment moves towards are
            // gathered too, so that moveCombinedFragmentWithMessages can push them when the
            // fragment reaches them.
            List allMessages = collectAllFragmentMessages(combiPs);

            //side combis are moved later.
            List sideCombis = collectSideFragments(combiPs);

            combiPs.move(movement);
            updateEnclosingFragments( (ILabelPresentation) combiPs);

            moveCombinedFragmentWithMessages(combiPs, allMessages, sideCombis,
                                             messages);
        }
    }

    private ICombinedFragmentPresentation findFragmentPresentation(
            UInteractionOperand operand) {
        // Assumes that the enclosing combined fragment has at least one presentation, and uses the
        // first one.
        return (ICombinedFragmentPresentation) operand.getEnclosingFragment().
                getPresentations().get(0);
    }

    private List collectSideFragments(ICombinedFragmentPresentation
                                      combiPs) {
        List sideCombis = new ArrayList(0);
        // An upward drag gathers the fragments above; any other drag, including a purely
        // horizontal one, gathers those below.
        if (movement.y < 0) {
            sideCombis.addAll(combiPs.getAboveFragments());
        } else {
            sideCombis.addAll(combiPs.getBelowFragments());
        }
        return sideCombis;
    }

    private void updateCoveredRoles(UModelElement frag) {
        // The covered set is cleared and rebuilt from the caller's list, so an empty list leaves
        // the fragment covering no role.
        SimpleInteractionFragment simpleFrag = (SimpleInteractionFragment)
                SimpleUmlUtil.getSimpleUml(frag);
        simpleFrag.removeAllCovered();
        for (int i = 0; i < coveredRolePresentations.size(); i++) {
            IClassifierRolePresentation rolePs = (IClassifierRolePresentation)
                                                 coveredRolePresentations.get(i);
            simpleFrag.addCovered(
                    (UClassifierRole) rolePs.getModel());
        }
    }

    private void updateLifelines(List movedTargets) {
        // Each role covered by a moved fragment has the lifeline of its first presentation
        // refreshed; a role covered by several moved fragments is refreshed once for each of them.
        for (int i = 0; i < movedTargets.size(); i++) {
            IUPresentation ps = (IUPresentation) movedTargets.get(i);
            if (ps.getModel() instanceof UInteractionFragment) {
                UInteractionFragment fragment = (UInteractionFragment) ps.
                        getModel();
                for (int j = 0; j < fragment.getCovereds().size(); j++) {
                    IClassifierRolePresentation role = (
                            IClassifierRolePresentation)
                            ( (UClassifierRole) fragment.getCovereds().get(j)).
                            getPresentations().
                            get(0);
                    role.updateLifeline();
                }
            }
        }
    }

    private void updateCoveringFragments(UClassifierRole role) {
        // Scans every combined fragment and interaction use on the active diagram, not only the
        // moved ones, since a role may have moved into or out of any of them.
        for (Iterator it = AppContext.sessionManager.
                           getActiveDiagramEditor().getDiagram2().getPresentations().iterator();
             it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof ICombinedFragmentPresentation ||
                obj instanceof IInteractionUsePresentation) {
                ILabelPresentation fragPs = (ILabelPresentation) obj;
                UInteractionFragment fragment = (UInteractionFragment)
                        fragPs.getModel();
                IClassifierRolePresentation rolePs = (
                        IClassifierRolePresentation)
                        role.getPresentations().get(0);
                Pnt2d fragLoc = fragPs.getLocation();
                double fragWid = fragPs.getWidth();
                // Coverage is inclusive on both edges: for a fragment at x=100 with width 200, a
                // role centre of 300 is covered and 301 is not.
                boolean contains = rolePs.getCenterX() >= fragLoc.x &&
                                   rolePs.getCenterX() <= fragLoc.x + fragWid;
                SimpleInteractionFragment simpleFrag = (
                        SimpleInteractionFragment)
                        SimpleUmlUtil.getSimpleUml(fragment);
                if (contains) {
                    simpleFrag.addCovered(role);
                } else {
                    simpleFrag.removeCovered(role);
                }
                // Only combined fragments have operands, so only they have the role's messages
                // reassigned.
                if (obj instanceof ICombinedFragmentPresentation) {
                    updateMessagesInOperand(rolePs,
                                            (ICombinedFragmentPresentation)
                                            fragPs);
                }
            }
        }
    }

    private void updateMessagesInOperand(IClassifierRolePresentation rolePs,
                                         ICombinedFragmentPresentation
                                         combiPs) {
        // Messages come from all activations on the role's lifeline; other clients of the role are
        // ignored.
        List messages = collectLifelineMessages(rolePs);
        for (int i = 0; i < messages.size(); i++) {
            IMessagePresentation msgPs = (IMessagePresentation) messages.get(i);
            UMessage message = (UMessage) msgPs.getModel();
            //if inside combiF
            if (isMessageInside(combiPs, msgPs)) {
                SimpleInteractionOperand simpleOper = (
                        SimpleInteractionOperand)
                        SimpleUmlUtil.getSimpleUml(getOperandContaining(combiPs,
                        (IUPresentation) msgPs));
                simpleOper.addMessage(message);
            } else { //if outside combiF
                SimpleMessage simpleMsg = (SimpleMessage)
                                          SimpleUmlUtil.getSimpleUml(message);
                simpleMsg.removeOperand();
            }
        }
    }

    private UInteractionOperand getOperandContaining(
            ICombinedFragmentPresentation combiPs,
            IUPresentation ps) {
        // Operand k spans from offset k to offset k+1 below the fragment's top, and an end offset
        // of 0.0 counts as having no lower bound.
        Pnt2d combiLoc = combiPs.getLocation();
        int operandIndex = 0;
        double baseY = 0.0;
        // Messages are placed by their first judge point and fragments by their top, or by pinnedY
        // when positive; any other presentation keeps baseY at 0.
        if (ps instanceof IMessagePresentation) {
            baseY = ((IMessagePresentation) ps).getPointsForJudge()[0].y;
        } else {
            if (ps.getModel() instanceof UInteractionFragment) {
                baseY = ((ILabelPresentation) ps).getLocation().y;

                if (pinnedY > 0.0) {
                    baseY = pinnedY;
                }
            }
        }
        // With the fragment at y=100, offset 1 = 40 and offset 2 = 90, a baseY of 160 lies between
        // 140 and 190 and gives operand 1. A baseY of 120 matches no range and falls back to
        // operand 0.
        for (int i = 0; i < combiPs.getOperandOffsets().size(); i++) {
            double operYStart = combiPs.getOperandOffset(i + 1);
            double operEnd = combiPs.getOperandOffset(i + 2);

            if (baseY > combiLoc.y + operYStart &&
                (operEnd == 0.0 ||
                 baseY < combiLoc.y + operEnd)) {
                operandIndex = i + 1;
                break;
            }
        }
        return (UInteractionOperand) ( (UCombinedFragment) combiPs.getModel()).
                getOperands().get(operandIndex);
    }

    private boolean isMessageInside(ICombinedFragmentPresentation combiPs,
                                    IMessagePresentation messagePs) {
        // The first judge point must lie within the fragment's rectangle; the second point is
        // checked only against the horizontal edges.
        Pnt2d[] msgPoints = messagePs.getPointsForJudge();
        Pnt2d combiLoc = combiPs.getLocation();
        double combiWid = combiPs.getWidth();
        double combiHei = combiPs.getHeight();

        return msgPoints[0].getX() >= combiLoc.getX() &&
                msgPoints[0].getX() <= combiLoc.getX() + combiWid &&
                msgPoints[0].getY() >= combiLoc.getY() &&
                msgPoints[0].getY() <= combiLoc.getY() + combiHei &&
                msgPoints[1].getX() >= combiLoc.getX() &&
                msgPoints[1].getX() <= combiLoc.getX() + combiWid;
    }

    private List collectLifelineMessages(IClassifierRolePresentation
                                         rolePs) {
        List msgs = new ArrayList(0);
        Iterator it = rolePs.getClients().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof IActivationPresentation) {
                msgs.addAll( ( (IActivationPresentation) obj).getAllMessages());
            }
        }
        return msgs;
    }

    private void shiftOutsidePresentations(ILabelPresentation presentation,
                                           double movingX) {
        // A rightward drag shifts what lies right of the fragment and a leftward drag what lies
        // left of it; with no horizontal drag nothing is shifted.
        if (movement.x > 0.0) {
            List outsides = collectOutsidePresentations(presentation, 3);
            // The shift is the fragment's width change passed in, not the drag itself.
            shiftPresentations(outsides, movingX);
        } else if (movement.x < 0.0) {
            List outsides = collectOutsidePresentations(presentation, 1);
            shiftPresentations(outsides, movingX);
        }
    }

    private boolean overlapsUncoveredRole(ILabelPresentation target) {
        // True when any role on the diagram that the fragment does not cover has its centre within
        // the fragment's horizontal span, inclusive.
        List roles = getDiagramClassifierRoles();
        UInteractionFragment fragment = (UInteractionFragment)
                                        target.getModel();
        Iterator it = roles.iterator();
        while (it.hasNext()) {
            IClassifierRolePresentation role =
                    (IClassifierRolePresentation) it.next();
            if (fragment.getCovereds().contains(role.getModel())) {
                continue;
            }
            if (isRoleWithin(role, target)) {
                return true;
            }
        }
        return false;
    }

    private List collectOutsidePresentations(ILabelPresentation presentation,
                                             int locationId) {
        List targets = collectPresentationsBeyond(presentation, locationId);

        List outside = new ArrayList(0);
        Iterator it = targets.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            // Presentations already moved in this run are never shifted again.
            if (movedPresentations.contains(obj)) {
                continue;
            }
            IJomtPresentation ps = (IJomtPresentation) obj;
            if (presentation instanceof ICombinedFragmentPresentation) {
                UCombinedFragment targetFrag =
                        (UCombinedFragment) presentation.getModel();
                //targetFrag covers ps, or ps is targetFrag itself.
                if (targetFrag.getCovereds().contains(ps.getModel()) ||
                    targetFrag == ps.getModel()) {
                    continue;
                }
            }
            outside.add(ps);
        }
        return outside;
    }

    private List collectPresentationsBeyond(ILabelPresentation presentation,
                                            int locationId) {
        List presentations = AppContext.sessionManager.
                             getActiveDiagramEditor().getDiagram2().getPresentations();
        Iterator it = presentations.iterator();
        List targets = new ArrayList(0);
        while (it.hasNext()) {
            Object obj = it.next();
            // Frames are never collected, nor are objects that are not IJomtPresentation.
            if (!(obj instanceof IJomtPresentation) ||
                obj instanceof IFramePresentation) {
                continue;
            }
            IJomtPresentation ps = (IJomtPresentation) obj;
            double psX = ps.getLocation().x;
            double psY = ps.getLocation().y;
            // Roles and activations are compared by their centre x, other presentations by their
            // left x.
            if (ps instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation rolePs = (
                        IClassifierRolePresentation) ps;
                psX = rolePs.getCenterX();
            } else if (ps instanceof IActivationPresentation) {
                IActivationPresentation actPs = (IActivationPresentation) ps;
                psX = actPs.getCenterX();
            }
            // Ids 0 and 2 compare y coordinates and ids 1 and 3 compare x coordinates against the
            // presentation's position with the drag subtracted; shiftOutsidePresentations uses
            // only 1 and 3. For id 3, a fragment at x=100 with width 200 after a +20 drag gives a
            // threshold of 280, so a role centred at 290 is collected. Other ids collect nothing.
            switch (locationId) {
                case 0:
                    if (psY < presentation.getLocation().y - -movement.y) {
                        targets.add(ps);
                    }
                    break;
                case 1:
                    if (psX < presentation.getLocation().x - movement.x) {
                        targets.add(ps);
                    }
                    break;
                case 2:
                    if (psY > presentation.getLocation().y - movement.y) {
                        targets.add(ps);
                    }
                    break;
                case 3:
                    if (psX > presentation.getLocation().x +
                        presentation.getWidth() - movement.x) {
                        targets.add(ps);
                    }
                    break;
            }
        }
        return targets;
    }

    private List collectCoveringFragments(UClassifierRole role) {
        List fragPss = new ArrayList(0);
        // Only fragments not yet in movedPresentations are returned, and they are marked as moved
        // at once; the later checks in updateCoveredFragments rely on this split.
        for (int i = 0; i < role.getConveredBy().size(); i++) {
            UInteractionFragment fragment = (UInteractionFragment)
                                            role.getConveredBy().get(
                    i);
            ILabelPresentation fragPs = (ILabelPresentation)
                                        fragment.getPresentations().get(0);
            if (!movedPresentations.contains(fragPs)) {
                fragPss.add(fragPs);
                movedPresentations.add(fragPs);
            }
        }
        return fragPss;
    }

    private void updateCoveredFragments(IClassifierRolePresentation rolePs,
                                        List movedTargets) {
        UClassifierRole role = (UClassifierRole) rolePs.getModel();
        List coveringFragmentPss = collectCoveringFragments(role);
        // Iterates a snapshot of the role's coverage so that coverage changes made inside the loop
        // do not disturb the iteration.
        List coveredFragments = new ArrayList(role.getConveredBy());
        Iterator it = coveredFragments.iterator();
        while (it.hasNext()) {
            UInteractionFragment fragment = (UInteractionFragment) it.next();
            ILabelPresentation fragPs = (ILabelPresentation)
                                        fragment.getPresentations().get(0);
            // A fragment that is itself among the moved targets has already been moved by the main
            // loop.
            if (movedTargets.contains(fragPs)) {
                continue;
            }
            // A fragment that covers only this role, or whose covered roles are all being moved,
            // travels with the role; any other fragment stays put and is widened to keep covering
            // the role, or drops it.
            if (isCoveredByOne(fragment) ||
                allCoveredInList(movedTargets, fragment)) {
                if (coveringFragmentPss.contains(fragPs)) {
                    // When the covered roles of the enclosing combined fragment all move too, this
                    // fragment is skipped rather than moved.
                    if (fragment.getEnclosingOperand() != null &&
                        allCoveredInList(movedTargets,
                                         fragment.getEnclosingOperand().
                                         getEnclosingFragment())) {
                        continue;
                    }
                    moveLabelAndGates(fragPs);
                } else {
                    if (isRoleWithin(rolePs, fragPs)) {
                        expandToIncludeRole(rolePs, fragPs);
                    } else {
                        removeCoveredByRole(fragment, role);
                    }
                }
            } else if (isRoleWithin(rolePs, fragPs)) {
                expandToIncludeRole(rolePs, fragPs);
            } else {
                removeCoveredByRole(fragment, role);
            }
        }
    }

    private boolean allCoveredInList(List movedTargets,
                                     UInteractionFragment fragment) {
        // Compares the first presentation of each covered role; a fragment covering no role
        // answers true.
        return movedTargets.containsAll(toPresentations(fragment.getCovereds()));
    }

    private void updateActivationOppositeGates(ILabelPresentation fragPs) {
        for (int i = 0; i < fragPs.getClients().size(); i++) {
            // Every activation client of the presentation has its opposite gate refreshed; other
            // clients are skipped.
            IUPresentation ps = (IUPresentation) fragPs.getClients().get(i);
            if (ps instanceof IActivationPresentation) {
                ( (IActivationPresentation) ps).updateOppsiteGate();
            }
        }
    }

    private void moveLabelAndGates(ILabelPresentation labelPs) {
        // Moves by the full drag, then shifts interaction-use gates by the horizontal part so that
        // they stay aligned with the label.
        labelPs.move(movement);
        if (labelPs instanceof IInteractionUsePresentation) {
            ( (IInteractionUsePresentation) labelPs).updateGatesHorizontally(
                    movement.x);
        }
        updateActivationOppositeGates(labelPs);
    }

    /**
     * check if frag is coverd by one role.
     *
     * @param frag UModelElement
     * @return boolean
     */
    private boolean isCoveredByOne(UModelElement frag) {
        // Exactly one covered role counts; zero or several roles answer false.
        if ( ( (UInteractionFragment) frag).getCovereds().size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * remove role from frag's covered list.
     *
     * @param frag UModelElement
     * @param role UClassifierRole
     */
    private void removeCoveredByRole(UModelElement frag, UClassifierRole role) {
        // Presentations whose model is not an interaction fragment are ignored.
        if (! (frag instanceof UInteractionFragment)) {
            return;
        }
        SimpleClassifierRole simpleRole = (SimpleClassifierRole)
                                          SimpleUmlUtil.getSimpleUml(role);
        simpleRole.removeCoveredBy( (UInteractionFragment) frag);
    }

    private void expandToIncludeRole(IClassifierRolePresentation rolePs,
                                     ILabelPresentation fragPs) {
        Pnt2d fragLoc = fragPs.getLocation();
        double fragWid = fragPs.getWidth();
        // The role's centre must stay at least 30 inside either edge. With the fragment at x=100
        // and width 200, a centre of 110 gives changingX = 110−130 = −20, so x becomes 80 and the
        // width 220. A centre of 290 gives 290−270 = 20 and a width of 220. The left edge is
        // checked first.
        double margin = 30;
        double changingX = 0.0;
        if (rolePs.getCenterX() - fragLoc.x <= margin) {
            changingX = rolePs.getCenterX() - (fragLoc.x + margin);
            fragPs.setLocation(new Pnt2d(fragLoc.x + changingX, fragLoc.y));
            fragPs.setWidth(fragWid + Math.abs(changingX));
        } else if (fragLoc.x + fragWid - rolePs.getCenterX() <= margin) {
            changingX = rolePs.getCenterX() - (fragLoc.x + fragWid - margin);
            fragPs.setWidth(fragWid + Math.abs(changingX));
        }
        // Gates and guards are realigned by the same change; changingX stays 0.0 when neither edge
        // was too close.
        if (fragPs instanceof IInteractionUsePresentation) {
            ( (IInteractionUsePresentation) fragPs).updateGatesHorizontally(
                    changingX);
        } else if (fragPs instanceof ICombinedFragmentPresentation) {
            ( (CombinedFragmentPresentation) fragPs).updateGuards();
        }

        // Presentations lying beyond the fragment are shifted only if the widened fragment now
        // overlaps a role it does not cover.
        if (overlapsUncoveredRole(fragPs)) {
            shiftOutsidePresentations(fragPs, changingX);
        }
    }

    private void moveInteractionUseMessages(ILabelPresentation fragPs) {
        if (! (fragPs instanceof IInteractionUsePresentation)) {
            return;
        }
        IInteractionUsePresentation usePs = (IInteractionUsePresentation) fragPs;
        // Every message related to the interaction use moves by the vertical part of the drag.
        moveMessagesVertically(usePs.getAllRelatedMessages(), movement.y);
    }

    private void moveInteractionUseGates(IInteractionUsePresentation usePs) {
        // The horizontal part goes to the gates and the vertical part to the related messages.
        usePs.updateGatesHorizontally(movement.x);
        moveInteractionUseMessages(usePs);
    }

    private void moveMessagesVertically(List messages, double y) {
        // The messages move only vertically, without a transaction of their own and without
        // sorting.
        IUPresentation[] transferredTargets = (IUPresentation[]) messages.
                toArray(
                new IUPresentation[0]);

        MoveMultiMessagesCommand cmd = new MoveMultiMessagesCommand();
        cmd.setUseTransaction(false);
        cmd.setPresentations(transferredTargets);
        cmd.setSortEnabled(false);
        cmd.setMovement(new Vec2d(0.0, y));
        // Runs the message move directly, not through executeCommand.
        cmd.execute();
    }

    private void shiftPresentations(List outsides, double movingX) {
        // Each presentation moves sideways by the same amount, and its y is untouched.
        for (Iterator it = outsides.iterator(); it.hasNext(); ) {
            IJomtPresentation ps = (IJomtPresentation) it.next();
            ps.move(new Vec2d(movingX, 0.0));
        }
    }

    private boolean isRoleWithin(IClassifierRolePresentation rolePs,
                                 ILabelPresentation fragPs) {
        Pnt2d fragLoc = fragPs.getLocation();
        double fragWid = fragPs.getWidth();
        // Inclusive on both edges, matching the coverage test in updateCoveringFragments.
        return rolePs.getCenterX() >= fragLoc.x &&
                rolePs.getCenterX() <= fragLoc.x + fragWid;
    }

    private List collectAllFragmentMessages(ICombinedFragmentPresentation
                                            combiPs) {
        //above or below combiFragments are collected later
        List allMessages = new ArrayList(0);
        // Messages on the side the fragment moves towards come first, followed by its own chain
        // children; duplicates are filtered later through movedPresentations.
        if (movement.y < 0) {
            allMessages.addAll(combiPs.getAllAboveMessages());
        } else {
            allMessages.addAll(combiPs.getAllBelowMessages());
        }
        allMessages.addAll(combiPs.getChainChildMessages(null));
        return allMessages;
    }

    private void moveCombinedFragmentWithMessages(
            ICombinedFragmentPresentation combiPs,
            List allMessages, List sideCombis,
            List messages) {
        // Upward and downward drags differ only in the explicit moveLocked check;
        // hasMessageOutside already answers false when locked, so either way a locked move carries
        // only the fragment's own messages.
        if (movement.y < 0) { //to upside
            if (!moveLocked && hasMessageOutside(combiPs, allMessages)) {
                //conbinedFragments should be moved before messages are updated.
                adjustEnclosingOperand(combiPs);
                moveUnprocessed(sideCombis);
                moveMessagesWith(allMessages, combiPs);
            } else {
                moveMessagesWith(messages, combiPs);
            }
        } else { //to downside
            if (hasMessageOutside(combiPs, allMessages)) {
                adjustEnclosingOperand(combiPs);
                moveUnprocessed(sideCombis);
                moveMessagesWith(allMessages, combiPs);
            } else {
                moveMessagesWith(messages, combiPs);
            }
        }
    }

    private void adjustEnclosingOperand(ICombinedFragmentPresentation innerPs) {
        // Top-level fragments have no enclosing operand and need no adjustment.
        UInteractionOperand operand = ( (UCombinedFragment) innerPs.getModel()).
                                      getEnclosingOperand();
        if (operand == null) {
            return;
        }
        UCombinedFragment fragment = operand.getEnclosingFragment();
        ICombinedFragmentPresentation combiPs = (
                ICombinedFragmentPresentation)
                fragment.getPresentations().get(0);
        // Operand k of the outer fragment starts at offset k and ends at offset k+1, matching
        // getOperandContaining.
        int operIndex = ( (SimpleCombinedFragment)
                         SimpleUmlUtil.getSimpleUml(fragment)).getOperandIndex(
                operand);
        double fromOffset = 0.0;
        double toOffset = 0.0;

        if (movement.y < 0) { //change start value
            fromOffset = combiPs.getOperandOffset(operIndex);
            IUPresentation ps = combiPs.getTopestPsInOperand(operand);
            double topY;
            if (ps instanceof IMessagePresentation) {
                topY = ( (IMessagePresentation) ps).
                        getPointsForJudge()[0].y;
            } else {
                topY = ( (ILabelPresentation) ps).getLocation().y;
            }
            // Upward: the boundary is pushed when the topmost child would cross it. With the outer
            // fragment at y 100, a start offset of 60 (boundary at 160), the top child at 170 and
            // a drag of −20, 150 < 160, so the boundary moves with forced overwrite.
            if (topY + dragStart.y < combiPs.getLocation().y + fromOffset) {
                // Overwrites the selected boundary index for the rest of the run.
                selectedOperandIndex = operIndex;
                adjustOperandOffsets(combiPs, true);
            }
        } else { //change end value
            toOffset = combiPs.getOperandOffset(operIndex + 1);
            IUPresentation ps = combiPs.getLowestPsInOperand(operand);
            double bottomY = 0.0;
            if (ps instanceof IMessagePresentation) {
                bottomY = ( (IMessagePresentation) ps).
                          getPointsForJudge()[0].y;
            } else {
                bottomY = ( (ILabelPresentation) ps).getLocation().y;
                bottomY += ( (ILabelPresentation) ps).getHeight();
            }
            // Downward: the lowest child's bottom, either a message's first point or a label's
            // bottom edge, is tested against the operand's end boundary.
            if (bottomY + dragStart.y >
                combiPs.getLocation().y + toOffset) {
                selectedOperandIndex = operIndex + 1;
                adjustOperandOffsets(combiPs, true);
            }
        }
    }

    private List collectMovableMessages(List messages) {
        List movableMessages = new ArrayList(0);
        for (int i = 0; i < messages.size(); i++) {
            Object obj = messages.get(i);
            if (obj instanceof IMessagePresentation) {
                IMessagePresentation msgPs = (IMessagePresentation)
                                             messages.get(i);
                // A message already moved in this run, or one tied to an interaction use, is not
                // moved here; interaction-use presentations move unless already moved.
                if (movedPresentations.contains(msgPs)) {
                    continue;
                }
                if (msgPs.getRelatedInteractionUse() == null ||
                    msgPs.getRelatedInteractionUse().isEmpty()) {
                    movableMessages.add(msgPs);
                    // Marking at collection time ensures a later collection in the same run skips
                    // these presentations.
                    movedPresentations.add(msgPs);
                }
            } else if (obj instanceof IInteractionUsePresentation) {
                IInteractionUsePresentation usePs = (
                        IInteractionUsePresentation) obj;
                if (movedPresentations.contains(usePs)) {
                    continue;
                }
                movableMessages.add(usePs);
                movedPresentations.add(usePs);
            }
        }
        return movableMessages;
    }

    private void moveUnprocessed(List sideCombis) {
        for (int i = 0; i < sideCombis.size(); i++) {
            ILabelPresentation sidePs = (ILabelPresentation) sideCombis.get    (
                    i);
            // Each side fragment is marked before it moves, so nested calls reaching it again skip
            // it.
            if (movedPresentations.contains(sidePs)) {
                continue;
            }
            movedPresentations.add(sidePs);
            UInteractionFragment fragmet = (UInteractionFragment)
                                           sidePs.getModel();
            if (fragmet instanceof UCombinedFragment) {
                //call moveCombiFRagements including messages
                moveCombinedFragment( (ICombinedFragmentPresentation) sidePs);
            } else {
                sidePs.move(movement);
            }
        }
    }

    /**
     * if there is any chainChild Message which is not included in CombiFrag,
     * return true.
     *
     * @param combiPs ICombinedFragmentPresentation
     * @param messages List
     * @return boolean
     */
    private boolean hasMessageOutside(ICombinedFragmentPresentation combiPs,
                                      List messages) {
        // The fragment has already moved, so location − movement.y is its former top. Children and
        // messages between the former top and bottom are skipped. An upward message counts as
        // outside when it is below the new top: with the fragment at y 80 after moving up 20 from
        // 100, a message at 90 is outside, while one at 70 is not.
        boolean outside = false;
        Pnt2d combiLoc = combiPs.getLocation();
        double combiHei = combiPs.getHeight();
        List children = combiPs.getAllChildPresentations();
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            IMessagePresentation msgPs = (IMessagePresentation) it.next();
            Pnt2d[] msgPoints = msgPs.getPointsForJudge();
            if (children.contains(msgPs) ||
                msgPoints[0].y > combiLoc.y - movement.y &&
                msgPoints[0].y < combiLoc.y + combiHei - movement.y) {
                continue;
            }
            // dragStart − movement is zero when the fragment keeps the original drag, so the
            // bounds become the fragment's current top and bottom.
            if (movement.y < 0 &&
                msgPoints[0].y > combiLoc.y + dragStart.y - movement.y &&
                !moveLocked) {
                outside = true;
                break;
            } else if (movement.y > 0 &&
                       msgPoints[0].y <
                       combiLoc.y + combiHei + dragStart.y - movement.y &&
                       !moveLocked) {
                outside = true;
                break;
            }
        }
        return outside;
    }

    private void moveMessagesWith(List messages,
                                  ICombinedFragmentPresentation combiPs) {
        //Move messages concerning to enclosed InteractionUse and fragments.
        IUPresentation[] targets = (IUPresentation[]) collectMovableMessages(
                messages).
                                   toArray(new IUPresentation[0]);

        MoveMultiMessagesCommand cmd = new MoveMultiMessagesCommand();
        cmd.setSkipMessages(combiPs.getAllOwnedMessages());
        // Runs inside the open transaction with sorting disabled, by the current drag.
        cmd.setUseTransaction(false);
        cmd.setPresentations(targets);
        cmd.setSortEnabled(false);
        cmd.setMovement(movement);
        executeCommand(cmd);
    }

    private void moveGuard(ICombinedFragmentPresentation combiPs) {
        ILabelPresentation guardPs = combiPs.getGuardPresentation(
                selectedOperandIndex);
        // The guard moves at most once per run; its local offset accumulates the drag rather than
        // being replaced.
        if (movedPresentations.contains(guardPs)) {
            return;
        }
        movedPresentations.add(guardPs);
        Vec2d currentMovement = guardPs.getLocalMovement();
        currentMovement.x += movement.x;
        currentMovement.y += movement.y;
        guardPs.setLocalMovement(currentMovement);
    }

    private void adjustOperandOffsets(ICombinedFragmentPresentation combiPs,
                                      boolean overwrite) {
        // The margin keeps a boundary clear of the label and of other boundaries; with a label
        // height of 20 it is 54.
        double selectedOffset = combiPs.getOperandOffset(selectedOperandIndex);
        boolean isBlockedByAdjacent = false;
        double margin = combiPs.getLabelHeight() + 34;
        if (selectedOperandIndex > 0 &&
            selectedOperandIndex <= combiPs.getOperandOffsets().size()) {
            isBlockedByAdjacent = isAdjacentOperandHit(combiPs);
        }
        // Forced overwrite, which makes the fragment grow, is needed when the dragged boundary
        // would come within the margin of the fragment's top or bottom, or would cross a child of
        // the adjacent operand.
        if (!overwrite &&
            (dragStart.y + selectedOffset < margin ||
             dragStart.y + selectedOffset > combiPs.getHeight() - margin ||
             isBlockedByAdjacent)) {
            overwrite = true;
        }
        // Offsets are numbered from 1 up to the number of stored offsets.
        for (int i = 1; i <= combiPs.getOperandOffsets().size(); i++) {
            double otherOffset = combiPs.getOperandOffset(i);
            // Upward: a boundary above the selected one sets overwrite, and with overwrite set the
            // boundaries below it gain |movement.y|. This keeps them in place while resizeFragment
            // moves the fragment's top up by the same amount.
            if (dragStart.y < 0) {
                if (selectedOffset + dragStart.y < otherOffset + margin ||
                    overwrite) {
                    if (i < selectedOperandIndex) {
                        overwrite = true;
                    } else if (i > selectedOperandIndex) {
                        if (overwrite) {
                            otherOffset -= movement.y;
                            combiPs.setOperandOffset(i, otherOffset);
                        }
                    }
                }
            } else if (dragStart.y > 0) {
                if (selectedOffset + dragStart.y > otherOffset - margin ||
                    overwrite) {
                    if (i > selectedOperandIndex) {
                        otherOffset += movement.y;
                        combiPs.setOperandOffset(i, otherOffset);
                        overwrite = true;
                    }
                }
            }
        }
        // The selected boundary itself moves by the drag when no overwrite and no block happened,
        // or on any downward drag with a valid index. For example, with a height of 200, a margin
        // of 54 and an offset of 100, a +60 drag reaches 160 > 146, so the fragment grows and the
        // boundary ends at 160.
        if ( (!overwrite && !isBlockedByAdjacent) ||
            ( (dragStart.y > 0) &&
             (selectedOperandIndex <= combiPs.getOperandOffsets().size()))) {
            selectedOffset += dragStart.y;
            combiPs.setOperandOffset(selectedOperandIndex, selectedOffset);
        }
        moveChildren(combiPs, overwrite);
    }

    private void moveChildren(ICombinedFragmentPresentation combiPs,
                              boolean overwrite) {
        // Messages and fragments lying behind the boundary move only when the fragment is resized;
        // otherwise the boundary moves alone.
        List movingMessages = new ArrayList(collectMessagesBehind(combiPs));

        movingMessages.addAll(collectFragmentsBehind(combiPs));
        if (overwrite) {
            resizeFragment(combiPs);
            if (!movingMessages.isEmpty()) {
                moveMessagesWith(movingMessages, combiPs);
            }
        }
    }

    private List collectFragmentsBehind(ICombinedFragmentPresentation combiPs) {
        List fragmentList = new ArrayList(0);
        UCombinedFragment fragment = (UCombinedFragment) combiPs.getModel();
        // Upward: fragments in the operands before the selected boundary plus those above the
        // fragment. Downward: fragments in the selected operand onwards plus those below.
        if (dragStart.y < 0) {
            for (int i = 0; i < selectedOperandIndex; i++) {
                List conbis = combiPs.getFragmentsInOperand(
                        (UInteractionOperand)
                        fragment.getOperands().get(i));
                fragmentList.addAll(conbis);
            }
            fragmentList.addAll(combiPs.getAboveFragments());
        } else {
            for (int i = selectedOperandIndex; i < fragment.getOperands().size();
                       i++) {
                List conbis = combiPs.getFragmentsInOperand(
                        (UInteractionOperand)
                        fragment.getOperands().get(i));
                fragmentList.addAll(conbis);
            }
            fragmentList.addAll(combiPs.getBelowFragments());
        }
        return fragmentList;
    }

    private List collectMessagesBehind(ICombinedFragmentPresentation combiPs) {
        List movingMessages = new ArrayList(0);
        Pnt2d location = combiPs.getLocation();
        double selectedOffset = combiPs.getOperandOffset(selectedOperandIndex);
        // Upward: messages between the fragment's top and the boundary, plus all messages above
        // the fragment.
        if (dragStart.y < 0) {
            List fragListAbove = combiPs.getMessagesInArea(location.y,
                    location.y + selectedOffset);
            movingMessages.addAll(fragListAbove);
            movingMessages.addAll(combiPs.getAllAboveMessages());
        } else {
            // Downward: an offset of 0.0 means the bottom edge. The boundary has already advanced
            // by the drag, so subtracting dragStart.y starts the area at its earlier position and
            // runs it to the fragment's bottom.
            if (selectedOffset == 0.0) {
                selectedOffset = combiPs.getHeight();
            }
            List fragListBelow = combiPs.getMessagesInArea(location.y +
                                           selectedOffset - dragStart.y,
                                           location.y + combiPs.getHeight());
            movingMessages.addAll(fragListBelow);
            movingMessages.addAll(combiPs.getAllBelowMessages());
        }
        return movingMessages;
    }

    /**
     * get all classifier roles on the current diagram.
     * @return List
     */
    private List getDiagramClassifierRoles() {
        // The cast assumes that the active editor shows a sequence diagram.
        return ( (SimpleSequenceDiagram) SimpleUmlUtil.getSimpleUml( (
                USequenceDiagram) AppContext.sessionManager.
                getActiveDiagramEditor().getDiagram2())).getAllClassifierRolesOnDiagram();
    }

    private boolean isAdjacentOperandHit(ICombinedFragmentPresentation
                                         combiPs) {
        boolean isIn = false;
        // A downward drag checks children of the operand below the boundary; any other drag checks
        // the operand above it.
        if (movement.y > 0) { //operand of selected index
            isIn = hasChildInOperand(combiPs, selectedOperandIndex);
        } else { //operand above selected index
            isIn = hasChildInOperand(combiPs, selectedOperandIndex - 1);
        }
        return isIn;
    }

    private boolean hasChildInOperand(ICombinedFragmentPresentation combiPs,
                                      int operandIndex) {
        boolean hasChild = false;
        // The new boundary is the fragment's top plus the selected offset plus the drag, whichever
        // operand is examined.
        double offset = combiPs.getOperandOffset(selectedOperandIndex);

        Pnt2d combiLoc = combiPs.getLocation();
        List combiChildren = combiPs.getAllChildrenInOperand(
                (UInteractionOperand) ( (UCombinedFragment) combiPs.getModel()).
                getOperands().get(operandIndex));

        for (int j = 0; j < combiChildren.size(); j++) {
            //if msg, startY, if Frag, top,bottom  y
            Pnt2d[] points = {new Pnt2d(0, 0), new Pnt2d(0, 0)};
            if (combiChildren.get(j) instanceof IMessagePresentation) {
                points = ( (IMessagePresentation) combiChildren.get(j)).
                         getPointsForJudge();
            } else if (combiChildren.get(j) instanceof ILabelPresentation) {
                ILabelPresentation labelPs = (ILabelPresentation)
                        combiChildren.get(j);
                points[0].y = labelPs.getLocation().y;
                points[1].y = labelPs.getLocation().y + labelPs.getHeight();
            }

            if (operandIndex == selectedOperandIndex) {
                // The boundary is blocked when it would reach or pass a child's top in the operand
                // below, or rise to or above a child's bottom in the operand above. With the
                // fragment at 100, an offset of 80 and a +30 drag, a child whose top is at 205
                // blocks it, since 210 ≥ 205.
                if (combiLoc.y + offset + dragStart.y >= points[0].getY()) {
                    hasChild = true;
                    break;
                }
            } else if (operandIndex == selectedOperandIndex - 1) {
                if (combiLoc.y + offset + dragStart.y <= points[1].getY()) {
                    hasChild = true;
                    break;
                }
            }
        }
        return hasChild;
    }

    private void resizeFragment(ICombinedFragmentPresentation ps) {
        // Downward drags extend the bottom; upward drags move the top up and grow by the same
        // amount, so the bottom stays put. For example, y 100 and height 200 with −30 become y 70
        // and height 230. A zero vertical drag changes nothing.
        if (movement.y > 0) {
            ps.setHeight(ps.getHeight() + movement.y);
        } else if (movement.y < 0) {
            Pnt2d newLoc = new Pnt2d();
            newLoc.x = ps.getLocation().x;
            newLoc.y = ps.getLocation().y + (movement.y);
            ps.setLocation(newLoc);
            ps.setHeight(ps.getHeight() - movement.y);
        }
    }

    private void setTopicPositionRecursive(IMMTopicPresentation topicPs,
                                           String position) {
        // Each topic is marked modified before its position changes, then the subtree is updated
        // depth-first.
        EntityStore.markActiveModified(topicPs);
        topicPs.setPosition(position);
        List topics = topicPs.getChildren();
        for (int i = 0; i < topics.size(); i++) {
            setTopicPositionRecursive( (IMMTopicPresentation) topics.get(i),
                                      position);
        }
    }

    /**
     * update Activator message of Activation which movement changes messages'
     * order.
     */
    public void updateActivatorMessage(EntityStore store) {
        // Only the first target is checked; if it is not an activation, the method goes straight
        // to the index reassignment.
        if (targets[0] instanceof IActivationPresentation) {
            UMessage model = ( (IActivationPresentation) targets[0]).getActivator();
            if (model != null) {
                IMessagePresentation ps = (IMessagePresentation) model.
                                          getPresentations().get(0);
                // A branch message keeps its first point level with its target end, raised by the
                // default self-message height when it is a self message.
                if (ps.isBranchMessage()) {
                    Pnt2d[] points = ps.getPoints();
                    if (points != null && points.length > 0) {
                        if (ps.isSelfMsgPresentation()) {
                            points[0].y = ps.getTargetEndPnt().y -
                                          MessagePresentation.getSelfMessageDefaultHeight();
                        } else {
                            points[0].y = ps.getTargetEndPnt().y;
                        }
                    }
                } else {
                    // Otherwise the message's predecessor and successor are recomputed from the
                    // nearest outgoing messages of its source activation above and below its first
                    // point; either may be null.
                    IActivationPresentation activatorAct = (IActivationPresentation)
                                                           ps.
                                                           getSourcePresentation();
                    double messageY = ps.getAllPoints()[0].y;
                    IMessagePresentation predeMsg = activatorAct.getTopOutMessage(messageY);
                    IMessagePresentation succMsg = activatorAct.getBottomOutMessage(
                            messageY);
                    SimpleMessage simpleMsg = new SimpleMessage(store, model);
                    UMessage predecess = null;
                    UMessage successor = null;
                    if (predeMsg != null) {
                        predecess = (UMessage) predeMsg.getModel();
                    }
                    if (succMsg != null) {
                        successor = (UMessage) succMsg.getModel();
                    }
                    simpleMsg.resetPredecessorAndSuccessor(predecess, successor);
                }
            }
        }
        // Message indexes are reassigned for the whole diagram on every call, whether or not the
        // activator changed.
        SequenceMessages.assignMessageIndexes( (USequenceDiagram)
                                              getCurrentDiagram());
    }

    private List collectMovedPresentations(IUPresentation[] targets) {
        //add related relations and presentations as moved targets
        List moved = new ArrayList();
        // The targets come first, so a relation can be accepted as soon as both of its ends are
        // among the targets.
        moved.addAll(Arrays.asList(targets));
        for (int i = 0; i < targets.length; i++) {
            IUPresentation target = targets[i];
            if (target instanceof IRectPresentation) {
                IRectPresentation rectPs = (IRectPresentation) target;
                Iterator it = rectPs.getClients().iterator();
                while (it.hasNext()) {
                    IUPresentation client = (IUPresentation) it.next();
                    // Non-message relations are added only when both ends move and the relation is
                    // not yet listed.
                    if (client instanceof IBinaryRelationPresentation &&
                        !(client instanceof IMessagePresentation)) {
                        IBinaryRelationPresentation ps = (
                                IBinaryRelationPresentation)
                                client;
                        if (!moved.contains(ps) &&
                            moved.contains(ps.getSourcePresentation()) &&
                            moved.contains(ps.getTargetPresentation())) {
                            moved.add(client);
                        }
                    } else if (client instanceof IActivationPresentation) {
                        // Activations follow a rectangle only on a horizontal drag, and never
                        // follow an interaction use.
                        if (movement.x != 0.0 &&
                            !(target instanceof IInteractionUsePresentation)) {
                            //Activation can move liewise
                            moved.add(client);
                        }
                    } else if (client instanceof ITerminationPresentation) {
                        // Terminations always follow their rectangle.
                        moved.add(client);
                    }
                }
            }
        }
        return moved;
    }

    private List toPresentations(List rolesOrFragments) {
        List presentations = new ArrayList(0);
        for (int i = 0; i < rolesOrFragments.size(); i++) {
            UModelElement role = (UModelElement) rolesOrFragments.get(i);
            // Uses the first presentation of each element; elements without presentations are not
            // handled here.
            presentations.add((IUPresentation) role.getPresentations().get(0));
        }
        return presentations;
    }

    /**
     * get current diagram.
     * @return UDiagram
     */
    public UDiagram getCurrentDiagram() {
        DiagramEditorView editor = AppContext.sessionManager.
                                getActiveDiagramEditor();
        // Returns null when no diagram editor is active.
        if (editor != null) {
            return editor.getDiagram2();
        }
        return null;
    }

    public void setSelectedOperandIndex(int index) {
        selectedOperandIndex = index;
    }

    /**
     * Expects one of MODE_NONE, MODE_PARTIAL or MODE_FULL.
     */
    public void setMoveMode(int mode) {
        moveMode = mode;
    }

    /**
     * True makes combined fragment moves leave outside messages behind.
     */
    public void setMoveLocked(boolean direction) {
        moveLocked = direction;
    }

    /**
     * Replaces the list, so a later change to the caller's list is seen by updateCoveredRoles.
     */
    public void setCoveredRolePresentations(List presentations) {
        coveredRolePresentations = presentations;
    }

    public void setEnclosingFragment(ICombinedFragmentPresentation fragPs) {
        enclosingFragment = fragPs;
    }

    /**
     * set y coordinate used, when positive, instead of a fragment's own y
     * to find the operand that contains it.
     * @param y double
     */
    public void setPinnedY(double y){
        pinnedY = y;
    }
    
}
