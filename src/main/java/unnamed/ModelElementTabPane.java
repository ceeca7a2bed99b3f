/*
 * Tab pane with message, element and connector editor tabs, plus a tagged value tab when
 * IconLoader.isNotJapaneseLocale holds. onModelSet shows tab 1 for a UStereotype, tab 2 for a
 * UConstraint and tab 0 for anything else.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * モデルの編集パネルを提供するクラス
 */
public class ModelElementTabPane extends PropertyTabPane {

  /**
   * コンストラクタ。
   */
  public ModelElementTabPane() {
    addEditorTab(new MessagePropertyPanel());
    addEditorTab(new ElementPanelTwo());
    addEditorTab(new ConnectorPropViewBase());
    // The optional tab is added last, so indices 0 to 2 mean the same tabs in every locale.
    if (IconLoader.isNotJapaneseLocale()) {
      addEditorTab(new TaggedValuePanel());
    }

  }

  /**
   * モデルをタブペインにセットする。
   * @param me モデル
   */
  public void onModelSet(UModelElement me) {
    int tabIndex;
    if (me instanceof UStereotype) {
      tabIndex = 1;
    } else if (me instanceof UConstraint) {
      tabIndex = 2;
    } else {
      tabIndex = 0;

    }
    setSelectedIndex(tabIndex);

  }

}
