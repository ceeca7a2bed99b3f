/*
 * Clones ER attributes and entities for the project-copy command it extends. cloneElement builds
 * the copy, copies the original's tagged values onto it, and then appends a numbered suffix to its
 * alias3. Any other element type yields null and nothing else is done. The suffix counter, the
 * document and the copy maps come from the parent class and are shared across calls, so the
 * numbering carries on from one clone to the next.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;
import java.util.List;

public class CloneERModelFromPrjCommand extends CloneModelFromPrjCommand {

    public UModelElement cloneElement(UModelElement element)
            throws IllegalModelTypeException {
        UModelElement copy = null;
        // Attributes reaching here are cast to ERAttribute, so they must be ER attributes.
        if (element instanceof UAttribute) {
            copy = cloneAttribute((ERAttribute) element, true);
        }
        else if (element instanceof EREntity) {
            copy = cloneEntity((EREntity) element, true);
        }
        // A null copy skips both the tagged-value copy and the suffix.
        if (copy != null) {
            copyTaggedValues(copy, element);
            appendAliasSuffix(copy);
        }

        return copy;
    }

    /* 物理名(alias3)が空でなければ連番のsuffixをつける。
     */
    private void appendAliasSuffix(UModelElement e) {
        SimpleModelElement s = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(e);
        String alias = s.getAlias3();
        // For example, alias CUSTOMER with counter 5 becomes CUSTOMER_5 and the counter moves to
        // 6. An empty alias leaves both unchanged.
        if (!alias.equals("")) {
            s.setAlias3(alias + "_" + suffixCounter++);
        }
        //エンティティのリレーションにもsuffixをつける
        if (e instanceof EREntity) {
            updateRelationships((EREntity) e);
        }
    }

    /**
     * Suffixes the relationship behind each association end, then each subtype relationship among
     * the entity's generalizations. Each one takes its own counter value.
     */
    private void updateRelationships(EREntity e) {
        Iterator i = e.getAssociationEnds().iterator();
        while (i.hasNext()) {
            ERRelationshipEnd end = (ERRelationshipEnd) i.next();
            ERRelationship r = (ERRelationship) end.getAssociation();
            appendAliasSuffix(r);
        }
        i = e.getGeneralizations().iterator();
        while (i.hasNext()) {
            ERSubtypeRelationship r = (ERSubtypeRelationship) i.next();
            appendAliasSuffix(r);
        }
    }

    /**
     * For each tagged value of the original, an existing key on the copy is overwritten. A missing
     * key is created on the copy through the wrapper of the original tagged value, which is then
     * given the same tag and value.
     */
    private void copyTaggedValues(UModelElement copiedElement, UModelElement element) {
        SimpleModelElement copier =
                (SimpleModelElement) SimpleUmlUtil.getSimpleUml(copiedElement);

        List taggedValues = element.getTaggedValue();
        for (Iterator i = taggedValues.iterator(); i.hasNext();) {
            UTaggedValue v = (UTaggedValue) i.next();
            String key = v.getTag().getName();
            String value = v.getValue().getBody();
            if (copier.getTaggedValue(key) != null) {
                copier.setTaggedValue(key, value);
            }
            else {
                SimpleTaggedValue t = (SimpleTaggedValue) SimpleUmlUtil.
                        getSimpleUml(v);
                t.createTaggedValue(copiedElement);
                t.setTag(key);
                t.setValue(value);
            }
        }
    }

    private UAttribute cloneAttribute(ERAttribute a, boolean needAppend) {

        // The wrapper is bound to the inherited document and is used both to create the copy and
        // for the setters below.
        SimpleERAttribute sa = new SimpleERAttribute(document);
        String name = getCopyName(a, needAppend);
        SimpleModelElement instance = (SimpleModelElement) SimpleUmlUtil.
                getSimpleUml(a);
        String alias = instance.getAlias3();

        // The new attribute is created in the original's owning entity, under the copy name and
        // with the original's type.
        ERAttribute copy = sa.createERAttribute(
                (EREntity) a.getNamespace(),
                name,
                a.getType()
                );
        copy.copyAttributes(a);
        // The alias is copied as is; the numbered suffix is added by appendAliasSuffix.
        if (!alias.equals("")) {
            sa.setAlias3(alias);
        }
        // The primary-key and not-null flags are set from the original through the wrapper after
        // copyAttributes.
        sa.setPrimaryKey(a.isPrimaryKey());

        // 主キーでない外部キーは外部キーの指定を外す
        if (!a.isPrimaryKey() && a.isForeignKey()) {
            sa.setForeignKey(false);
        }

        sa.setNotNull(a.isNotNull());

        return copy;
    }

    /**
     * Creates an empty entity with the copy name in the original's namespace. Its attributes are
     * not copied here.
     */
    private UModelElement cloneEntity(EREntity e, boolean needAppend) {
        String name = getCopyName(e, needAppend);
        SimpleEREntity se = new SimpleEREntity(document);
        EREntity result = se.createEntity(e.getNamespace(), name);
        // Records the original-to-copy pair in copyMaps, both ways.
        copyMaps.getOriginalToCopy().put(e, result);
        copyMaps.getCopyToOriginal().put(result, e);

        return result;
    }

}
