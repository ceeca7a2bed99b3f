/*
 * Registers an owned model element and, when it is newly registered, also registers the namespace
 * that owns it, through the registrar the diagram registry creates for that namespace. An element
 * without a namespace is only registered itself.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 *  オーナーシップ
 */
public class ElementOwnershipItem extends ElementRegistrar {

    /**
     * インスタンスを生成します。<br>
     */
    public ElementOwnershipItem(UElement element) {
        super(element);
        // The cast means every element passed in must also be a UElementOwnership, or construction
        // fails.
        ownership = (UElementOwnership) element;
    }

    /**
     * @see ElementRegistrar#onNewlyRegistered()
     */
    public void onNewlyRegistered() {
        super.onNewlyRegistered();

        UNamespace namespace = ownership.getNamespace();
        if (namespace != null) {
            DiagramRegistry diagramRegistry = DiagramRegistry.getInstance();
            ElementRegistrar registrar = diagramRegistry.createPresentation(namespace);
            // createPresentation must return non-null for any namespace, or this throws.
            registrar.registerIfUnknown();
        }
    }

    public UElementOwnership ownership = null;
}
