/*
 * Tab pane with comment and element tabs, plus tagged value and relation tool tabs when
 * IconLoader.isNotJapaneseLocale holds. Setting a UStereotype selects index 1, the element tab;
 * other models leave the selection as it is.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * ステレオタイプ編集タブリスト
 *
 */
public class StereotypeTabPane3 extends PropertyTabPane {

  /**
   * コンストラクタ
   */
  public StereotypeTabPane3() {
    super();
    initTabs();

  }

  /**
   * 初期化
   * 
   */
  public void initTabs() {

    // コメントタブ
    addEditorTab(new CommentPropertyPanel());

    // 要素タブ
    addEditorTab(new ElementPanelTwo());

    // The locale-dependent tabs come after the fixed two, so index 1 is always the element tab.
    if (IconLoader.isNotJapaneseLocale()) {
      // タグ付け値
      addEditorTab(new TaggedValuePanel());

      // 関連ツール
      addEditorTab(new RelationTool());
    }

  }

  /**
   * モデル設定時処理
   * 
   * @param me
   *          モデル要素
   */
  public void onModelSet(UModelElement me) {

    if (me instanceof UStereotype) {
      setSelectedIndex(1);
    }
  }
}
