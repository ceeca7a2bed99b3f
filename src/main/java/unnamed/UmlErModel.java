/*
 * Presents a UModel as an IERModel. getSchemata walks every element the model owns, wraps each
 * package, and keeps only the wrappers that are IERSchema instances, returning them in the order
 * they were found.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import com.fenralia.jude.api.inf.model.IERModel;
import com.fenralia.jude.api.inf.model.IERSchema;
import com.fenralia.jude.api.inf.model.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UmlErModel extends ModelAdapter implements IERModel {

    private UPackage model2;

    public UmlErModel(UModel model) {
        super(model);
        model2 = (UPackage) model;
    }

    public IERSchema[] getSchemata() {
        List elements = model2.getAllOwnedElements();
        List ers = new ArrayList();
        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            UElement e = (UElement) i.next();
            // Only packages are wrapped. Any other owned element is skipped before the wrapper
            // factory is called.
            if (e instanceof UPackage) {
                IElement ie = ElementWrapperFactory.getInstance().wrap(e);
                if (ie != null && ie instanceof IERSchema) {
                    ers.add(ie);
                }
            }
        }
        // An empty list yields a zero-length array, not null.
        return (IERSchema[])ers.toArray(new IERSchema[0]);
    }

}
