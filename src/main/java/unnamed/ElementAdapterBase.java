package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.jude.api.inf.model.IComment;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.ITaggedValue;

import java.util.List;

/**
 * プロジェクト API の要素(IElement)の実装の基底クラスです。<br>
 * 関係する要素は ElementWrapperFactory で API の要素に変換して返します。
 */
public abstract class ElementAdapterBase implements IElement {

    /**
     * This is set once in the constructor and never checked for null. Every getter dereferences
     * it, so it must not be null.
     */
    private UModelElement element = null;

    /**
     * @param element
     */
    public ElementAdapterBase(UModelElement element) {
        this.element = element;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IElement#getId()
     */
    public String getId() {
        return element.getId();
    }

    /**
     * The owner is the element's XMI namespace (the namespace of a model element, the container of
     * a state vertex, the interaction of a message...), wrapped through the factory.
     * 
     * @see com.fenralia.jude.api.inf.model.IElement#getOwner()
     */
    public IElement getOwner() {
        // Wrapping goes through the shared factory, so the owner comes back as an API element, not
        // a model element.
        return ElementWrapperFactory.getInstance().wrap(element.getXMINamespace());
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IElement#getComments()
     */
    public IComment[] getComments() {
        List comments = element.getAnnotatedElementInv();
        // The comments are the elements that annotate this one, wrapped in list order.
        return (IComment[]) ElementWrapperFactory.getInstance()
                                                 .wrapList(comments)
                                                 .toArray(new IComment[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IElement#getStereotypes()
     */
    public String[] getStereotypes() {
        List stereotypes = element.getStereotypes();
        // The array is sized to the list, so an element with no stereotypes gives an empty array.
        String[] result = new String[stereotypes.size()];
        for (int i = 0; i < stereotypes.size(); i++) {
            // Each stereotype must be a UModelElement; its name string fills the entry at the same
            // index.
            result[i] = ((UModelElement) stereotypes.get(i)).getNameString();
        }
        return result;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IElement#getTaggedValues()
     */
    public ITaggedValue[] getTaggedValues() {
        List taggedValues = element.getTaggedValue();
        // The tagged values are wrapped in list order; an empty list gives an empty array.
        return (ITaggedValue[]) ElementWrapperFactory.getInstance()
                                                     .wrapList(taggedValues)
                                                     .toArray(new ITaggedValue[0]);
    }
}
