package unnamed;

/**
 * アプリケーションの基底クラス
 *
 * It owns the command registry, which the subclass points at its command package, and the
 * command dispatcher that runs the commands of menus, buttons and modes.
 */
public abstract class BaseApplication {

    /**
     * コマンドレジストリ
     */
    protected CommandFactory commandRegistry = new CommandFactory();

    /**
     * Created once with the application and never replaced, so every dispatchCommand call goes
     * through this one instance.
     */
    private CommandDispatcher commandDispatcher = new CommandDispatcher();

    /**
     * アプリケーションを起動する
     * @param args コマンドライン引数
     * @return 起動した場合 true
     */
    public abstract boolean startup(String[] args);

    /**
     * コマンドイベントのコマンドを実行する
     * @param event コマンドイベント
     */
    public void dispatchCommand(CommandEvent event) {
        // Goes through this application's own dispatcher field, not the shared instance that
        // commands reach.
        commandDispatcher.dispatch(event);
    }
}
