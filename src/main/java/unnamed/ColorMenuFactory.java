package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * ツールボタンのドロップダウンメニュー(色メニュー)を作成し、保持します。
 * A menu is defined in the resources under "group name.command" and is built once, then shared
 * by every button of that group and command.
 */
public class ColorMenuFactory {

    /** メニューのキーからポップアップメニューへのマップ */
    private static Map menus = new HashMap();

    /**
     * 指定したグループとコマンドのポップアップメニューを取得します。
     *
     * @param groupName ポップアップメニューの登録先グループ名
     * @param command ボタンのコマンド
     * @return the popup menu, or null when the resources do not define it
     */
    public PopupMenu getPopupMenu(String groupName, String command) {
        // For example, group "tools" and command "fill" give the key "tools.fill".
        String key = groupName + "." + command;
        // The map is static, so all factory instances share the menus built so far.
        PopupMenu menu = (PopupMenu) menus.get(key);
        if (menu == null) {
            ResourceUiFactory factory = new ResourceUiFactory(ResourceManager.getInstance());
            if (factory.findMenuDefinition(key) == null) {
                // A missing definition is not cached, so each later call looks it up again.
                return null;
            }
            menu = new ColorMenuHost(factory.createPopupMenu(key));
            menus.put(key, menu);
        }
        return menu;
    }
}
