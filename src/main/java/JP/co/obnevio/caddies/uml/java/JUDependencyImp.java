package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependencyImp;

import java.util.Hashtable;

/**
 * A dependency with a Java dependency type code.
 */
public class JUDependencyImp extends UDependencyImp implements JUDependency {

    public static final long serialVersionUID = -7460829318574260927L;

    public int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        setChanged();
    }

    public void storeState(Hashtable table) {
        super.storeState(table);
        // Always written, even when 0, so restoring a table saved here always overwrites the
        // current type.
        table.put("javaDependencyType", Integer.valueOf(type));
    }

    /**
     * A missing entry keeps the current type.
     */
    public void restoreState(Hashtable table) {
        Integer type_ = (Integer) table.get("javaDependencyType");
        if (type_ != null) {
            // A table written by another class has no entry, and the type stays as it is.
            type = type_.intValue();
        }
        super.restoreState(table);
    }
}
