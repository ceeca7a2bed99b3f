package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * Property tabs of an attribute without an owner. The first three tabs are always added in this order, so the fixed
 * indices in onModelSet stay valid.
 */
public class OwnerlessAttributeTabPane extends PropertyTabPane {
    public OwnerlessAttributeTabPane() {
        addEditorTab(new OwnerlessAttributePropertyPanel());
        addEditorTab(new ElementPanelTwo());
        addEditorTab(new ConnectorPropViewBase());
        // The tagged value and relation tabs come after the fixed three, so indices 1 and 2 used
        // in onModelSet stay the same in every locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }

    /**
     * Any element that is neither a stereotype nor a constraint leaves the selected tab unchanged.
     */
    public void onModelSet(UModelElement modelElement) {
        if (modelElement instanceof UStereotype) {
            setSelectedIndex(1);//ElementPanelTwo
        } else if (modelElement instanceof UConstraint) {
            setSelectedIndex(2);//ConnectorPropViewBase
        }
    }
}
