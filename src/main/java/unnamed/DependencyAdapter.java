package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.jude.api.inf.model.IDependency;
import com.fenralia.jude.api.inf.model.INamedElement;

import java.util.List;

/**
 * プロジェクト API の依存関係(IDependency)の実装です。<br>
 */
public class DependencyAdapter extends NamedElementAdapter implements IDependency {

    public UDependency dependency = null;

    public DependencyAdapter(UDependency dependency) {
        super(dependency);
        this.dependency = dependency;
    }

    /**
     * Only the first client is used; none gives null.
     * 
     * @see com.fenralia.jude.api.inf.model.IDependency#getClient()
     */
    public INamedElement getClient() {
        // getClient must not return null. An empty list gives null here.
        return wrapFirst(dependency.getClient());
    }

    /**
     * Only the first supplier is used; none gives null.
     * 
     * @see com.fenralia.jude.api.inf.model.IDependency#getSupplier()
     */
    public INamedElement getSupplier() {
        return wrapFirst(dependency.getSupplier());
    }

    private INamedElement wrapFirst(List elements) {
        if (elements.isEmpty()) {
            return null;
        }
        // Only the first element is wrapped. The wrapper must implement INamedElement, or the cast
        // throws.
        return (INamedElement) ElementWrapperFactory.getInstance()
                                                    .wrap((UModelElement) elements.get(0));
    }
}
