/*
 * Presents a UConstraint through the IConstraint interface, leaving named-element behaviour to
 * NamedElementAdapter and answering the constraint-specific queries from the wrapped object.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import com.fenralia.jude.api.inf.model.IConstraint;
import com.fenralia.jude.api.inf.model.IElement;

import java.util.List;

/**
 * UConstraintを{@link IConstraint IConstraint}にアダプトするクラスです。
 *
 * @see UConstraint
 * @see IConstraint
 */
public class ConstraintAdapter extends NamedElementAdapter implements
        IConstraint {

    public UConstraint umlConstraint = null;

    /**
     * コンストラクタ。
     * @param umlConstraint UConstraint
     */
    public ConstraintAdapter(UConstraint umlConstraint) {
        super(umlConstraint);
        this.umlConstraint = umlConstraint;
    }

    /** 制約される要素を返します。
     * @return IElement[]
     */
    public IElement[] getConstrainedElement() {
        // The raw constrained elements are wrapped by the shared ElementWrapperFactory and copied
        // into an IElement array, so an empty list gives an empty array.
        List elements = this.umlConstraint.getConstrainedElements();
        List wrapped =
                ElementWrapperFactory.getInstance().wrapList(
                elements);
        return (IElement[]) wrapped.toArray(new IElement[0]);
    }

    /** 制約の詳細を返します。
     * @return String
     */
    public String getSpecification() {
        // The specification text is taken from the constraint's name string.
        return this.umlConstraint.getNameString();
    }
}
