/*
 * Models a link: the association it instantiates, an owning instance and an ordered list of link
 * ends called connections. Each setter and connection mutator calls setChanged. ensureName rejects
 * any two ends that share a name, and getXMINamespace borrows the namespace of the first end.
 * storeState writes association, connections and owner under short keys after the superclass.
 * restoreState reads them back before the superclass and leaves a field unchanged when its key is
 * absent.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class ULinkImp extends UModelElementImp implements ULink {

    public static final long serialVersionUID = 6068784857747343405L;

    public UAssociation association;

    public UInstance owner;

    public List connections;

    /**
     * connections starts empty so the list methods can be called at once; association and owner
     * start unset.
     */
    public ULinkImp() {
        association = null;
        owner = null;
        connections = new ArrayList(0);
    }

    public void setAssociation(UAssociation association_) {
        association = association_;
        setChanged();
    }

    public UAssociation getAssociation() {
        return association;
    }

    public void setOwner(UInstance owner_) {
        owner = owner_;
        setChanged();
    }

    public UInstance getOwner() {
        return owner;
    }

    public List getConnections() {
        return connections;
    }

    /**
     * Returns null past the end: with two ends, index 2 gives null. A negative index still throws
     * from List.get.
     */
    public ULinkEnd getConnection(int index) {
        if (connections.size() > index) {
            return (ULinkEnd) connections.get(index);
        } else {
            return null;
        }
    }

    public void addConnection(ULinkEnd connection) {
        connections.add(connection);
        setChanged();
    }

    public void removeConnection(ULinkEnd connection) {
        connections.remove(connection);
        setChanged();
    }

    public void removeAllConnections() {
        connections.clear();
        setChanged();
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
        if (association != null) {
            h.put("a2", association);
        }
        if (connections != null) {
            h.put("c5", ColorParser.copyList(connections));
        }
        if (owner != null) {
            h.put("o3", owner);
        }
    }

    public void restoreState(Hashtable h) {
        UAssociation association_ = (UAssociation) h.get("a2");
        if (association_ != null) {
            association = association_;
        }
        List list = (List) h.get("c5");
        if (list != null) {
            connections = ColorParser.copyList(list);
        }
        UInstance owner_ = (UInstance) h.get("o3");
        if (owner_ != null) {
            owner = owner_;
        }
        super.restoreState(h);
    }

    /**
     * Only the connections list is replaced in the copy; association and owner keep what
     * super.clone left.
     */
    public Object clone() {
        ULinkImp link = (ULinkImp) super.clone();
        link.connections = IconLoader.cloneObservables(connections);
        return link;
    }

    /**
     * Checks each pair i<j of ends once. Ends named a, b, a fail at the pair 0 and 2 with
     * UMLSemanticsException. Each end needs a name, since getName().getName() is called on every
     * end.
     */
    public void ensureName(UModelElement oldElement) {
        for (int i = 0; i < connections.size(); i++) {
            ULinkEnd link1 = (ULinkEnd) connections.get(i);
            for (int j = i + 1; j < connections.size(); j++) {
                ULinkEnd link2 = (ULinkEnd) connections.get(j);
                // 一つでもリンク名が同じものになる場合例外をスロー
                if (link1.getName().getName().equals(
                        link2.getName().getName())) {
                    throw new UMLSemanticsException(
                            "semantics_error.message");
                }
            }
        }
    }

    @Override
    public String getSearchableTypeString() {
        return "Link";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getSurviveTogetherElements(boolean physicalDelete,
            List baseList) {
        // Deleting a link, physically or not, takes all of its connection ends along. They are
        // passed with baseList to addSubElementsIntoSurviveTogetherElements, and baseList is
        // returned.
        super.getSurviveTogetherElements(physicalDelete, baseList);
        List list = new ArrayList();
        if (physicalDelete) {
            list.addAll(connections);
        } else {
            list.addAll(connections);
        }
        addSubElementsIntoSurviveTogetherElements(physicalDelete, baseList,
                list);
        return baseList;
    }

    @Override
    public boolean isNameCopied() {
        return true;
    }

    @Override
    public boolean equivalent(UElement target) {
        return false;
    }

    /**
     * Returns the first end's XMI namespace, which for a ULinkEndImp is its instance. With no ends
     * or a null first end, the result is null.
     */
    @Override
    public UElement getXMINamespace() {
        if (this.getConnections() != null
                && !this.getConnections().isEmpty()
                && this.getConnection(0) != null) {
            return this.getConnection(0).getXMINamespace();
        } else {
            return null;
        }
    }

    @Override
    public boolean attributesEqual(UElement obj) {
        // Beyond the superclass check only visibility is compared; connections, association and
        // owner are not.
        if (super.attributesEqual(obj)) {
            if (!visibilityEqual((UModelElement) obj)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

}
