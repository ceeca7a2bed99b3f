/*
 * Property tabs for packages: four fixed tabs come first, then tagged value, child and relation
 * tabs depending on locale and a view preference.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

public class PackageTabPanel extends PropertyTabPane {

    public PackageTabPanel() {
        addEditorTab(new ProjectPackageTab());
        addEditorTab(new ElementPanelTwo());
        addEditorTab(new GeneralizationPanel());
        addEditorTab(new DependencyView());

        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
                "uml.model_element.package.child_tab.support")) {
            addEditorTab(new ChildTab());
        }
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new RelationTool());
        }
    }

    @Override
    public void onModelSet(UModelElement modelElement) {
        if (modelElement instanceof UStereotype) {
            // Index 1 is always the ElementPanelTwo tab because the first four tabs are added
            // unconditionally, so stereotypes open on it.
            setSelectedIndex(1);
        }
    }
}
