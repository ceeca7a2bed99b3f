/*
 * Exposes an ERRelationship through the IERRelationship interface, mostly by forwarding each query
 * to the wrapped object. Related entities and foreign-key attributes are converted through the
 * shared ElementWrapperFactory instance before being returned. The physical name is read from the
 * relationship's tagged values, not from a dedicated field.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import com.fenralia.jude.api.inf.model.IERAttribute;
import com.fenralia.jude.api.inf.model.IEREntity;
import com.fenralia.jude.api.inf.model.IERRelationship;

import java.util.Collection;
import java.util.Iterator;

public class ERRelationshipWrapper
        extends NamedElementAdapter
        implements IERRelationship {

    private ERRelationship relationship;
    
    public ERRelationshipWrapper(ERRelationship relationship) {
        super(relationship);
        this.relationship = relationship;
    }
    
    public String getLogicalName() {
        return relationship.getNameString();
    }
    
    public String getPhysicalName() {
        // Returns an empty string when no tag named alias3 is present.
        return findTaggedValue("alias3");
    }

    public IEREntity getChild() {
        return (IEREntity) ElementWrapperFactory.getInstance()
                .wrap(relationship.getChild());
    }

    public IEREntity getParent() {
        return (IEREntity) ElementWrapperFactory.getInstance()
                .wrap(relationship.getParent());
    }

    /**
     * The wrapped foreign keys are copied into a typed array; an empty foreign-key list yields an
     * empty array.
     */
    public IERAttribute[] getForeignKeys() {
        return (IERAttribute[]) ElementWrapperFactory.getInstance()
                .wrapList(relationship.getFKs()).toArray(new IERAttribute[0]);
    }

    public String getVerbPhraseChild() {
        return relationship.getVerbPhraseChild();
    }

    public String getVerbPhraseParent() {
        return relationship.getVerbPhraseParent();
    }

    public boolean isIdentifying() {
        return relationship.isIdentifying();
    }

    public boolean isMultiToMulti() {
        return relationship.isMultiToMulti();
    }

    public boolean isNonIdentifying() {
        return relationship.isNonIdentifying();
    }

    /**
     * Returns the wrapped relationship's parent optionality flag unchanged.
     */
    public boolean isParentRequired() {
        return relationship.getParentOptionality();
    }
    
    /**
     * Walks the tagged values in iteration order and returns the body of the first one whose tag
     * name equals key, so among duplicate tags the first one wins.
     */
    private String findTaggedValue(String key) {
        Collection values = relationship.getTaggedValue();
        for (Iterator i = values.iterator(); i.hasNext();) {
            UTaggedValue tagged = (UTaggedValue) i.next();
            if (key.equals(tagged.getTag().getName())) {
                return tagged.getValue().getBody();
            }
        }
        return "";
    }
}
