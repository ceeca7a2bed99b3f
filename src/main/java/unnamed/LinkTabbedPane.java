/*
 * Property tab pane for a UML link: a header tab, one tab per link end, and a tagged-value tab
 * shown in some locales. resolveModelElement maps a link end that is handed in to its owning link,
 * so the tabs always edit the whole link. updateTabs then gives each tab its part of that link,
 * and onModelSet picks the tab to show first.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * リンクプロパティの表示用タブパネルです。
 *
 */
public class LinkTabbedPane extends PropertyTabPane {

    /**
     * ヘッダーパネルです。
     */
    private ModelElementTab headerPane = null;

    /**
     * ロールタブです。
     */
    private LinkEndPanel[] roleTabs = new LinkEndPanel[2];

    /**
     * 付加情報タブです。
     */
    private TaggedValuePanel infoPane;

    /**
     * Tabs are added in the order header (0), role A (1), role B (2); onModelSet relies on these
     * indexes.
     */
    public LinkTabbedPane() {
        super();
        headerPane = new ModelElementTab();
        addEditorTab(headerPane);

        for (int i = 0; i < roleTabs.length; i++) {
            if (i == 0) {
                roleTabs[i] = new LinkEndPanel("projectview.tab.role_a.label");
            } else {
                roleTabs[i] = new LinkEndPanel("projectview.tab.role_b.label");
            }
            addEditorTab(roleTabs[i]);
        }

        // The tagged-value panel is always built and always receives the model in updateTabs. It
        // becomes a tab only when IconLoader.isNotJapaneseLocale() returns true.
        infoPane = new TaggedValuePanel();

        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(infoPane);
        }

    }

    /* ------------ 編集対象モデルの設定 ------------- */

    public UModelElement resolveModelElement(UModelElement me) {
        UModelElement e = super.resolveModelElement(me);
        // リンクエンド に対しては リンクがプロパティの対象となる。
        if (e instanceof ULinkEnd) {
            return ((ULinkEnd) e).getLink();
        }
        return e;
    }

    /**
     * 各タブに編集対象のモデルを設定します。
     */
    public void updateTabs() {
        headerPane.setModelElement(model);
        infoPane.setModelElement(model);

        // The model must be a ULink here. The connection at position i goes to the role panel at
        // position i.
        List list = ((ULink) model).getConnections();
        for (int i = 0; i < list.size(); i++) {
            roleTabs[i].setModelElement((ULinkEnd) list.get(i));
        }
    }

    public void onModelSet(UModelElement model) {
        if (model instanceof ULink) {
            setSelectedIndex(0);
        } else if (model instanceof ULinkEnd) {
            // リンクエンドが渡される場合がある
            ULink me = ((ULinkEnd) model).getLink();
            // Ends are compared by identity: the first end opens role A (1) and the second opens
            // role B (2). An end matching neither leaves the selection unchanged.
            if (me.getConnection(0) == model) {
                setSelectedIndex(1);
            } else if (me.getConnection(1) == model) {
                setSelectedIndex(2);
            }
        }
    }

}
