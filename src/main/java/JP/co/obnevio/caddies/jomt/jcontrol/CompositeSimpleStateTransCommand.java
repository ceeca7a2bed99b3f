/*
 * Moves the selected state vertices of the active diagram into the state drawn under a drop
 * location, or out to the top level when nothing is there. execute picks the target with
 * findTopmostVertexAt, turning a simple-state target into a composite state first; each moved
 * vertex is detached from its old container, which is turned back into a simple state once it has
 * no sub-vertices left. Both conversions delete the old state and create a new one by firing
 * commands to the shared static listeners, then link the new state into the old state's enclosing
 * composite. setSelection, setLocation and setOwner must be called before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CommandDispatcher;
import unnamed.CommandEvent;
import unnamed.An;

public class CompositeSimpleStateTransCommand extends BaseCommand {

    /**
     * Shared by all instances; after any constructor has run it holds the dispatcher's default
     * listener, added only while the list is empty.
     */
    private static java.util.List listeners = new java.util.ArrayList();

    private List selection;
    private Pnt2d location;
    private Object owner;
    /**
     * Sent, together with owner and order, in every event fired from this command; nothing in this
     * class assigns ownerId or order.
     */
    private int ownerId;
    private int order;

    public CompositeSimpleStateTransCommand() {
        // Like UpdateNotifier, the first instance registers the dispatcher's listener, so the
        // fired commands run.
        if (listeners.size() < 1) {
            listeners.add(CommandDispatcher.getDefaultListener());
        }
    }

    public void setSelection(List selection) {
        this.selection = selection;
    }

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void execute() {
        // Selected elements are excluded from the search, so a vertex is never chosen as its own
        // target. The result is a simple state, a composite state or null.
        UStateVertex fancher = findTopmostVertexAt(location);

        // The target is replaced by a new composite state, so from here on it is that composite,
        // an existing composite or null, which is what the cast in moveInto relies on.
        if (fancher instanceof USimpleState) {
            fancher = convertSimpleToComposite((USimpleState) fancher);
        }

        for (Object el : selection) {
            if (!(el instanceof UStateVertex)) {
                continue;
            }

            UStateVertex vertex = (UStateVertex) el;
            // Read before any move, because moveInto overwrites the depth; this value is put back
            // only when the vertex goes to the top level.
            int pres_depth =
                ((IStateVertexPresentation) vertex
                    .getPresentations()
                    .get(0))
                    .getDepth();

            UCompositeState container = vertex.getContainer();

            // A vertex already inside the target is neither detached nor moved. Detaching converts
            // the old container into a simple state when this vertex was its last sub-vertex.
            if ((fancher != container) && (container != null)) {
                detachFromContainer((UStateVertex) el, container);
            }

            if (fancher != container) {
                if (fancher != null) {
                    moveInto(vertex, (UCompositeState) fancher, pres_depth);
                } else {
                    moveInto(vertex, null, pres_depth);
                }
            }
        }

        // After all vertices are moved, the target's presentation has auto-resize switched off and
        // then on again, once per execute.
        if (fancher != null) {
            ICompositeStatePresentation pres =
                (ICompositeStatePresentation) fancher.getPresentations().get(0);
            pres.setAutoResize(false);
            pres.setAutoResize(true);
        }

    }

    /**
     * 状態をコンテナから外すメソッドです。
     */
    private boolean detachFromContainer(
        UStateVertex innerState,
        UCompositeState container) {

        //状態のコンテナを破棄
        innerState.setContainer(null);
        //コンテナの包含リストから自身を破棄
        container.removeSubvertex(innerState);

        //サブ頂点がなくなった場合、単純状態に変換する
        if (container.getSubvertexes().size() < 1) {
            // The emptied composite is replaced through fired delete and create commands by a new
            // simple state in the same place.
            convertCompositeToSimple(container);
        }
        return true;
    }

    /**
     * 状態をコンポジット状態の内部に移動させるメソッドです。
     * @param innerState 内部の要素
     * @param outer 移動先のコンポジット状態
     * @param new_depth 移動先がない場合に設定する z値
     *
     */
    private boolean moveInto(
        UStateVertex innerState,
        UCompositeState outer,
        int new_depth) {
        //ステートをコンポジット_ステートに移動させる
        IStateVertexPresentation inner_pres =
            (IStateVertexPresentation) innerState.getPresentations().get(0);

        // With no target the vertex goes back to the top level and gets back the depth it had
        // before the move.
        if (outer == null) {
            innerState.setContainer(null);
            inner_pres.setDepth(new_depth);
            return true;
        }

        innerState.setContainer(outer);
        outer.addSubvertex(innerState);

        // A child sits one depth below its composite, and a smaller depth is what
        // findTopmostVertexAt treats as nearer the top. Example: a composite at depth 10 gives its
        // new child depth 9.
        inner_pres.setDepth(
            ((ICompositeStatePresentation) outer.getPresentations().get(0))
                .getDepth()
                - 1);
        return true;
    }

    /**
     * Scans every simple and composite state presentation on the active diagram whose rectangle
     * contains the point and returns the model with the smallest depth, or null when none does.
     * Example: states at depths 5 and 3 both containing the point give the one at 3; on equal
     * depth the first one met is kept, because the comparison is strict.
     */
    private UStateVertex findTopmostVertexAt(Pnt2d location) {
        UStateVertex retval = null;
        int top_depth = Integer.MAX_VALUE;

        UDiagram diagram =
            AppContext.sessionManager.getActiveDiagramEditor()
                .getDiagram2();
        for (Object son : diagram.getPresentations()) {
            if (son instanceof ISimpleStatePresentation) {
                ISimpleStatePresentation ss = (ISimpleStatePresentation) son;
                if (selection.contains(ss.getModel())) {
                    continue;
                }

                if (ss.getRect().contains(location)) {
                    if (top_depth > ss.getDepth()) {
                        retval = (UStateVertex) ss.getModel();
                        top_depth = ss.getDepth();
                    }
                }
            } else if (son instanceof ICompositeStatePresentation) {
                ICompositeStatePresentation cs = (ICompositeStatePresentation) son;
                if (selection.contains(cs.getModel())) {
                    continue;
                }

                if (cs.getRect().contains(location)) {
                    if (top_depth > cs.getDepth()) {
                        retval = (UStateVertex) cs.getModel();
                        top_depth = cs.getDepth();
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Name, location, size and depth are read before the delete event is fired, so the replacement
     * can be built from them. The new simple state is named after the old one with "S" appended
     * and takes its place, size and depth.
     */
    private USimpleState convertCompositeToSimple(UCompositeState comp) {
        String name = comp.getNameString();
        ICompositeStatePresentation pres =
            (ICompositeStatePresentation) comp.getPresentations().get(0);
        Pnt2d location = pres.getLocation();
        Rectangle2d rect = pres.getRect();
        int depth = pres.getDepth();

        UCompositeState encloser = comp.getContainer();
        if (encloser != null) {
            // The composite is taken out of its enclosing state before deletion, and the new
            // simple state is added back into that state afterwards.
            encloser.removeSubvertex(comp);
        }

        DeleteFromModelCommand delete_comp = new DeleteFromModelCommand();
        Set victims = new HashSet();
        victims.add(comp);
        delete_comp.setElements(victims);
        fireCommand(
            new CommandEvent(
                owner,
                ownerId,
                "DeleteFromModel",
                delete_comp,
                order));

        CreateSimpleStateCommand create_simp = new CreateSimpleStateCommand();
        create_simp.setStateName(name + "S");
        ISimpleStatePresentation new_pres = new SimpleStatePresentation();
        new_pres.setWidth(rect.getWidth());
        new_pres.setHeight(rect.getHeight());
        new_pres.setLocation(location);
        new_pres.setDepth(depth);
        create_simp.setPresentation(new_pres);

        UDiagram diagram =
            AppContext.sessionManager.getActiveDiagramEditor()
                .getDiagram2();
        create_simp.setDiagram(diagram);
        // The create command is told not to notify; the composite conversion below instead turns
        // its create command's dirty flag off.
        create_simp.setNotify(false);
        fireCommand(
            new CommandEvent(
                owner,
                ownerId,
                "CreateSimpleState",
                create_simp,
                order));

        if (encloser != null) {
            // new_pres gets its model only through the create command, so this relies on the
            // listeners having executed it by the time fireCommand returns.
            encloser.addSubvertex(((UStateVertex) new_pres.getModel()));
            ((UStateVertex) new_pres.getModel()).setContainer(encloser);
        }

        return (USimpleState) new_pres.getModel();
    }

    /**
     * Mirror of convertCompositeToSimple: deletes the simple state and creates a composite named
     * after it with "C" appended, at the same location, size and depth, placed in the same
     * enclosing state.
     */
    private UCompositeState convertSimpleToComposite(USimpleState simp) {
        String name = simp.getNameString();
        ISimpleStatePresentation pres =
            (ISimpleStatePresentation) simp.getPresentations().get(0);
        Pnt2d location = pres.getLocation();
        Rectangle2d rect = pres.getRect();
        int depth = pres.getDepth();
        UCompositeState encloser = simp.getContainer();
        if (encloser != null) {
            encloser.removeSubvertex(simp);
        }
        DeleteFromModelCommand delete_simp = new DeleteFromModelCommand();
        Set victims = new HashSet();
        victims.add(simp);
        delete_simp.setElements(victims);
        fireCommand(
            new CommandEvent(
                owner,
                ownerId,
                "DeleteFromModel",
                delete_simp,
                order));
        CreateCompositeStateCommand create_comp =
            new CreateCompositeStateCommand();
        create_comp.setStateName(name + "C");
        ICompositeStatePresentation new_pres =
            new CompositeStatePresentation();
        new_pres.setWidth(rect.getWidth());
        new_pres.setHeight(rect.getHeight());
        new_pres.setLocation(location);
        new_pres.setLocation(location);
        new_pres.setDepth(depth);
        create_comp.setPresentation(new_pres);
        create_comp.setDiagram(
            AppContext
                .sessionManager
                .getActiveDiagramEditor()
                .getDiagram2());

        create_comp.setDirtyFlag(false);

        fireCommand(
            new CommandEvent(
                owner,
                ownerId,
                "CreateCompositeState",
                create_comp,
                order));

        if (encloser != null) {
            encloser.addSubvertex((UStateVertex) new_pres.getModel());
            ((UStateVertex) new_pres.getModel()).setContainer(encloser);
        }

        return (UCompositeState) new_pres.getModel();
    }

    /**
     * Passes the event to each registered listener in list order; as the constructor fills the
     * list, that is the dispatcher's default listener alone.
     */
    public void fireCommand(CommandEvent e) {
        for (An l : (List<An>) listeners) {
            l.commandPerformed(e);
        }
    }
}
