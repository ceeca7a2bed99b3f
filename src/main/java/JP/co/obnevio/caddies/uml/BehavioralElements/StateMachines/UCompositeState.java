package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import java.util.List;

/**
 * UML Composite State of the State Machine package<p>
 *
 * <dl><dt><b>Associations:</b></dt>
 * <dd><ul><li>to n - n StateVertex</ul></dd></dl>
 */
public interface UCompositeState extends UState {

    boolean isConcurrent();

    void setConcurrent(boolean concurrent);

    boolean isRegion();

    void setRegion(boolean region);

    List getSubvertexes();

    void addSubvertex(UStateVertex subvertex);

    void removeSubvertex(UStateVertex subvertex);

    void removeallSubvertexes();

    /**
     * Appends the subvertexes at every depth below this state to st and returns that same list.
     */
    List getAllSubSubvertexes(List st);
}
