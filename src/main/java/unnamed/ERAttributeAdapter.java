package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import com.fenralia.jude.api.inf.model.IConstraint;
import com.fenralia.jude.api.inf.model.IERAttribute;
import com.fenralia.jude.api.inf.model.IERDatatype;
import com.fenralia.jude.api.inf.model.IERDomain;
import com.fenralia.jude.api.inf.model.IERRelationship;
import com.fenralia.jude.api.inf.model.IERSubtypeRelationship;

import java.util.Iterator;
import java.util.List;

/**
 * プロジェクト API のER属性(IERAttribute)の実装です。<br>
 */
public class ERAttributeAdapter extends AttributeAdapter implements IERAttribute {

    /**
     * The same object is passed to the superclass; this field keeps its ERAttribute type for the
     * ER-specific calls below.
     */
    public ERAttribute attribute = null;

    public ERAttributeAdapter(ERAttribute attribute) {
        super(attribute);
        this.attribute = attribute;
    }

    public String getLogicalName() {
        return attribute.getNameString();
    }

    /**
     * The physical name is stored as a tagged value, as for entities; it is empty when the tag is
     * absent.
     */
    public String getPhysicalName() {
        // This is the "alias3" tag, the key ERRelationshipBasePanel also writes the physical name
        // under.
        return getTaggedValueBody("alias3");
    }

    public boolean isPrimaryKey() {
        return attribute.isPrimaryKey();
    }

    public boolean isForeignKey() {
        return attribute.isForeignKey();
    }

    /**
     * The domain is the attribute's type when that type is a domain; otherwise null.
     */
    public IERDomain getDomain() {
        UClassifier type = attribute.getType();
        if (type != null && SimpleClassifier.isDomain(type)) {
            // The cast holds only if the factory wraps a domain classifier as an IERDomain;
            // otherwise it throws ClassCastException.
            return (IERDomain) ElementWrapperFactory.getInstance().wrap(type);
        }
        return null;
    }

    /**
     * A domain type is resolved to its underlying ER data type.
     */
    public IERDatatype getDatatype() {
        // A new SimpleERAttribute with a null first argument is built on every call and used only
        // to read, so nothing is cached between calls.
        UClassifier datatype = new SimpleERAttribute(null, attribute).getERDatatype();
        return (IERDatatype) ElementWrapperFactory.getInstance().wrap(datatype);
    }

    public String getLengthPrecision() {
        return new SimpleERAttribute(null, attribute).getLengthAndPrecision();
    }

    public boolean isNotNull() {
        return attribute.isNotNull();
    }

    public String getDefaultValue() {
        return new SimpleERAttribute(null, attribute).getDefault();
    }

    public IConstraint getConstraint(String name) {
        return (IConstraint) ElementWrapperFactory.getInstance().wrap(attribute.getERConstraint(name));
    }

    public IERAttribute getReferencedPrimaryKey() {
        return (IERAttribute) ElementWrapperFactory.getInstance().wrap(attribute.getReferencedPrimaryKey());
    }

    public IERAttribute[] getReferencedForeignKeys() {
        List keys = ElementWrapperFactory.getInstance().wrapList(attribute.getReferencedForeignKeys());
        // The zero-length array only gives the element type; an empty list gives an empty array.
        return (IERAttribute[]) keys.toArray(new IERAttribute[0]);
    }

    public IERRelationship getReferencedRelationship() {
        return (IERRelationship) ElementWrapperFactory.getInstance().wrap(attribute.getReferencedRelationship());
    }

    public IERSubtypeRelationship[] getReferencedSubtypeRelationships() {
        List relationships = ElementWrapperFactory.getInstance()
                                                  .wrapList(attribute.getReferencedSubtypeRelationships());
        return (IERSubtypeRelationship[]) relationships.toArray(new IERSubtypeRelationship[0]);
    }

    public IERSubtypeRelationship getSubtypeForeignKeyInv() {
        return (IERSubtypeRelationship) ElementWrapperFactory.getInstance()
                                                             .wrap(attribute.getSubTypeForeignKeyInv());
    }

    /**
     * Returns the body of the first tagged value whose tag name matches, or an empty string.
     */
    private String getTaggedValueBody(String tagName) {
        // Tags are compared in list order, and the first match wins even if a later tag has the
        // same name.
        List tagValues = attribute.getTaggedValue();
        for (Iterator it = tagValues.iterator(); it.hasNext();) {
            UTaggedValue tag = (UTaggedValue) it.next();
            // A tag whose name is null never matches, because the comparison starts from tagName.
            if (tagName.equals(tag.getTag().getName())) {
                return tag.getValue().getBody();
            }
        }
        // This is also the result when the attribute has no tagged values at all.
        return "";
    }
}
