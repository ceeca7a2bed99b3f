package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * Tab order matters: onModelSet selects tabs by index.
 */
public class ElementTabbedPane extends PropertyTabPane {
    public ElementTabbedPane() {
        addEditorTab(new ComponentInstanceEditor());
        addEditorTab(new ElementPanelTwo());
        // The first two tabs are always present. The other two are added only when
        // IconLoader.isNotJapaneseLocale() is true.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }

    public void onModelSet(UModelElement umodelelement) {
        // Stereotypes open on the second tab (ElementPanelTwo), everything else on the first,
        // following the add order in the constructor.
        if (umodelelement instanceof UStereotype) {
            setSelectedIndex(1);
        } else {
            setSelectedIndex(0);
        }
    }
}
