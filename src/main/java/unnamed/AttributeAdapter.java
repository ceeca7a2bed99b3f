package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import com.fenralia.jude.api.inf.model.IAssociation;
import com.fenralia.jude.api.inf.model.IAttribute;
import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IMultiplicityRange;

import java.util.ArrayList;
import java.util.List;

/**
 * プロジェクト API の属性(IAttribute)の実装です。<br>
 * 属性と、クラスから見た関連の相手側の関連端の両方を表します。
 */
public class AttributeAdapter extends NamedElementAdapter implements IAttribute {

    /**
     * Either a UAttribute or a UAssociationEnd, depending on the constructor; methods that differ
     * for ends test it with instanceof.
     */
    public UProperty property = null;

    /**
     * @param attribute 属性
     */
    public AttributeAdapter(UAttribute attribute) {
        super(attribute);
        this.property = attribute;
    }

    /**
     * @param associationEnd 関連端
     */
    public AttributeAdapter(UAssociationEnd associationEnd) {
        super(associationEnd);
        this.property = associationEnd;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IAttribute#getType()
     */
    public IClass getType() {
        return (IClass) ElementWrapperFactory.getInstance().wrap(property.getType());
    }

    /**
     * The type expression is the name of the type classifier, as for parameters.
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#getTypeExpression()
     */
    public String getTypeExpression() {
        // Unlike getType, this calls a method on the type, so a property without a type throws
        // NullPointerException here.
        return property.getType().getNameString();
    }

    /**
     * No initial value gives an empty string.
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#getInitialValue()
     */
    public String getInitialValue() {
        UExpression expression = property.getInitialValue();
        if (expression == null) {
            return "";
        }
        // The expression's body is itself an object whose body is the text.
        return expression.getBody().getBody();
    }

    /**
     * Changeable means the changeability kind is NONE (neither frozen nor add-only).
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#isChangeable()
     */
    public boolean isChangeable() {
        return property.getChangeable().equals(UChangeableKind.NONE);
    }

    /**
     * A plain attribute without an association gives null.
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#getAssociation()
     */
    public IAssociation getAssociation() {
        return (IAssociation) ElementWrapperFactory.getInstance().wrap(property.getAssociation());
    }

    /**
     * Only association ends have qualifiers; an attribute gives an empty array.
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#getQualifiers()
     */
    public IAttribute[] getQualifiers() {
        List qualifiers = new ArrayList();
        if (property instanceof UAssociationEnd) {
            // The end's own qualifier list replaces the empty default; attributes keep the empty
            // list.
            qualifiers = ((UAssociationEnd) property).getQualifiers();
        }
        // The typed empty array makes toArray return IAttribute[]; an empty list gives a
        // zero-length array.
        return (IAttribute[]) ElementWrapperFactory.getInstance()
                                                   .wrapList(qualifiers)
                                                   .toArray(new IAttribute[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IAttribute#getMultiplicity()
     */
    public IMultiplicityRange[] getMultiplicity() {
        return ElementWrapperFactory.getInstance()
                                    .wrapMultiplicityRanges(property.getMultiplicity()
                                                                    .getMultiplicityRanges());
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IAttribute#isDerived()
     */
    public boolean isDerived() {
        // Derivation is decided by SimpleModelElement, for attributes and association ends alike.
        return SimpleModelElement.isDerivedElement(property);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IAttribute#isComposite()
     */
    public boolean isComposite() {
        return property.isComposite();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IAttribute#isAggregate()
     */
    public boolean isAggregate() {
        // The constant is the receiver, so a null aggregation gives false rather than throwing.
        return UAggregationKind.AGGREGATE.equals(property.getAggregation());
    }

    /**
     * An association end is enabled as an attribute when it is navigable; an attribute always is.
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#isEnable()
     */
    public boolean isEnable() {
        if (property instanceof UAssociationEnd) {
            return ((UAssociationEnd) property).isNavigable();
        }
        return true;
    }

    /**
     * Static means the owner scope is CLASSIFIER, as for operations.
     * 
     * @see com.fenralia.jude.api.inf.model.IAttribute#isStatic()
     */
    public boolean isStatic() {
        return property.getOwnerScope().equals(UScopeKind.CLASSIFIER);
    }

    /**
     * The visibility is the attribute's own, as for operations.
     */
    public boolean isPublicVisibility() {
        // When the visibility is one of these four kinds, exactly one of the four visibility
        // checks is true.
        return property.getVisibility().equals(UVisibilityKind.PUBLIC);
    }

    public boolean isProtectedVisibility() {
        return property.getVisibility().equals(UVisibilityKind.PROTECTED);
    }

    public boolean isPrivateVisibility() {
        return property.getVisibility().equals(UVisibilityKind.PRIVATE);
    }

    public boolean isPackageVisibility() {
        return property.getVisibility().equals(UVisibilityKind.PACKAGE);
    }
}
