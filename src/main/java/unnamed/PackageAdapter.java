package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.IPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロジェクト API のパッケージ(IPackage)の実装です。<br>
 */
public class PackageAdapter extends NamedElementAdapter implements IPackage {

    /**
     * The same package is passed to the superclass and kept here for the owned-element lookup.
     */
    public UPackage uPackage = null;

    public PackageAdapter(UPackage uPackage) {
        super(uPackage);
        this.uPackage = uPackage;
    }

    /**
     * Owned elements the factory has no adapter for (components, artifacts...) are left out.
     * 
     * @see com.fenralia.jude.api.inf.model.IPackage#getOwnedElements()
     */
    public INamedElement[] getOwnedElements() {
        List result = new ArrayList();
        for (Iterator iter = uPackage.getAllOwnedElements().iterator(); iter.hasNext();) {
            IElement wrapped = ElementWrapperFactory.getInstance().wrap((UElement) iter.next());
            // Elements that do not wrap to a named element are skipped, so the array can be
            // shorter than the owned elements.
            if (wrapped instanceof INamedElement) {
                result.add(wrapped);
            }
        }
        // A package with no wrappable elements gives an empty array, not null.
        return (INamedElement[]) result.toArray(new INamedElement[0]);
    }
}
