package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * Property tabs of a classifier. Tab order matters: onModelSet selects the stereotype tab by
 * index.
 */
public class ClassifierTabPane extends PropertyTabPane {
    public ClassifierTabPane() {
        addEditorTab(new ClassifierPropertyPanel());
        addEditorTab(new AttributePanel());
        addEditorTab(new OperationPanel());
        // Must stay the fourth tab: onModelSet selects index 3 for stereotypes.
        addEditorTab(new ElementPanelTwo());
        addEditorTab(new ConnectorPropViewBase());
        addEditorTab(new GeneralizationPropPanel());
        addEditorTab(new RealizationTablePanel());
        addEditorTab(new UsageTablePanel());
        addEditorTab(new DependencyPropertyPanel());
        addEditorTab(new AssociationTablePanel());
        addEditorTab(new PropertyTab());
        // The tabs added only under a locale or property setting all come after index 3. This
        // keeps setSelectedIndex(3) on ElementPanelTwo whatever the settings.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
        // The child tab appears only when this application property is enabled.
        if (AppContext.viewPreferences.getBooleanWithDefault(
                "uml.model_element.package.child_tab.support")) {
            addEditorTab(new ChildTab());
        }
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new RelationTool());
        }
    }

    public void onModelSet(UModelElement modelElement) {
        // Stereotypes open on the stereotype tab (ElementPanelTwo); other elements keep the
        // current selection.
        if (modelElement instanceof UStereotype) {
            setSelectedIndex(3);
        }
    }
}
