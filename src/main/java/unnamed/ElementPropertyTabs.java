/*
 * Builds a property tab pane with basic, stereotype and constraint editors, plus a tagged-value
 * tab only when IconLoader.isNotJapaneseLocale() is true, and switches tabs to suit the element
 * set.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * 各種プロパティタブ
 *
 */
public class ElementPropertyTabs extends PropertyTabPane {
    /**
     * 各種プロパティタブを生成する。
     */
    public ElementPropertyTabs() {
        // タブ1:基本
        addEditorTab(new DependencyPropertyView());

        // タブ2:ステレオタイプ
        addEditorTab(new ElementPanelTwo());

        // タブ3:制約
        addEditorTab(new ConnectorPropViewBase());

        // タブ4:タグ付き値
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
    }

    /**
     * モデル要素の種類に応じたタブを選択する。
     * ステレオタイプならステレオタイプタブ、制約なら制約タブを選択する。
     */
    public void onModelSet(UModelElement umodelelement) {
        // Indices 1 and 2 follow the constructor's add order; other element types keep the current
        // tab.
        if (umodelelement instanceof UStereotype) {
            setSelectedIndex(1);
        }
        else if (umodelelement instanceof UConstraint) {
            setSelectedIndex(2);
        }
    }
}
