/*
 * Rebuilds the external tool submenu of the project window from the stored list of external tool
 * commands. Items after the "CustomizeExternalTool" entry are removed, then a separator and one
 * numbered item for each command are appended. Nothing happens when there is no project window or
 * no such submenu.
 */
package unnamed;

import java.util.List;

/**
 * 外部ツールメニュー項目を更新するクラス。
 *
 */
public class ExternalToolMenuUpdater
        extends PropertyActionBinding {

    public void update() {
        rebuildExternalToolMenu();
    }

    private void rebuildExternalToolMenu() {
        MainWindow mw = AppContext.sessionManager.getProjectPane();
        if (mw == null) {
            return;
        }

        ActionMenuItem menu =
                findChildItem(mw.getStatusBar(),
                              "managementview.menu.tool",
                              "managementview.menu.tool.external_tool");
        if (menu == null) {
            return;
        }

        // CustomizeExternalTool より後ろの項目を削除
        ItemHolder[] items = menu.getChildren();
        int index = indexOfItem(items, "CustomizeExternalTool");
        // Each pass removes the item just after the marker, so the loop runs once for each
        // trailing item: with five items and the marker at index 2, items 3 and 4 go in two
        // passes.
        for (int i = index + 1; i < items.length; i++) {
            menu.removeItemAt(index + 1);
        }

        // 外部ツールリストの取得
        List commands = AppContext.recentHistory.getExternalTools();
        if (commands.size() > 0) {
            menu.addSeparator();
        }

        // 外部ツールリストからメニューの再構築
        for (int i = 0; i < commands.size(); i++) {
            menu.addItem(createExternalToolItem(
                    "ExecuteExternalTool", i, (String) commands.get(i)));
        }
    }

    public ActionMenuItem createExternalToolItem(
            String cmd, int index, String label) {
        // The number is 1-based, so index 0 gives "1"; the mnemonic takes only the first
        // character, so "10" gives '1'.
        String shortcut = String.valueOf(index + 1);
        ActionMenuItem item = AppContext.FigureFactory.createMenuItem(shortcut + " " +
                AppContext.viewPreferences.getStringWithDefault(label + ".label"));
        // The action string joins the command name and the tool label with "%".
        String action = cmd + "%" + label;
        item.setText(action);
        item.addActionListener(new ToolAction(action));
        item.setMnemonic(shortcut.charAt(0));

        return item;
    }
}
