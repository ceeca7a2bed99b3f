package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.Hashtable;

/**
 * Return values are shown unless switched off.
 */
public class USequenceDiagramImp
    extends UInteractionDiagramImp
    implements USequenceDiagram {

    public static final long serialVersionUID = 2174757928928278899L;

    /**
     * Whether message return values are shown
     */
    private boolean ReturnValueVisible = true;

    public void setMessageReturnValueVisible(boolean v) {
        ReturnValueVisible = v;
    }

    public boolean isMessageReturnValueVisible() {
        return ReturnValueVisible;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // The flag is autoboxed under "d23". On restore, a missing key keeps the current value,
        // which is true by default.
        elem.put("d23", ReturnValueVisible);
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        Boolean ReturnValueVisible_ = null;
        if ( (ReturnValueVisible_ = (Boolean) elem.get("d23")) != null) {
            ReturnValueVisible = ReturnValueVisible_.booleanValue();
        }
        super.restoreState(elem);
    }

}
