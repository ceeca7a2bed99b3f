package unnamed;

import java.awt.event.ActionEvent;

/**
 * コマンドイベント
 *
 */
@SuppressWarnings("serial")
public class CommandEvent extends ActionEvent {

    /**
     * This stays null unless a constructor taking a BaseCommand is used.
     */
    public BaseCommand command = null;

    /**
     * 1 prints as THREAD_SAME and 2 as THREAD_ANOTHER. It defaults to 1 when no run type is given.
     */
    public int runType = 1;

    /**
     * コマンドイベントを生成する
     * @param source イベントのソース
     * @param id イベントID
     * @param name コマンド名
     * @param modifiers 修飾子
     */
    public CommandEvent(
        Object source,
        int id,
        String name,
        int modifiers) {
        super(source, id, name, modifiers);
    }

    /**
     * コマンドイベントを生成する
     * @param source イベントのソース
     * @param id イベントID
     * @param name コマンド名
     * @param modifiers 修飾子
     * @param runType コマンドのタイプ
     */
    public CommandEvent(
        Object source,
        int id,
        String name,
        int modifiers,
        int runType) {
        super(source, id, name, modifiers);
        this.runType = runType;
    }

    /**
     * コマンドイベントを生成する
     * @param source イベントのソース
     * @param id イベントID
     * @param name コマンド名
     * @param command コマンド
     * @param modifiers 修飾子
     */
    public CommandEvent(
        Object source,
        int id,
        String name,
        BaseCommand command,
        int modifiers) {
        super(source, id, name, modifiers);
        this.command = command;
    }

    /**
     * コマンドイベントを生成する
     * @param source イベントのソース
     * @param id イベントID
     * @param name コマンド名
     * @param command コマンド
     * @param modifiers 修飾子
     * @param runType コマンドのタイプ
     */
    public CommandEvent(
        Object source,
        int id,
        String name,
        BaseCommand command,
        int modifiers,
        int runType) {
        super(source, id, name, modifiers);
        this.command = command;
        this.runType = runType;
    }

    /**
     * コマンドオブジェクトを返す
     * @return コマンドオブジェクト
     */
    public BaseCommand getCommand() {
        return this.command;
    }

    /**
     * コマンド名称を取得する
     * @return コマンド名称
     */
    public String getCommandName() {
        // The name is the ActionEvent action command given to the constructor.
        return getActionCommand();
    }

    /**
     * コマンドタイプを取得する
     * @return コマンドタイプ
     */
    public int getRunType() {
        return this.runType;
    }

    /**
     * 文字列表現を取得する
     * @return 文字列表現
     */
    public String toString() {
        // A null command prints as "null". Any run type other than 1 or 2 prints as "?".
        String name = "Name: " + getCommandName() + ", " + "Object: " +
                      command + ", " + "runType: ";
        switch (runType) {
        case 1:
            name += "THREAD_SAME";
            break;
        case 2:
            name += "THREAD_ANOTHER";
            break;
        default:
            name += "?";
            break;
        }
        return name;
    }
}
