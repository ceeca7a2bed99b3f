/*
 * Keeps a node instance's resident component instances in a list that is non-null after
 * construction and after deserialization. Residents are saved to and restored from the state table
 * under one key, around the superclass's own state. clone gives the copy its residents through
 * ColorParser.copyList.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

public class UNodeInstanceImp extends UInstanceImp implements
        UNodeInstance {

    public static final long serialVersionUID = -3648280867907365133L;

    public List residents;

    public UNodeInstanceImp() {
        residents = new ArrayList(0);
    }

    /**
     * Inserts at the front, so the newest resident comes first: adding A and then B gives [B, A].
     */
    public void addResident(UComponentInstance resident) {
        residents.add(0, resident);
        setChanged();
    }

    public List getAllResidents() {
        return residents;
    }

    public void removeResident(UComponentInstance resident) {
        residents.remove(resident);
        setChanged();
    }

    public void removeAllResidents() {
        residents.clear();
        setChanged();
    }

    public void restoreState(Hashtable h) {
        List list = (List) h.get("r25");
        if (list != null) {
            residents = ColorParser.copyList(list);
        }
        super.restoreState(h);
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
        if (residents != null) {
            h.put("r25", ColorParser.copyList(residents));
        }
    }

    /**
     * When the passed element's name is empty, the inherited name check is skipped altogether;
     * otherwise it runs unchanged.
     */
    @Override
    public void ensureName(UModelElement oldElement) {
        UModelElement newElement = oldElement;
        if (newElement.getNameString().equals("")) {
            return;
        }
        super.ensureName(oldElement);
    }

    @Override
    public Object clone() {
        UNodeInstanceImp node = (UNodeInstanceImp) super.clone();
        node.residents = ColorParser.copyList(residents);
        return node;
    }

    @Override
    public String getSearchableTypeString() {
        return "NodeInstance";
    }

    /**
     * An empty list replaces a null residents field left by defaultReadObject, so the resident
     * methods can run on old serialized forms.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        if (residents == null) {
            residents = new ArrayList(0);
        }
    }

}
