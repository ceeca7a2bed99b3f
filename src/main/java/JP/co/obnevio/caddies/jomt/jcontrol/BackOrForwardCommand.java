/*
 * Shared logic for jumping to a recorded history entry. An entry is a key string whose last
 * colon-separated part is an editor hash code and whose second-to-last part is an editor type;
 * everything before those two parts is an element id. Subclasses supply the key through
 * getHistoryKey and usually set index first. navigate reactivates an open editor whose hashCode
 * matches; otherwise it opens the element with each configured editor whose type matches.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.MissingResourceException;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CommandFactory;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * 操作ヒストリの一覧で選択した過去の操作に戻る、または最新（初期）
 * の状態に復旧するためのコマンドの抽象スーパークラスです。
 * @see JP.co.obnevio.caddies.jomt.jcontrol.BackToCommand
 */
public abstract class BackOrForwardCommand extends BaseCommand {

    /**
     * Stays -1 until setParameter runs; subclasses read it to choose the history entry.
     */
    public int index = -1;

    /**
     * 実行するコマンドの番号をセットします。
     * 
     * @param index コマンドの番号
     */
    public void setParameter(String index) {
            // A non-numeric string throws NumberFormatException here.
            this.index = Integer.parseInt(index);
    }

    /**
     * ヒストリキーを返します。
     * 
     * @return ヒストリキー
     */
    public abstract String getHistoryKey();

    /**
     * ヒストリキーのハッシュコードに一致する表示を返します。
     * 
     * @return 一致する表示。存在しなければ null
     */
    public AbstractDiagramView findHistoryEntry() {
        AbstractDiagramView history = null;
        String viewKey = getHistoryKey();
        // Takes the text after the last colon, or the whole key when there is none. For example,
        // "abc:ClassDiagram:12345" gives "12345".
        String viewId = viewKey.substring(viewKey.lastIndexOf(':') + 1);

        for (Object entry : AppContext.sessionManager.getEditors()) {
            // Matching is by hashCode only, and a later match overwrites an earlier one. A
            // non-numeric last part throws NumberFormatException.
            if (entry.hashCode() == Integer.parseInt(viewId)) {
                history = (AbstractDiagramView) entry;
            }
        }
        return history;
    }

    /**
     * 履歴として保持している表示からモデル要素を抽出します。
     * 
     * @return モデル要素。存在しなければ null
     */
    public UModelElement findTargetElement() {
        UModelElement element = null;

        String targetKey = getHistoryKey();
        // Drops the last part: "abc:ClassDiagram:12345" becomes "abc:ClassDiagram".
        targetKey = targetKey.substring(0, targetKey.lastIndexOf(':'));

        // Drops the type part as well, leaving "abc" as the id to search under the project root.
        String elementKey = targetKey.substring(0, targetKey.lastIndexOf(':'));
        element = (UModelElement) ElementUtil.findElementOrPresentationById(AppContext.recentHistory.getCurrentProject().doc.getRoot(), elementKey);

        return element;
    }

    /**
     * 履歴として保持している表示から、表示できるエディタの形式を抽出します。
     * 
     * @return エディタの名称
     */
    public String getEditorType() {
        String historyKey = getHistoryKey();
        historyKey = historyKey.substring(0, historyKey.lastIndexOf(':'));

        // Returns the second-to-last part of the key, "ClassDiagram" in the example above.
        return historyKey.substring(historyKey.lastIndexOf(':') + 1);
    }

    /**
     * 現在の操作でのコマンドを実行し、エディタ表示します。
     */
    public void navigate() {
        AbstractDiagramView history = findHistoryEntry();
        // An already open editor is preferred: it becomes the active window and nothing new is
        // opened.
        if (history != null) {
            AppContext.sessionManager.deactivateWindow(AppContext.sessionManager.getActiveWindow());
            AppContext.sessionManager.setActiveWindow(history);
            AppContext.sessionManager.redraw();
            return;
        }

        // May be null when no element has that id; the value is still passed to openEditor below.
        UModelElement element = findTargetElement();
        try {
            String[] editors = ResourceManager.getInstance()
                    .getStringArray("editors");
            String type = getEditorType();
            // Every configured editor whose type matches gets its own open command, so several
            // matches open several editors.
            for (int i = 0; i < editors.length; i++) {
                // Because resolveResource returns the key itself when the resource is missing, an
                // unconfigured editor compares its raw key against the type.
                String name = resolveResource(editors[i] + ".type");
                if (name.equals(type)) {
                    // The command name comes from the editor's command_to_open resource, and the
                    // created command is cast to AbstractEditorOpenCommand.
                    AbstractEditorOpenCommand command = (AbstractEditorOpenCommand) CommandFactory.createCommand(resolveResource(editors[i] + ".command_to_open"));
                    command.openEditor(element);
                    executeCommand(command);
                }
            }
        } catch (Exception exception) {
            MessageView.reportException(exception);
        }
    }

    /**
     * 指定したキーに対応するリソースを返します。
     * 見つからない場合はキーをそのまま返します。
     * 
     * @param key キー
     */
    public static String resolveResource(String key) {
        // Falls back to the key itself on MissingResourceException, so callers always get a
        // string.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException mr) {
            return key;
        }
    }
}
