package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.ITaggedValue;

/**
 * プロジェクト API のタグ付き値(ITaggedValue)の実装です。<br>
 */
public class TaggedValueAdapter extends ElementAdapterBase implements ITaggedValue {

    public UTaggedValue taggedValue = null;

    public TaggedValueAdapter(UTaggedValue taggedValue) {
        super(taggedValue);
        this.taggedValue = taggedValue;
    }

    /**
     * The owner is the element the tagged value is attached to.
     */
    public IElement getOwner() {
        // The owning model element is wrapped through the factory, so callers get an API element.
        return ElementWrapperFactory.getInstance().wrap(taggedValue.getInvTaggedValue());
    }

    /**
     * The key is the name of the tag.
     * 
     * @see com.fenralia.jude.api.inf.model.ITaggedValue#getKey()
     */
    public String getKey() {
        return taggedValue.getTag().getName();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.ITaggedValue#getValue()
     */
    public String getValue() {
        // The value is the body of the tagged value's value expression.
        return taggedValue.getValue().getBody();
    }
}
