package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for joint table transitions between sockets and action ports, covering their
 * notes and their joint dependencies. Every method works on the document of the current project.
 */
public class ActionUtil {
    
    /**
     * Create the note linked to target transition from selected action state. <br>
     * 
     * @param newTransition newly created target transition
     * @param newPresentation NEWLY CREATED selected action state
     */
    public static void addNoteForTransition(UTransition newTransition,
            IActionStatePresentation newPresentation) {
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

        SimpleComment cmt = new SimpleComment(doc);

        UComment comment = cmt.createComment(null);

        // The comment annotates both the transition and the parent of the state's activity
        // diagram.
        cmt.addAnnotatedElement(newTransition);
        cmt.addAnnotatedElement(new SimpleActivityDiagram(doc, newPresentation.getDiagram()).getParent());
        cmt.setTaggedValue("jude.atlie.joint_table", "true");

        // A failure here is only printed. The comment then stays in the model without a note on
        // the diagram.
        try {
            createNoteAnchor(newTransition, comment, newPresentation);
        } catch (IllegalModelTypeException ex) {
            ex.printStackTrace();
        }
    }
    
    private static void createNoteAnchor(UTransition transition, UComment comment,
            IActionStatePresentation presentation) throws IllegalModelTypeException {
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

        // place the note near the action state
        Pnt2d currentLoc = presentation.getLocation();
        INotePresentation notePresentation = new NotePresentation();
        // The offset is taken from the state's location. For example, a state at (100, 50) puts
        // the note at (120, 80).
        notePresentation.setLocation(new Pnt2d(currentLoc.getX() + 20, currentLoc.getY() + 30));

        // Entities are added to the document before they are placed on the diagram.
        doc.addEntity(notePresentation);

        // create note anchor between transition and note
        INoteAnchorPresentation anchorP = new NoteAnchorPresentation();
        // The transition needs at least one presentation. Its first presentation is the anchor
        // target.
        anchorP.setTargetPresentation(
                (IUPresentation) transition.getPresentations().get(0));
        anchorP.setNotePresentation(notePresentation);
        doc.addEntity(anchorP);

        //display note
        SimpleDiagram sdDiagram = new SimpleDiagram(doc, presentation.getDiagram());

        sdDiagram.addPresentation(notePresentation, comment);
        sdDiagram.addPresentation(anchorP, null);
        notePresentation.setWidth(notePresentation.getDefaultWidth());
        notePresentation.setHeight(notePresentation.getDefaultWidth());
    }
    
    /**
     * Create joint dependency from filtered client dependencies of selected action state
     * and connect it to newly created/modified transition.
     * @param transition   target transition
     * @param st           selected action state
     * @param searchGraphs whether to link the dependencies to the joint transitions of the states in the same graph as well
     */
    public static void linkDependencies(UTransition transition, UActionState st, boolean searchGraphs) {

        List clDeps = null;
        UOperation operation = null;
        // For a port, the tagged operation is looked up only within the port's own activity graph.
        if (AtlieTags.isVertexPort(st)) { // if port
            List graphs = new ArrayList();
            graphs.add(PseudostateTransitions.getActivityGraph(st));
            operation = PseudostateTransitions.findOperationFromVertex(st, graphs);
        } else {
            operation = PseudostateTransitions.getTaggedOperation((UStateVertex) st);
        }

        // Without a tagged operation, nothing is linked.
        if (operation != null) {
            clDeps = PseudostateTransitions.getFilteredClientDependencies(operation);
            // Each call creates new dependencies without checking for existing ones, so repeated
            // calls add further links.
            for (int i = 0; i < clDeps.size(); i++) {
                createJointDependency(transition, (UDependency) clDeps.get(i));
            }

            if (searchGraphs) {
                // The same filtered dependencies are also linked to the joint transitions of the
                // other states in the graph. States without a joint transition are skipped.
                linkDependenciesToTransitions(PseudostateTransitions.getSameGraphStates(st), clDeps);
            }
        }
    }

    /**
     * Connect given dependencies to the joint transitions of given action states. This is usually used by linkDependencies.
     * @param states      list of action states
     * @param dependency  dependencies to be linked
     */
    private static void linkDependenciesToTransitions(List states, List dependency) {
        for (int i = 0; i < states.size(); i++) {
            UTransition jointTran = findJointTransition((UActionState) states.get(i));
            if (jointTran != null) {
                for (int j = 0; j < dependency.size();j++) {
                    createJointDependency(jointTran, (UDependency) dependency.get(j));
                }
            }
        }
    }

    /**
     * Find joint table transition from given action state.
     * @param  st selected action state
     * @return the joint transition, or null
     */
    public static UTransition findJointTransition(UActionState st) {
        UTransition joint = null;

        // A socket's joint is its first outgoing transition that ends at an action port. An action
        // port's joint is its first incoming transition that comes from a socket. Any other state
        // gives null.
        if (AtlieTags.isSocket(st)) {
            Iterator outIte = st.getOutgoings().iterator();
            while (outIte.hasNext()) {
                joint = (UTransition) outIte.next();
                if (AtlieTags.isActionPort(joint.getTarget())) {
                    return joint;
                }
            }

        } else if (AtlieTags.isActionPort(st)) {
            Iterator inIte = st.getIncomings().iterator();
            while (inIte.hasNext()) {
                joint = (UTransition) inIte.next();
                if (AtlieTags.isSocket(joint.getSource())) {
                    return joint;
                }
            }
        }
        return null;
    }

    /**
     * Create joint dependency from given transition and dependency.
     * @param jointTrn  joint table transition
     * @param dep       dependency
     * @return the new dependency
     */
    public static UDependency createJointDependency(UTransition jointTrn, UDependency dep) {
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        SimpleDependency sDep = new SimpleDependency(doc);

        UDependency jointDep = sDep.createDependency(jointTrn, dep);
        sDep.setTaggedValue("jude.atlie.joint_property_expression", "");

        return jointDep;
    }
    
    /**
     * 遷移に付いたジョイントテーブルのノートの可視性を返します。
     * @param transition 遷移
     * @return 可視性
     */
    public static boolean isNoteVisible(UTransition transition) {

        UComment comment = findJointComment(transition);
        if (comment != null) {
            // Reads the first presentation of the joint comment. A joint comment with no
            // presentations makes get(0) throw.
            INotePresentation present = (INotePresentation) comment.getPresentations().get(0);
            return present.getVisibility();
        }
        return false;
    }
    
    /**
     * Remove joint dependency from given dependency.
     * @param dependency dependency to be removed
     */
    public static void removeJointDependency(UDependency dependency) {
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        SimpleDependency sDep = new SimpleDependency(doc, dependency);
        sDep.remove();
    }
    
    /**
     * Collects the client dependencies of the given transition which are joint dependencies.
     * @param st the transition
     * @return list of all filtered joint dependencies
     */
    public static List getJointDependencies(UTransition st) {
        // Collected into a new list so callers can remove the dependencies from the model while
        // iterating it, as removeDependencies does.
        List jdeps = new ArrayList();
        for (int i = 0; i < st.getClientDependencys().size(); i++) {
            UDependency dep = (UDependency) st.getClientDependencys().get(i);
            if (AtlieTags.hasPropertyExpression(dep)) {
                jdeps.add(dep);
            }
        }
        return jdeps;
    }
    
    /** Find joint note.
     * @param  tran selected transitions
     * @return find note
     */
    public static UComment findJointComment(UTransition tran) {
        // A null transition returns null instead of failing.
        if (tran == null) {
            return null;
        }

        // Returns the first comment that AtlieTags.isJointTable accepts.
        for (int i = 0; i < tran.getAnnotatedElementInv().size(); i++) {
            UComment cmt = (UComment) tran.getAnnotatedElementInv().get(i);
            if (AtlieTags.isJointTable(cmt)) {
                return cmt;
            }
        }

        return null;
    }
    
    /**
     * Remove joint transitions and its associated joint dependencies and transitions.
     * 
     * @param joint joint transitions
     */
    public static void removeJointTransition(UTransition joint) {
        if (joint != null) {
            // The note is removed only when it is visible. A hidden joint note stays in the model.
            if (ActionUtil.isNoteVisible(joint)) {
                // remove the joint note
                UComment jointNote = ActionUtil.findJointComment(joint);
                SimpleUmlUtil.getSimpleUml(jointNote).remove();
            }

            UActionState socket = (UActionState) joint.getTarget();
            List successors = PseudostateTransitions.getInitialSuccessorStates(socket);
            // Without initial successor states, only the transition is removed and the
            // dependencies are left in place.
            if (successors == null || successors.size() == 0) {
                // remove the joint transition
                ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
                new SimpleTransition(doc, joint).remove();
                return;
            }

            UOperation op = null;
            // For a port, only states not reachable from it lose their joint dependencies.
            // Otherwise every state of the tagged operation loses them.
            if (AtlieTags.isVertexPort(socket)) { // if port
                // remove dependencies related to sockets
                removeDependencies(PseudostateTransitions.findOperationFromVertex(socket, new ArrayList()), socket);
            } else {
                op = PseudostateTransitions.getTaggedOperation((UStateVertex) socket);
                // remove dependencies related to sockets
                removeDependencies(op, null);
            }

            // remove the joint transition
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            // The transition is removed last, after the note and the dependencies.
            new SimpleTransition(doc, joint).remove();
        }
    }
    
    /**
     * Removes dependencies of action state given.
     * @param op   target operation
     * @param port selected input param
     */
    public static void removeDependencies(UOperation op, UActionState port) {
        // A null operation removes nothing.
        if (op != null) {
            List states = PseudostateTransitions.getStatesForOperation(op, port);

            // filter the action states
            if (port != null) {
                // States reachable from the port keep their joint dependencies. removeAll edits
                // the list that getStatesForOperation returned.
                List verts = new ArrayList();
                verts = PseudostateTransitions.collectReachableStates(port, verts, new ArrayList());
                states.removeAll(verts);
            }

            // remove data flows
            for (int i = 0; i < states.size(); i++) {
                UTransition joint = findJointTransition((UActionState) states.get(i));
                if (joint != null) {
                    List jdeps = getJointDependencies(joint);
                    for (Iterator ite = jdeps.iterator(); ite.hasNext(); ) {
                        UDependency jdep = (UDependency) ite.next();
                        removeJointDependency(jdep);
                    }
                }
            }
        }
    }
    
    /** Gets action state from selected action state presentation. 
     * @param present selected action state presentation
     * @return joint action state
     * 
     */
    public static UActionState findJointActionState(IActionStatePresentation present) {
        UActionState st = (UActionState) present.getModel();

        // get all transitions from action states
        List trans;
        // Uses the same pairing as findJointTransition, but returns the state at the other end of
        // the joint instead of the transition.
        if (AtlieTags.isSocket(st)) {
            trans = st.getOutgoings();
            for (int i = 0; i < trans.size(); i++) {
                UStateVertex vert = ((UTransition) trans.get(i)).getTarget();
                if (AtlieTags.isActionPort(vert)) {
                    return (UActionState) vert;
                }
            }

        } else if (AtlieTags.isActionPort(st)) {
            trans = st.getIncomings();
            for (int i = 0; i < trans.size(); i++) {
                UStateVertex vert = ((UTransition) trans.get(i)).getSource();
                if (AtlieTags.isSocket(vert)) {
                    return (UActionState) vert;
                }
            }
        }
        return null;
    }
    
}
