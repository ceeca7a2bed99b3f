/*
 * Fills a property tab pane with a fixed sequence of editor tabs at construction. Two more tabs
 * are added only when IconLoader.isNotJapaneseLocale holds. selectTab can switch straight to one
 * tab for a stereotype.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * UseCaseのタブ一式。<br>
 * 
 * 
 * 
 */
public class ElementPropertyTabs3 extends PropertyTabPane {

    /**
     * コンストラクタです。<br>
     */
    public ElementPropertyTabs3() {
        initTabs();
    }

    /**
     * タブを生成、設定します。<br>
     */
    public void initTabs() {
        addEditorTab(new UseCaseProperties());
        addEditorTab(new ElementPanelTwo());
        addEditorTab(new ExtensionPointPropertyView());
        addEditorTab(new PlaceholderElement());
        addEditorTab(new DefaultCurveEdge());
        addEditorTab(new PlaceholderBase());
        addEditorTab(new IncludePropView());
        addEditorTab(new ExtendTablePanel());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }

    /**
     * Stereotypeの場合、対応するタブを選択します。
     */
    public void selectTab(UModelElement element) {
        // Index 1 is the second tab that initTabs adds, the ElementPanelTwo tab; any other element
        // leaves the current selection unchanged.
        if (element instanceof UStereotype) {
            // Stereotype の index
            setSelectedIndex(1);
        }
    }
}
