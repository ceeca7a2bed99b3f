/*
 * Builds a tabbed property pane for components, and picks a tab each time a model element is set.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * コンポーネントのプロパティタブスペーン。<br>
 *
 */
public class ElementPropertyTabs2 extends PropertyTabPane {
    
    /**
     * コンストラクタ。
     */
    public ElementPropertyTabs2() {
        addEditorTab(new ComponentPropertyPanel());
        addEditorTab(new ElementPanelTwo());
        // These two tabs exist only outside a Japanese locale, so onModelSet selects only among
        // the first two tabs, which every locale has.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
    
    public void onModelSet(UModelElement model) {
        if (model instanceof UStereotype) {
            setSelectedIndex(1); // Stereotypeだったら ElementPanelTwo を選択する
        } else {
            setSelectedIndex(0); // そうでなければ ComponentPropertyPanel を選択する
        }
    }
}
