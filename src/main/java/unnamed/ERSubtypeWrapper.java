/*
 * Adapts an ERSubtypeRelationship to the IERSubtypeRelationship API. Related model objects are
 * passed through the shared ElementWrapperFactory and cast to API types: the supertype, the
 * subtype, the discriminator attribute and the subtype foreign keys. The logical name and the
 * conclusive flag are read directly from the relationship. The physical name is the body of the
 * tagged value whose tag is named "alias3".
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import com.fenralia.jude.api.inf.model.IERAttribute;
import com.fenralia.jude.api.inf.model.IEREntity;
import com.fenralia.jude.api.inf.model.IERSubtypeRelationship;

import java.util.Iterator;
import java.util.List;

/**
 * IERSubtypeRelationship の実装です。
 * 
 * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
 */
public class ERSubtypeWrapper extends NamedElementAdapter implements
        IERSubtypeRelationship {

    /**
     * The same object is also given to the superclass; this typed copy serves the ER-specific
     * getters.
     */
    private ERSubtypeRelationship relationship;

    public ERSubtypeWrapper(ERSubtypeRelationship relationship) {
        super(relationship);
        this.relationship = relationship;
    }

    // elements ===============================================================
    /**
     * @return サブタイプ関係の親エンティティを取得します。
     * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
     */
    public IEREntity getParent() {
        // The supertype is reported as the parent. The cast expects the factory to return an
        // IEREntity for it.
        return (IEREntity) ElementWrapperFactory.getInstance().wrap(
                relationship.getSupertype());
    }

    /* (非 Javadoc)
     * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
     */
    public IEREntity getChild() {
        ERSubtypeRelationship subtypeRelation = relationship;
        return (IEREntity) ElementWrapperFactory.getInstance().wrap(
                subtypeRelation.getSubtype());
    }

    /* (非 Javadoc)
     * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
     */
    public IERAttribute getDiscriminatorAttribute() {
        return (IERAttribute) ElementWrapperFactory.getInstance()
                .wrap(relationship.getDiscriminatorAttribute());
    }

    /* (非 Javadoc)
     * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
     */
    public IERAttribute[] getForeignKeys() {
        List fkList = relationship.getSubTypeFKs();
        List fkElementList = ElementWrapperFactory.getInstance().wrapList(fkList);
        // toArray with a zero-length IERAttribute array returns a new IERAttribute array sized to
        // the list. A wrapped element that is not an IERAttribute makes it throw
        // ArrayStoreException.
        return (IERAttribute[]) fkElementList.toArray(new IERAttribute[0]);
    }

    /* (非 Javadoc)
     * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
     */
    public boolean isConclusive() {
        return relationship.isConclusive();
    }

    /* (非 Javadoc)
     * @see com.fenralia.jude.api.inf.model.IERSubtypeRelationship
     */
    public String getLogicalName() {
        // The logical name is the element's plain name string.
        return relationship.getNameString();
    }

    public String getPhysicalName() {
        return getTagValue( "alias3" );
    }

    /**
     * Scans the tagged values in order and returns the value body of the first one whose tag name
     * equals key exactly. Returns an empty string when none matches.
     */
    private String getTagValue(String key) {
        final ERSubtypeRelationship er = relationship;

        final List taggedValues = er.getTaggedValue();
        for (Iterator taggedValueItr = taggedValues.iterator(); taggedValueItr.hasNext(); ) {
            final UTaggedValue tv = ( UTaggedValue)taggedValueItr.next();
            if (key.equals(tv.getTag().getName())){
                return ( tv.getValue()).getBody();
            }
        }
        return "";
    }


}
