/*
 * A constraint holding a boolean-expression body and the elements it applies to. Its XMI namespace
 * is borrowed from a constrained association end or association when one is listed, otherwise from
 * the superclass. ensureWellFormed first rejects a constraint that constrains itself and then runs
 * the superclass checks. Clones start with no constrained elements, and no two constraints are
 * ever treated as equivalent.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;
import JP.co.obnevio.caddies.uml.exception.UMLStructuralException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class UConstraintImp extends UModelElementImp implements UConstraint {

    public static final long serialVersionUID = 3326680590417734581L;

    public UBooleanExpression body = new UBooleanExpression();
    public List constrainedElement = new ArrayList();

    /**
     * 名前のラベルを指定するコンストラクタです。
     */
    public UConstraintImp(String constraintBody) {
        // The string becomes the label of the inherited name, not the body, which keeps its
        // default UBooleanExpression.
        name.setLabel(constraintBody);
    }

    /**
     * コンストラクタです。
     */
    public UConstraintImp() {
        super();
    }

    public UBooleanExpression getBody() {
        return body;
    }

    public void setBody(UBooleanExpression body) {
        this.body = body;
        setChanged();
    }

    public UElement getXMINamespace() {
        // Association ends win over associations. With elements [classA, assocX, endY], endY's
        // namespace is used if endY belongs to an association, otherwise the superclass namespace;
        // assocX is consulted only when no end is listed at all.
        if ((constrainedElement != null) && (constrainedElement.size() > 0)) {
            UAssociationEnd ae = getConstrainedAssociationEnd();
            if (ae == null) {
                UAssociation assoc = getConstrainedAssociation();
                if (assoc != null) {
                    return assoc.getXMINamespace();
                }
                return super.getXMINamespace();
            }
            if (ae.getAssociation() == null) return super.getXMINamespace();
            return ae.getXMINamespace();
        }
        return super.getXMINamespace();
    }

    private UAssociation getConstrainedAssociation() {
        // Returns the first association in list order, or null when none is listed; the end search
        // below works the same way.
        for (Object object : constrainedElement) {
            if (object instanceof UAssociation) {
                return (UAssociation) object;
            }
        }
        return null;
    }

    private UAssociationEnd getConstrainedAssociationEnd() {
        for (Object object : constrainedElement) {
            if (object instanceof UAssociationEnd) {
                return (UAssociationEnd) object;
            }
        }
        return null;
    }

    public List getConstrainedElements() {
        return constrainedElement;
    }

    public void addConstrainedElement(UModelElement element) {
        constrainedElement.add(element);
        setChanged();
    }

    public void removeConstrainedElement(UModelElement element) {
        constrainedElement.remove(element);
        setChanged();
    }

    public void removeAllConstrainedElements() {
        constrainedElement.clear();
        setChanged();
    }

    public void ensureWellFormed() {
        // The self-reference check runs before the superclass checks, so a self-constrained
        // constraint fails before anything else is checked.
        this.ensureNotApplyItself();
        super.ensureWellFormed();
    }

    public void ensureNotApplyItself() {
        for (int i = 0; i < constrainedElement.size(); i++) {
            UModelElement model = (UModelElement) constrainedElement.get(i);
            String str = "structural_error.message"; //$NON-NLS-1$
            // Uses equals, so the check fails when any constrained element equals this constraint;
            // the exception carries a message key rather than text.
            if (this.equals(model)) {
                throw new UMLStructuralException(str);
            }
        }
    }

    public void storeState(Hashtable ht) {
        super.storeState(ht);
        // Null fields are skipped, and restoreState keeps the current value for any missing key.
        if (body != null) {
            ht.put("b1", body); //$NON-NLS-1$
        }
        if (constrainedElement != null) {
            ht.put("c22", ColorParser.copyList(constrainedElement)); //$NON-NLS-1$
        }
    }

    public void restoreState(Hashtable ht) {
        UBooleanExpression body = (UBooleanExpression) ht.get("b1"); //$NON-NLS-1$
        if (body != null) {
            this.body = body;
        }
        List res = (List) ht.get("c22"); //$NON-NLS-1$
        if (res != null) {
            constrainedElement = ColorParser.copyList(res);
        }
        super.restoreState(ht);
    }

    public Object clone() {
        UConstraintImp obj = (UConstraintImp) super.clone();
        // The copy starts with its own empty list of constrained elements.
        obj.constrainedElement = new ArrayList(0);
        return obj;
    }

    public boolean attributesEqual(UElement element) {
        if (super.attributesEqual(element)) {
            // Once the superclass check passes, the argument must be a UConstraint, and visibility
            // and body must then both match.
            if (!visibilityEqual((UModelElement) element)) {
                return false;
            }
            UConstraint constraint = (UConstraint) element;
            return IconLoader.objectsEqual(body, constraint.getBody());
        } else {
            return false;
        }
    }

    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        UConstraint constraint = (UConstraint) element;
        body = constraint.getBody();
    }

    public boolean isNameCopied() {
        // Always true for constraints.
        return true;
    }

    public boolean equivalent(UElement element) {
        // Always false, so no element is ever treated as equivalent to a constraint.
        return false;
    }

}
