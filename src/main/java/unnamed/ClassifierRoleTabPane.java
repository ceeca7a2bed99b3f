package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * Property tabs of a classifier role. Tab order matters: onModelSet selects tabs by index.
 */
public class ClassifierRoleTabPane extends PropertyTabPane {
    public ClassifierRoleTabPane() {
        addEditorTab(new ClassifierRolePanel());
        addEditorTab(new ElementPanelTwo());
        // These tabs come after index 1, so the indexes used in onModelSet stay valid in every
        // locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }

    public void onModelSet(UModelElement umodelelement) {
        // Stereotypes open on the second tab (ElementPanelTwo), everything else on the first.
        if (umodelelement instanceof UStereotype) {
            setSelectedIndex(1);
        } else {
            setSelectedIndex(0);
        }
    }
}
