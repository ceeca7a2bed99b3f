/*
 * Keeps an attribute as a typed reference while the edit-support base class holds it as a general
 * element.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * 属性のラッパー。<br>
 *
 */
public class AttributeWrapper extends ElementEditSupport {

    /**
     * 属性
     */
    private UAttribute attribute = null;

    /**
     * コンストラクタ。
     *
     * @param elem 属性を渡す
     */
    public AttributeWrapper(UElement elem) {
        super(elem);
        // The cast throws ClassCastException unless the element passed is a UAttribute.
        attribute = (UAttribute) elem;
    }

}
