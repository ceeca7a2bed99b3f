package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * コマンドの基底クラス
 *
 * A command does its work in execute(). perform() is the entry point the dispatcher calls; a
 * subclass may wrap it (for example to lock menus while it runs) and call super.perform().
 */
public abstract class BaseCommand {

    /**
     * The event that started this command (a menu item, a button or a mode), or null when the
     * command was created and run from code.
     */
    protected ActionEvent event = null;

    /**
     * When false, the command runs inside a transaction the caller has already begun and begins,
     * commits or aborts none of its own.
     */
    protected boolean useTransaction = true;

    /**
     * Whether the shift key was held when a mode created this command.
     */
    protected boolean shiftDown = false;

    /**
     * 0 unless the command sets another code, which callers read after it has run.
     */
    protected int resultCode = 0;

    /**
     * The text after "%" in the action string ("SetFont%true" gives "true").
     */
    protected String parameter = null;

    /**
     * The name of the operation the command is doing at the moment.
     */
    protected String operationName = null;

    /**
     * コマンドを実行する
     */
    public abstract void execute();

    /**
     * コマンドを実行する。execute() を呼び出す。
     */
    public void perform() {
        // A subclass that wraps perform() must still reach this line through super.perform(), or
        // execute() never runs.
        execute();
    }

    /**
     * 引数を設定する
     * @param parameter 引数
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * イベントを設定する
     * @param event コマンドを起動したイベント
     */
    public void setEvent(ActionEvent event) {
        this.event = event;
    }

    /**
     * @param useTransaction false の場合、呼び出し側のトランザクションの中で実行する
     */
    public void setUseTransaction(boolean useTransaction) {
        this.useTransaction = useTransaction;
    }

    /**
     * @param shiftDown シフトキーが押されていた場合 true
     */
    public void setShiftDown(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }

    /**
     * @param resultCode 結果コード
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return 結果コード
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @param operationName 操作名
     */
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    /**
     * クリック位置を返す
     * @return the point the popup menu was opened at in the diagram editor, kept by the
     *         dispatcher; null before any such click
     */
    protected Point getClickPoint() {
        // The click point belongs to the shared dispatcher, not to this command, so every command
        // sees the latest popup click.
        return CommandDispatcher.getInstance().getClickPoint();
    }

    /**
     * サブコマンドをこのスレッドで実行する
     * @param command コマンド
     */
    protected void executeCommand(BaseCommand command) {
        // Runs the subcommand directly through perform(), without the dispatcher, so no run type
        // applies.
        command.perform();
    }

    /**
     * Runs a command through the dispatcher: run type 1 runs it in this thread before returning,
     * 2 in another thread.
     * @param command コマンド
     * @param runType 実行タイプ
     */
    protected void executeCommand(BaseCommand command, int runType) {
        // The subcommand's class name becomes the action string, and this command is the event
        // source.
        CommandDispatcher.getInstance().dispatch(new CommandEvent(this, ActionEvent.ACTION_PERFORMED,
                command.getClass().getName(), command, 0, runType));
    }

    /**
     * Creates the command named by an action string ("Name" or "Name%argument") through the
     * command registry and runs it in this thread. A name no command class answers to (a command
     * of an edition or extension that is not installed) is logged and nothing runs.
     * @param actionName アクション文字列
     */
    protected void executeCommand(String actionName) {
        BaseCommand command = CommandDispatcher.createCommand(actionName);
        // Null means no command class answers to the name.
        if (command == null) {
            ErrorReporter.printLine("no command for " + actionName);
            return;
        }
        // The subcommand inherits the event that started this command, which is null when this one
        // was run from code.
        command.setEvent(event);
        executeCommand(command);
    }

    /**
     * Queues a command on the event dispatch thread; it is dispatched with the given run type
     * after the events already queued.
     * @param command コマンド
     * @param runType 実行タイプ
     */
    protected void enqueueCommand(final BaseCommand command, final int runType) {
        // The event is built now, in the caller's thread; only the dispatch waits for the event
        // dispatch thread.
        final CommandEvent commandEvent = new CommandEvent(this, ActionEvent.ACTION_PERFORMED,
                command.getClass().getName(), command, 0, runType);
        // invokeLater returns at once, so this command goes on before the queued one runs and
        // cannot read its result code.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CommandDispatcher.getInstance().dispatch(commandEvent);
            }
        });
    }
}
