/*
 * Base adapter that presents a UModelElement through the INamedElement API; subclasses such as
 * ClassAdapter add type-specific queries on top. Name, constraints and definition are read
 * straight from the element. Dependency queries wrap each non-usage dependency and keep only those
 * with both a client and a supplier. Visibility comes from the element's namespace ownership.
 * getDiagrams turns collectDiagrams into an array; collectDiagrams gathers state-machine diagrams
 * and, for namespaces, owned diagrams, and subclasses may override it to add more.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import com.fenralia.jude.api.inf.model.IConstraint;
import com.fenralia.jude.api.inf.model.IDependency;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.INamedElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロジェクト API の名前付き要素(INamedElement)の実装です。<br>
 */
public abstract class NamedElementAdapter extends ElementAdapterBase
                                          implements INamedElement {

    /**
     * Private, UModelElement-typed handle; subclasses keep their own, more specific reference to
     * the same object.
     */
    private UModelElement element = null;

    /**
     * @param element
     */
    public NamedElementAdapter(UModelElement element) {
        super(element);
        this.element = element;

    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#getName()
     */
    public String getName() {
        return element.getNameString();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#getConstraints()
     */
    public IConstraint[] getConstraints() {
        List constraints = element.getConstraints();
        return (IConstraint[]) ElementWrapperFactory.getInstance()
                                                    .wrapList(constraints)
                                                    .toArray(new IConstraint[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#getSupplierDependencies()
     */
    public IDependency[] getSupplierDependencies() {
        List suppliers = element.getSupplierDependencys();
        List result = filterDependencies(suppliers);
        // The filtered list already holds wrapped IDependency objects, so it is copied into the
        // array directly, with no wrapList step.
        return (IDependency[]) result.toArray(new IDependency[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#getClientDependencies()
     */
    public IDependency[] getClientDependencies() {
        List clients = element.getClientDependencys();
        List result = filterDependencies(clients);
        return (IDependency[]) result.toArray(new IDependency[0]);
    }

    /**
     * UUsage 以外の依存のうち、クライアントとサプライヤが揃っているものを返す
     */
    private List filterDependencies(List suppliers) {
        List result = new ArrayList();
        for (int i = 0; i < suppliers.size(); i++) {
            Object obj = suppliers.get(i);
            if (obj instanceof UUsage) {
                continue;
            }
            IDependency dependency =
                (IDependency) ElementWrapperFactory.getInstance()
                                                   .wrap((UDependency) obj);
            if (dependency.getClient() == null) {
                continue;
            }
            if (dependency.getSupplier() == null) {
                continue;
            }
            result.add(dependency);
        }
        return result;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#getDefinition()
     */
    public String getDefinition() {
        // Returns only the body of the element's definition.
        return element.getDefinition().getBody();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#isPublicVisibility()
     */
    public boolean isPublicVisibility() {
        // Each of the four visibility queries compares the ownership's visibility with one
        // UVisibilityKind constant through hasVisibility.
        return hasVisibility(UVisibilityKind
                .PUBLIC);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#isProtectedVisibility()
     */
    public boolean isProtectedVisibility() {
        return hasVisibility(UVisibilityKind
                .PROTECTED);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#isPrivateVisibility()
     */
    public boolean isPrivateVisibility() {
        return hasVisibility(UVisibilityKind
                .PRIVATE);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#isPackageVisibility()
     */
    public boolean isPackageVisibility() {
        return hasVisibility(UVisibilityKind
                .PACKAGE);
    }

    /**
     * The visibility is that of the element's namespace ownership. An element that no namespace
     * owns (the model, a state of an activity) has none of the four.
     */
    private boolean hasVisibility(UVisibilityKind kind) {
        UElementOwnership ownership = element.getNamespaceOwnership();
        // A null ownership short-circuits before getVisibility is called, so all four visibility
        // queries return false for unowned elements.
        return ownership != null && ownership.getVisibility().equals(kind);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.INamedElement#getDiagrams()
     */
    public IDiagram[] getDiagrams() {
        // The call is dynamic, so a subclass override such as ClassAdapter's is included.
        List results = collectDiagrams();
        return (IDiagram[]) results.toArray(new IDiagram[0]);
    }

    /**
     * この要素に関係する図を集める
     * サブクラスで拡張される
     */
    public List collectDiagrams() {
        List results = new ArrayList();
        // Each behavior is cast to UStateMachine, and its diagram is wrapped; a diagram that wraps
        // to null is skipped.
        List behav = element.getBehavior();

        for (Iterator iter = behav.iterator(); iter.hasNext();) {
            UStateMachine behavior = (UStateMachine) iter.next();
            IDiagram diagram =
                (IDiagram) ElementWrapperFactory.getInstance()
                                                .wrap(behavior.getDiagram());
            if (diagram != null) {
                results.add(diagram);
            }

        }

        // Only namespaces contribute owned diagrams, appended after the behavior diagrams; other
        // owned elements are ignored.
        if(element instanceof UNamespace){
            List owned = ((UNamespace)element).getAllOwnedElements();
            for(Iterator iter = owned.iterator();iter.hasNext();){
                UModelElement inner = (UModelElement)iter.next();
                if(inner instanceof UDiagram){
                    IDiagram diagram =
                        (IDiagram) ElementWrapperFactory.getInstance()
                                                        .wrap(inner);
                    if(diagram != null){
                        results.add(diagram);
                    }

                }
            }
        }

        return results;
    }
}
