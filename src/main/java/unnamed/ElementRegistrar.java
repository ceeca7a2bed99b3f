/*
 * Registers one UElement in DiagramRegistry, which has two lookups, one by id and one by key, and
 * both are queried with the element's id. register() puts the element in the id lookup, and
 * registerIfUnknown() adds it to the key lookup only when neither lookup holds it. Each path then
 * calls an empty hook that subclasses can override.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class ElementRegistrar {

    private UElement element = null;

    public ElementRegistrar(UElement element) {
        this.element = element;
    }

    public void register() {
        // 既にキャッシュ済みなら何もしません
        if (DiagramRegistry.findById(element.getId()) != null) {
            return;
        }
        // Any key entry for this id is dropped first, so after this step the element sits only in
        // the id lookup.
        DiagramRegistry.removeByKey(element.getId());
        DiagramRegistry.registerById(element);
        onRegistered();
    }

    public void onRegistered() {
    }

    public void registerIfUnknown() {
        if (DiagramRegistry.findById(element.getId()) != null
            || DiagramRegistry.findByKey(element.getId()) != null) {
            return;
        }
        DiagramRegistry.registerByKey(element);
        onNewlyRegistered();
    }

    public void onNewlyRegistered() {
    }

    public boolean isCached(UElement element) {
        return DiagramRegistry.findById(element.getId()) != null;
    }

    public boolean isKnown(UElement element) {
        UElement newMember = DiagramRegistry.findByKey(element.getId());
        if (newMember == null) {
            newMember = DiagramRegistry.findById(element.getId());
        }
        return newMember != null;
    }

}
