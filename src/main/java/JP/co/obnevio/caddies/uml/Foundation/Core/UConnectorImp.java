/*
 * An association role that also records the classifier owning the connector. The owner is saved in
 * the Hashtable state under its own key, and the role's connection list is added to the merge
 * subset.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRoleImp;

import java.util.Hashtable;
import java.util.List;

public class UConnectorImp extends UAssociationRoleImp implements UConnector {

    public static final long serialVersionUID = -3249357554074099150L;
    public static final String UNSPECIFIED = "<<Unspecified>>";
    public static final String BASE_DELETED = "Deleted";

    private UClassifier owner;

    /**
     * コンストラクタです。
     */
    public UConnectorImp() {
    }

    public UClassifier getOwner() {
        return owner;
    }

    public void setOwner(UClassifier classifier) {
        // The change flag is raised before the field is assigned.
        setChanged();
        owner = classifier;
    }

    public void storeState(Hashtable ht) {
        super.storeState(ht);
        // A null owner is not stored, and restoreState then keeps the current owner.
        if (owner != null) {
            ht.put("o3", owner); //$NON-NLS-1$
        }
    }

    public void restoreState(Hashtable ht) {
        setChanged();
        UClassifier clazz = (UClassifier) ht.get("o3"); //$NON-NLS-1$
        if (clazz != null) {
            owner = clazz;
        }
        super.restoreState(ht);
    }

    public List getMergeSubset() {
        List retList = super.getMergeSubset();
        // connection is an inherited field, and its entries follow the superclass subset.
        retList.addAll(connection);
        return retList;
    }

}
