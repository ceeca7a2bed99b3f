package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

public class AttributeLinkResolver extends PropertyTabPane {
    public AttributeLinkResolver() {
        addEditorTab(new CorePlugin());
        // Tagged value and relation tabs only outside the Japanese locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }

    /**
     * An attribute link is edited through its owning instance.
     */
    public UModelElement resolveModelElement(UModelElement me) {
        // The base class resolves first, so a link it returns is still redirected to its instance.
        me = super.resolveModelElement(me);
        if (me instanceof UAttributeLink) {
            return ((UAttributeLink) me).getInstance();
        }
        return me;
    }
}
