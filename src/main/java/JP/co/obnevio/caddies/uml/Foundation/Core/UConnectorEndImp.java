/*
 * A connector end that records its role and its part with port, and that takes its multiplicity
 * from the matching end of the base association instead of keeping one of its own. Each
 * getMultiplicity call works the value out again, so the stored multiplicity only mirrors the base
 * end's ranges or is empty. Role and part are saved and restored through the Hashtable state, and
 * the end adds nothing to merges.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRoleImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ElementUtil;

public class UConnectorEndImp extends UAssociationEndRoleImp implements
        UConnectorEnd {

    /** serialVersionUID */
    public static final long serialVersionUID = 3952174218885350574L;

    /** ポート付きパート */
    public UProperty partWithPort;

    /** 役割 */
    public UConnectableElement role;

    /**
     * コンストラクタ
     */
    public UConnectorEndImp() {
        // Starts with an empty multiplicity until getMultiplicity finds a base end.
        clearMultiplicity();
    }

    public UProperty getPartWithPort() {
        return partWithPort;
    }

    public void setPartWithPort(UProperty p) {
        partWithPort = p;
        setChanged();
    }

    public UConnectableElement getRole() {
        return role;
    }

    public void setRole(UConnectableElement role) {
        this.role = role;
        setChanged();
    }

    public void storeState(Hashtable ht) {
        super.storeState(ht);
        // Null values are not stored, and restoreState keeps the current field when a key is
        // missing.
        if (partWithPort != null) {
            ht.put("p11", partWithPort); //$NON-NLS-1$
        }
        if (role != null) {
            ht.put("biz4", role); //$NON-NLS-1$
        }
    }

    public void restoreState(Hashtable ht) {
        UProperty u = (UProperty) ht.get("p11"); //$NON-NLS-1$
        if (u != null) {
            partWithPort = u;
        }
        UConnectableElement e = (UConnectableElement) ht.get("biz4"); //$NON-NLS-1$
        if (e != null) {
            role = e;
        }
        super.restoreState(ht);
    }

    /**
     * 指定された関連端の多重度をこの端の多重度に反映する。
     * 
     * @param end AssociationEnd
     */
    private void referenceMultiplicity(UAssociationEnd end) {
        UMultiplicity rangeMult = end.getMultiplicity();
        List list = rangeMult.getMultiplicityRanges();

        UMultiplicity multiplicity = super.getMultiplicity();
        // Ranges are replaced only when some base range is missing here. For example, own [0..1]
        // against base [1..*] is replaced with [1..*], while own [0..1, 1..*] against base [1..*]
        // is kept as it is.
        if (!multiplicity.getMultiplicityRanges().containsAll(list)) {
            multiplicity.removeAllMultiplicityRanges();
            multiplicity.addAllMultiplicityRanges(list);
            setMultiplicity(multiplicity);
        }
    }

    /*
     * ベースの関連に対応する関連端が見つかればその多重度を参照し、
     * 見つからなければ多重度を空にする。
     */
    public UMultiplicity getMultiplicity() {
        // The association must be a UConnector or null, or the cast throws; a missing association
        // or a connector without a base always yields an empty multiplicity.
        UConnector assoc = (UConnector) getAssociation();
        if ((assoc == null) || (assoc.getBase() == null)) {
            clearMultiplicity();
        } else {
            UAssociationEnd end = ElementUtil.findAssociationEnd(this);
            if (end != null) {
                referenceMultiplicity(end);
            } else {
                clearMultiplicity();
            }
        }
        return super.getMultiplicity();
    }

    /**
     * Multilityを空(指定なし状態)にします。
     */
    private void clearMultiplicity() {
        setMultiplicity(new UMultiplicity());
    }

    public List getMergeSubset() {
        // Returns a fresh empty list without consulting the superclass, so a connector end
        // contributes no elements to a merge.
        return new ArrayList();
    }

}
