/*
 * Resizes a single diagram presentation inside one store transaction, and re-fits whatever depends
 * on its new shape. Callers fill the public fields or setters (target, size, location, line
 * points, movement vector, enclosed elements), then call execute. If no target was given, execute
 * uses the sole selected presentation in the active editor. It then branches on the presentation's
 * kind to apply size and location, and follows up with ports, lifelines, gates, mind-map layout or
 * sequence message indexes. For combined fragments, encloseInCombinedFragment,
 * refreshCombinedFragment and findOperandFor rebuild the fragment's membership from the supplied
 * element list.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCombinedFragment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.SequenceMessages;
import unnamed.SwimlaneElement;
import unnamed.SwimlaneUtils;
import unnamed.MindMapUtil;

public class ResizeCommand extends BaseCommand {
    
    /**
     * Target for a box-shaped resize; execute fills it from the selection when neither this nor
     * linePresentation was set.
     */
    public IRectPresentation rectPresentation = null;
    public ILinePresentation linePresentation = null;
    /**
     * A zero width or height, with no line target, makes execute return before a transaction is
     * opened.
     */
    public double width = 0;
    public double height = 0;
    public Pnt2d location = null;
    /**
     * Bend points of a line target; execute passes points[startIndex] and points[endIndex] to
     * reSize, so both indices must be valid for this array.
     */
    public Pnt2d[] points = null;
    public int startIndex = 0;
    public int endIndex = 0;
    /**
     * Drag offset of the resize, set through setMovement. It is read without a null check when the
     * target is a combined fragment, a transition label, an interaction use or a frame, so it must
     * be set before execute for those kinds.
     */
    private Vec2d __movement;
    /**
     * Presentations that an interaction use should cover or a combined fragment should contain. It
     * starts empty, so a fragment refresh with no setElements call leaves the fragment with no
     * children.
     */
    private List elements = new ArrayList(0);

    /**
     * Only rect and line presentations are accepted; any other type is ignored. An earlier
     * assignment of the other kind is not cleared, so both targets can end up set.
     */
    public void setPresentation(IUPresentation up) {
        if(up instanceof IRectPresentation) {
            rectPresentation = (IRectPresentation)up;
        } else if(up instanceof ILinePresentation) {
            linePresentation = (ILinePresentation)up;
        }
    }

    public void setNewSize(double newWidth, double newHeight) {
        width = newWidth;
        height = newHeight;
    }

    public void setPoints(Pnt2d[] newPoints, int startI, int endI) {
        points = newPoints;
        startIndex = startI;
        endIndex = endI;
    }

    public void setNewLocation(Pnt2d newLocation) {
        location = newLocation;
    }

    /**
     *  実行メソッド。
     */
    public void execute() {
        // The store is registered with SimpleUmlUtil before the null check, so a null store is
        // registered too before returning.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(doc);
        if(doc == null) {
            return;
        }
        // Lets the outer handler roll back only when startTransaction has actually run.
        boolean transactionStarted = false;
        try {
            //  サイズ変更処理
            try {
                // Selection fallback: it applies only when exactly one presentation is selected
                // and it is a rect or a line; otherwise execute returns without changes.
                if(rectPresentation == null && linePresentation == null) {
                    DiagramEditorView diagramEditor = AppContext.sessionManager.getActiveDiagramEditor();
                    // With no active editor both targets stay null, and the guard below then
                    // returns.
                    if (diagramEditor != null) {
                        UPresentation[] presentations = diagramEditor.getPresentations();
                        if(presentations == null
                        || presentations.length != 1
                        || (!(presentations[0] instanceof IRectPresentation)
                        && !(presentations[0] instanceof ILinePresentation))) {
                            return;
                        } else if(presentations[0] instanceof IRectPresentation) {
                            rectPresentation = (IRectPresentation)presentations[0];
                        } else if(presentations[0] instanceof ILinePresentation) {
                            linePresentation = (ILinePresentation)presentations[0];
                        }
                    }
                }
                // Work is needed if a rect target has a non-zero size, or a line target has
                // points. For example, a rect with width 0 and no line target returns here.
                if((rectPresentation == null || width == 0 || height == 0)
                && (linePresentation == null || points.length == 0)) {
                    return;
                }
                doc.startTransaction();
                transactionStarted = true;
                // The bounds are captured before any change, so adjustPorts later receives both
                // the old and the new rectangle.
                Rectangle2d boundsRect = null;
                if (rectPresentation != null) {
                    boundsRect = rectPresentation.getBoundsRect();
                }
                // On activity diagrams a state vertex is checked against the vertical and the
                // horizontal swimlane that contain its model. The flag passed to setSize depends
                // on whether the new extent passes the lane's maximum corner.
                if (rectPresentation instanceof IStateVertexPresentation) {
                    IStateVertexPresentation vertex = (IStateVertexPresentation)rectPresentation;
                    UDiagram diagram = currentDiagram();
                    if(diagram instanceof UActivityDiagram) {
                        UActivityDiagram activityDiagram = (UActivityDiagram)diagram;
                        UPartition firstPartition = SwimlaneUtils.verticalPartitionContaining(
                                activityDiagram, rectPresentation.getModel());
                        UPartition lastPartition = SwimlaneUtils.horizontalPartitionContaining(
                                activityDiagram, rectPresentation.getModel());
                        // Example: location (100, 50) with width 80 gives a right edge of 180. If
                        // swimlaneMaxX is 150, the extent overflows, so setSize receives true,
                        // unless the element reports itself as swimlane independent.
                        if(firstPartition != null) {
                            ISwimlanePresentation swimlanePresentation = (ISwimlanePresentation)
                                    firstPartition.getPresentations().get(0);
                            double swimlaneMaxX = swimlanePresentation.getMaxX();
                            double swimlaneMaxY = swimlanePresentation.getMaxY();
                            if(location.x + width > swimlaneMaxX
                            || location.y + height > swimlaneMaxY) {
                                if(rectPresentation instanceof SwimlaneElement &&
                                        ((SwimlaneElement) rectPresentation).isSwimlaneIndependent()) {
                                    vertex.setSize(width, height, false);
                                } else {
                                    // Only this vertical-lane overflow branch moves the vertex
                                    // before sizing; the horizontal-lane branch below does not.
                                    rectPresentation.setLocation(location);
                                    vertex.setSize(width, height, true);
                                }
                            } else {
                                vertex.setSize(width, height, false);
                            }
                        }
                        // When both lanes exist, the vertex is sized twice, and the horizontal
                        // lane's decision is the one applied last.
                        if(lastPartition != null) {
                            ISwimlanePresentation swimlanePresentation = (ISwimlanePresentation)
                                    lastPartition.getPresentations().get(0);
                            double swimlaneMaxX = swimlanePresentation.getMaxX();
                            double swimlaneMaxY = swimlanePresentation.getMaxY();
                            if(location.x + width > swimlaneMaxX
                            || location.y + height > swimlaneMaxY) {
                                if(rectPresentation instanceof SwimlaneElement &&
                                        ((SwimlaneElement) rectPresentation).isSwimlaneIndependent()) {
                                    vertex.setSize(width, height, false);
                                } else {
                                    vertex.setSize(width, height, true);
                                }
                            } else {
                                vertex.setSize(width, height, false);
                            }
                        }
                        if(firstPartition == null && lastPartition == null) {
                            vertex.setSize(width, height, false);
                        }
                    } else {
                        vertex.setSize(width, height, false);
                    }
                } else if(rectPresentation != null) {
                    // A mind-map topic never shrinks below the minimum that MindMapUtil reports.
                    // For example, a minimum width of 60 with a requested 40 sets 60. Auto-resize
                    // is turned off so the chosen size stays.
                    if(rectPresentation instanceof IMMTopicPresentation) {
                        IMMTopicPresentation topic = (IMMTopicPresentation)rectPresentation;
                        double min = MindMapUtil.getTopicWidth(topic);
                        rectPresentation.setWidth(Math.max(min, width));
                        min = MindMapUtil.getTopicHeight(topic);
                        rectPresentation.setHeight(Math.max(min, height));
                        ((ILabelPresentation) rectPresentation).setAutoResize(false);
                    } else if(rectPresentation instanceof IImagePresentation
                    && ((IImagePresentation) rectPresentation).getCompositeParent() instanceof IMMTopicPresentation) {
                        // An image inside a topic is detached, resized and then attached again, so
                        // the topic takes the image's new size into account.
                        IMMTopicPresentation topic = (IMMTopicPresentation)
                                ((IImagePresentation) rectPresentation).getCompositeParent();
                        topic.removeImagePresentation();
                        rectPresentation.setSize(width, height);
                        topic.setImagePresentation((IImagePresentation) rectPresentation);
                    } else if(rectPresentation instanceof IInteractionUsePresentation) {
                        // For an interaction use only the covered lifelines change here; its size
                        // is set later in the label follow-up branch.
                        SimpleInteractionUse simpleUml = (SimpleInteractionUse) SimpleUmlUtil.getSimpleUml(
                                ((IInteractionUsePresentation) rectPresentation).getInteractionUse());
                        simpleUml.setNewCovered(elements);
                    } else if(rectPresentation instanceof ICombinedFragmentPresentation) {
                        ICombinedFragmentPresentation combinedFragment = 
                                (ICombinedFragmentPresentation) rectPresentation;
                        // The operand offsets shift when the top edge moves, that is when height
                        // grows while moving up or shrinks while moving down. Example: movement.y
                        // = -10 and height 100 to 110 turn offset 40 into 50, so operand dividers
                        // keep their place on screen. Offsets are addressed from index 1.
                        if(__movement.y < 0 && combinedFragment.getHeight() < height
                        || __movement.y > 0 && combinedFragment.getHeight() > height) {
                            for(int i = 0; i < combinedFragment.getOperandOffsets().size(); i++) {
                                double offset = combinedFragment.getOperandOffset(i + 1);
                                combinedFragment.setOperandOffset(i + 1, offset - __movement.y);
                            }
                        }
                        combinedFragment.setSize(width, height);
                    } else if(rectPresentation instanceof IStateInvariantPresentation) {
                        rectPresentation.setSize(width, height);
                        ((IStateInvariantPresentation) rectPresentation).resize();
                    } else if(rectPresentation instanceof ILabelPresentation
                    && ((ILabelPresentation) rectPresentation).getCompositeParent() instanceof ITransitionPresentation) {
                        // A transition label keeps its location: it is shifted through its local
                        // movement by half the drag instead. For example, a movement of (10, 4)
                        // adds (5, 2). The parent path then refreshes its name presentation.
                        ILabelPresentation label = (ILabelPresentation) rectPresentation;
                        label.setAutoResize(false);
                        Vec2d vec = label.getLocalMovement();
                        vec = new Vec2d(vec.x + __movement.x / 2, vec.y + __movement.y / 2);
                        label.setLocalMovement(vec);
                        rectPresentation.setSize(width, height);
                        ((IPathPresentation) label.getCompositeParent()).updateNamePresentation();
                    } else if(rectPresentation instanceof ILabelPresentation
                    && ((ILabelPresentation) rectPresentation).getCompositeParent() instanceof IMMLinkPresentation) {
                        ILabelPresentation label = (ILabelPresentation) rectPresentation;
                        label.setAutoResize(false);
                        rectPresentation.setSize(width, height);
                        ((IMMLinkPresentation) label.getCompositeParent()).updateNamePresentation();
                    } else {
                        rectPresentation.setSize(width, height);
                    }
                }
                // Location is applied after sizing. A root mind-map topic is never moved, and
                // transition labels were already placed through local movement.
                if(location != null) {
                    if(rectPresentation instanceof IMMTopicPresentation) {
                        if(!((IMMTopicPresentation) rectPresentation).isRoot()) {
                            rectPresentation.setLocation(location);
                        }
                    } else if(rectPresentation instanceof ILabelPresentation
                    && ((ILabelPresentation) rectPresentation).getCompositeParent() instanceof ITransitionPresentation) {
                        // labels on transitions keep their location
                    } else if(rectPresentation instanceof ILabelPresentation
                    && ((ILabelPresentation) rectPresentation).getCompositeParent() instanceof IMMLinkPresentation) {
                        rectPresentation.setLocation(location);
                    } else {
                        rectPresentation.setLocation(location);
                    }
                }
                // After sizing, a topic triggers a layout of the whole mind map. Labels get
                // auto-resize off. Combined fragments are re-enclosed in their parent and then
                // repopulated from elements, and interaction uses and frames move their gates
                // horizontally by movement.x.
                if(rectPresentation instanceof IMMTopicPresentation) {
                    ((UMindMapDiagram) AppContext.sessionManager.getActiveDiagramEditor().getDiagram2()).startLayout();
                } else if(rectPresentation instanceof ILabelPresentation) {
                    ((ILabelPresentation) rectPresentation).setAutoResize(false);
                    // Enclosing must run before the refresh, because the refresh clears and
                    // rebuilds the fragment's children using the current operands.
                    if(rectPresentation instanceof ICombinedFragmentPresentation) {
                        encloseInCombinedFragment((ICombinedFragmentPresentation) rectPresentation);
                        // refresh elements in combined fragment
                        refreshCombinedFragment((ICombinedFragmentPresentation)rectPresentation);
                    } else if(rectPresentation instanceof IInteractionUsePresentation) {
                        encloseInCombinedFragment((IInteractionUsePresentation) rectPresentation);
                        rectPresentation.setSize(width, height);
                        ((IInteractionUsePresentation) rectPresentation).updateGatesHorizontally(__movement.x);
                    } else if(rectPresentation instanceof IFramePresentation) {
                        ((FramePresentation) rectPresentation).updateGatesHorizontally(__movement.x);
                    }
                }
                // Post-resize adjustments for each kind. Only the first matching branch runs, so
                // the order decides the handling for a type that implements several of these
                // interfaces.
                if(rectPresentation instanceof IActivationPresentation) {
                    ((IActivationPresentation) rectPresentation).resize();
                } else if(rectPresentation instanceof ITerminationPresentation) {
                    ((ITerminationPresentation) rectPresentation).adjustLifeline();
                } else if(rectPresentation instanceof IClassifierPresentation) {
                    ((IClassifierPresentation) rectPresentation).adjustPorts(boundsRect,
                            rectPresentation.getBoundsRect());
                } else if(rectPresentation instanceof IPartPresentation) {
                    ((IPartPresentation) rectPresentation).adjustPorts(boundsRect,
                            rectPresentation.getBoundsRect());
                    ((ILabelPresentation) rectPresentation).resize();
                } else if(rectPresentation instanceof IActionStatePresentation
                        || rectPresentation instanceof ISubactivityStatePresentation
                        || rectPresentation instanceof INotePresentation
                        || rectPresentation instanceof IUseCasePresentation
                        || rectPresentation instanceof IObjectClassPresentation
                        || (rectPresentation instanceof ITextPresentation && !(rectPresentation instanceof IMMTopicPresentation))
                        || rectPresentation instanceof IObjectPresentation
                        || rectPresentation instanceof IObjectFlowStatePresentation) {
                    ((ILabelPresentation) rectPresentation).resize();
                }
                // On sequence diagrams, message ordering can change when boxes grow or shrink, so
                // predecessor links and indexes are recomputed.
                if (currentDiagram() instanceof USequenceDiagram) {
                    updateSequenceLinks(doc);
                }
                // The line target is resized last, inside the same transaction as any rect change.
                if(linePresentation != null) {
                    linePresentation.reSize(points[startIndex], points[endIndex]);
                }
                doc.commitTransaction();
            } catch(BadTransactionException bte) {
                ErrorReporter.debugPrint("ResizeCommand#execute() : bad transaction");
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        } catch(Exception e) {
            MessageView.reportException(e);
            if(transactionStarted) {
                doc.rollbackTransaction();
            }
        }
    }

    /**
     * フレームやフラグメントをグループ化するための初期化処理です．
     */
    private void encloseInCombinedFragment(ILabelPresentation presentation) {
        // Finds the parent combined fragment and the enclosing operand of the given fragment's
        // model. Both are handed to SetEnclosingCombinedFragmentsCommand only when a parent
        // exists, so a top-level fragment gets just its model set.
        ICombinedFragmentPresentation fragment = null;
        UInteractionOperand operand = null;
        if(presentation instanceof IInteractionUsePresentation) {
            fragment = ((IInteractionUsePresentation) presentation).getParentCombinedFragment();
            operand = ((UInteractionUse)presentation.getModel()).getEnclosingOperand();
        } else if(presentation instanceof ICombinedFragmentPresentation) {
            fragment = ((ICombinedFragmentPresentation) presentation).getParentCombinedFragment();
            operand = ((UCombinedFragment)presentation.getModel()).getEnclosingOperand();
        }
        SetEnclosingCombinedFragmentsCommand command =
        	new SetEnclosingCombinedFragmentsCommand();
        command.setFragment((UInteractionFragment)presentation.getModel());
        if(fragment != null) {
        	command.setOperand(operand);
        	command.setCombinedFragmentPresentation(fragment);
        }
        executeCommand(command);
    }
    
    private void refreshCombinedFragment(ICombinedFragmentPresentation frg) {
        // Rebuilds the fragment from scratch: it clears operand children, covered lifelines and
        // sub-elements, then re-adds each entry of elements. Messages and interaction fragments go
        // into the operand chosen by position; classifier roles become covered lifelines; other
        // kinds are dropped.
        SimpleCombinedFragment simple =
            (SimpleCombinedFragment)SimpleUmlUtil.getSimpleUml(
            (UCombinedFragment)frg.getModel());
        simple.removeAllChildElementsInOperands();
        simple.removeAllCovered();
        frg.removeAllSubElements();
        for(int i = 0; i < elements.size(); i++) {
            IUPresentation currPres = (IUPresentation)elements.get(i);
            // The operand is looked up for every element, classifier roles included, though only
            // messages and fragments use it.
            UInteractionOperand operand = findOperandFor(frg, currPres);
            if(currPres instanceof IMessagePresentation) {
                UMessage message = (UMessage)currPres.getModel();
                SimpleInteractionOperand simpleOperand =
                    (SimpleInteractionOperand)SimpleUmlUtil.getSimpleUml(operand);
                simpleOperand.addMessage(message);
                frg.addSubElement((IMessagePresentation)currPres);
            } else if(currPres.getModel() instanceof UInteractionFragment) {
                UInteractionFragment fragment =
                    (UInteractionFragment)currPres.getModel();
                SimpleInteractionOperand simpleOperand =
                    (SimpleInteractionOperand)SimpleUmlUtil.getSimpleUml(operand);
                simpleOperand.addFragment(fragment);
                frg.addSubElement((ILabelPresentation)currPres);
            } else if (currPres instanceof IClassifierRolePresentation) {
                simple.addCovered(
                        (UClassifierRole) currPres.getModel()); 
            }
        }
    }
    
    /**
     * Picks the operand by vertical position. A message is placed by the first point of its judge
     * points, and a fragment by its top-left location.
     */
    private UInteractionOperand findOperandFor(ICombinedFragmentPresentation frg,
                                      IUPresentation presentation) {
        Pnt2d fragmentLocation = frg.getLocation();
        double relativeY = 0;
        int operandIndex = 0;
        if(presentation instanceof IMessagePresentation) {
            IMessagePresentation message = (IMessagePresentation) presentation;
            relativeY = message.getPointsForJudge()[0].y;
        } else if (presentation.getModel() instanceof UInteractionFragment) {
            ILabelPresentation fragmentToRefresh = (ILabelPresentation) presentation;
            Pnt2d location = fragmentToRefresh.getLocation();
            relativeY = location.y;
        }
        // Operand i+1 matches when y lies strictly between the fragment top plus offset(i+1) and
        // the top plus offset(i+2); an end offset of 0 counts as open-ended. Example: fragment top
        // 100, offsets 30 and 80, message at 150: 150 > 130 and 150 < 180, so operand 1. With no
        // match, operand 0 is returned.
        for(int i = 0; i < frg.getOperandOffsets().size(); i++) {
            double operandStart = frg.getOperandOffset(i + 1);
            double operandEnd = frg.getOperandOffset(i + 2);
            if(relativeY > fragmentLocation.y + operandStart
                    && (operandEnd == 0 || relativeY < fragmentLocation.y + operandEnd)) {
                operandIndex = i + 1;
                break;
            }
        }
        return (UInteractionOperand) ((UCombinedFragment)frg.getModel()).getOperands().get(operandIndex);
    }
    
    /**
     * 現在のダイアグラムを返します。<br>
     * Diagramが取得できない場合は、nullを返します。
     * @return 現在のダイアグラム
     */
    private UDiagram currentDiagram() {
        UDiagram newDiagram = null;
        DiagramEditorView diagramEditor3 = AppContext.sessionManager.getActiveDiagramEditor();
        if (diagramEditor3 != null) {
            newDiagram = diagramEditor3.getDiagram2();
        }
        return newDiagram;
    }
    
    /**
     * Resizing an activation can move its activating message relative to the source activation's
     * outgoing messages, so the message's predecessor and successor are reset from the nearest
     * outgoing messages above and below it. Branch messages are skipped. Index reassignment then
     * runs for every resize on a sequence diagram.
     */
    private void updateSequenceLinks(EntityStore store) {
        if(rectPresentation instanceof IActivationPresentation) {
            UMessage activator = ((IActivationPresentation) rectPresentation).getActivator();
            if (activator != null) {
                IMessagePresentation activatorPresentation =
                        (IMessagePresentation) activator.getPresentations().get(0);
                if (!activatorPresentation.isBranchMessage()) {
                    IActivationPresentation activation =
                            (IActivationPresentation) activatorPresentation.getSourcePresentation();
                    double y = activatorPresentation.getAllPoints()[0].y;
                    IMessagePresentation topMessagePresentation = activation.getTopOutMessage(y);
                    IMessagePresentation bottomMessagePresentation = activation
                            .getBottomOutMessage(y);
                    SimpleMessage simpleMessage = new SimpleMessage(store, activator);
                    simpleMessage.resetPredecessorAndSuccessor(
                            topMessagePresentation != null
                                    ? topMessagePresentation.getMessage() : null,
                            bottomMessagePresentation != null
                                    ? bottomMessagePresentation.getMessage() : null);
                }
            }
        }
        // The cast holds because execute calls this only after checking that the current diagram
        // is a USequenceDiagram.
        SequenceMessages.assignMessageIndexes((USequenceDiagram) currentDiagram());
    }

    /**
     * @param vec The __movement to set.
     */
    public void setMovement(Vec2d vec) {
        this.__movement = vec;
    }
    
    /**
     * @param list The elements to set.
     */
    public void setElements(List list) {
        // The list is stored as given, so the caller's later edits show up when execute runs.
        elements = list;
    }
}
