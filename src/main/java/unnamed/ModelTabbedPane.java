package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

public class ModelTabbedPane extends PropertyTabPane {
    public ModelTabbedPane() {
        addEditorTab(new BasePropertyPanel());
        // The project's stereotype definitions and their icons (SetStereotypeIconCommand).
        addEditorTab(new StereotypeSelectionComponent());
        
        // The ChildTab is added only when this resource flag is true; otherwise the base tab is
        // the only tab.
        if (AppContext.viewPreferences
                .getBooleanWithDefault(
                    "uml.model_element.package.child_tab.support")) {
            addEditorTab(new ChildTab());
        }
    }
    
    public void onModelSet(UModelElement model) {
        if (model instanceof UStereotype
                && AppContext.viewPreferences
                    .getBooleanWithDefault(
                        "uml.model_element.package.child_tab.support")) {
            // Index 2 is the ChildTab, which exists only when the flag above added it.
            setSelectedIndex(2);
        }
    }
}
