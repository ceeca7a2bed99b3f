/*
 * Keeps only objects tied to mind maps: diagrams of type "MindMap", packages, presentations drawn
 * on a "MindMap" diagram, and null. filterElements applies accept to each entry in order and
 * returns a new list, leaving the input list unchanged.
 */
package JP.co.obnevio.caddies.jomt.extension.mm;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilterManager;

public class MMElementFilter implements FilterManager {
    
    public boolean accept(Object obj) {
        // Null is accepted, so null entries survive filterElements.
        if (obj == null) {
            return true;
        }
        // Elements that are neither a diagram nor a package fall through to false.
        if (obj instanceof UElement){
            if(obj instanceof UDiagram){
                // The diagram type must equal "MindMap" exactly; the comparison is case-sensitive.
                if(((UDiagram)obj).getDiagramType().equals("MindMap")){
                    return true;
                } else{
                    return false;
                }
            } else if(obj instanceof UPackage){
                return true;
            }
        } else if (obj instanceof IUPresentation) {
            UDiagram diagram =((IUPresentation)obj).getDiagram();
            // A presentation that has no diagram is rejected.
            if(diagram!=null){
                if(diagram.getDiagramType().equals("MindMap")){
                    return true;
                } else{
                    return false;
                }
            }
        }
        return false;
    }

    public List filterElements(List list) {
        List newList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (accept(obj)) {
                newList.add(obj);
            }
        }
        return newList;
    }

}
