/*
 * Hides packages whose simple UML form is a default schema and accepts every other object,
 * packages and non-packages alike; filterElements returns the same list unchanged.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import unnamed.FilterManager;

public class DefaultElementFilter implements FilterManager {
        
    public boolean accept(Object obj) {
        if (obj instanceof UPackage) {
            UPackage pkg = (UPackage) obj;
            // The cast requires the simple form of every UPackage to be a SimplePackage.
            SimplePackage simplePackage = (SimplePackage) SimpleUmlUtil.getSimpleUml(pkg);

            if (simplePackage.isDefaultSchema()) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
    
    public List filterElements(List list) {
        return list;
    }
}
