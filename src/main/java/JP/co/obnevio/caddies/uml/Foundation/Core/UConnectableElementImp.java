/*
 * Keeps the list of connector ends attached to a connectable element, marks the object changed on
 * each edit, and adds those ends to the superclass merge subset.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class UConnectableElementImp extends UModelElementImp implements
        UConnectableElement {

    public static final long serialVersionUID = 881929276883271527L;

    public List connectorEnd = new ArrayList(0);

    public List getConnectorEnds() {
        return connectorEnd;
    }

    public void addConnectorEnd(UConnectorEnd connectorEnd) {
        this.connectorEnd.add(connectorEnd);
        setChanged();
    }

    public void removeConnectorEnd(UConnectorEnd connectorEnd) {
        this.connectorEnd.remove(connectorEnd);
        setChanged();
    }

    public void removeAllConnectorEnds() {
        this.connectorEnd.clear();
        setChanged();
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        ois.defaultReadObject();
        // A stream without this field leaves it null, since initializers do not run on
        // deserialization, so an empty list is put in its place.
        if (connectorEnd == null) {
            connectorEnd = new ArrayList(0);
        }

    }

    public List getMergeSubset() {
        List retList = super.getMergeSubset();
        retList.addAll(connectorEnd);
        return retList;
    }

}
