package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * コマンドディスパッチャ
 *
 * The application creates one dispatcher at start; getInstance() returns null before that, for
 * example when the model is used through the API without the GUI.
 */
public class CommandDispatcher {

    private static CommandDispatcher instance = null;

    /**
     * True while a dispatched command runs or the project is being saved; mouse and key handlers
     * ignore input meanwhile.
     */
    public static boolean busy = false;

    /**
     * Where the diagram editor was last clicked to open its popup menu, in the editor's
     * coordinates.
     */
    private Point clickPoint = null;

    /**
     * Handlers that see every dispatched command event before its command runs.
     */
    private List handlers = new ArrayList();

    /**
     * Forwards every command event it hears to the dispatcher.
     */
    private static final An defaultListener = new An() {
        // The dispatcher is looked up at each event. Events heard before one is created throw
        // NullPointerException, and a dispatcher created later takes over.
        public void commandPerformed(CommandEvent e) {
            getInstance().dispatch(e);
        }
    };

    /**
     * ディスパッチャを生成し、アプリケーションのディスパッチャとして登録する
     */
    public CommandDispatcher() {
        // Creating another dispatcher replaces this one as the application's, and the handlers
        // opened on the old one are not carried over.
        instance = this;
    }

    /**
     * @return アプリケーションのディスパッチャ。未生成の場合 null
     */
    public static CommandDispatcher getInstance() {
        return instance;
    }

    /**
     * @return コマンドイベントをディスパッチャに渡すリスナ
     */
    public static An getDefaultListener() {
        return defaultListener;
    }

    /**
     * Registers a handler that is shown every command event dispatched from now on, before the
     * command runs.
     * @param handler ハンドラ
     */
    public void open(ElementHandler handler) {
        handlers.add(handler);
    }

    /**
     * Creates the command an action string names: "Name" or "a.b.Name", with an optional
     * "%argument" that is given to setParameter ("SetFont%true") and an optional "$index" after
     * it ("SetCustomizeMode%mode$2"). Returns null when no command
     * class has that name.
     * @param actionName アクション文字列
     * @return コマンド
     */
    public static BaseCommand createCommand(String actionName) {
        String name = actionName;
        String argument = null;
        // The string is split at the first "%" only, and only a "$" followed by digits at the very
        // end is dropped. For example, "SetCustomizeMode%mode$2" gives the name "SetCustomizeMode"
        // and the argument "mode". Without a "%", the whole string, any "$n" included, is the
        // name.
        int index = actionName.indexOf("%");
        if (index != -1) {
            name = actionName.substring(0, index);
            // A trailing "$n" only tells apart the buttons that share a command and argument (the
            // template palette's "SetCustomizeMode%mode$n"); it is not part of the argument.
            argument = actionName.substring(index + 1).replaceFirst("\\$\\d+$", "");
        }
        BaseCommand command = CommandFactory.createCommand(name);
        // An empty argument, as in "Name%", is still passed to setParameter.
        if (command != null && argument != null) {
            command.setParameter(argument);
        }
        return command;
    }

    /**
     * Runs the command of the event, or the one its name gives when it carries none. Run type 2
     * runs it in a new thread, any other in this thread before returning. An exception from the
     * command is reported; a name no command class answers to is logged and nothing runs. The
     * handlers registered with open see the event before its command runs.
     * @param event コマンドイベント
     */
    public void dispatch(CommandEvent event) {
        BaseCommand command = event.getCommand();
        if (command == null) {
            command = createCommand(event.getCommandName());
            if (command == null) {
                ErrorReporter.printLine("no command for " + event.getCommandName());
                return;
            }
        }
        // The event is set before the handlers run, so they see the command together with its
        // event.
        command.setEvent(event);
        // Handlers run on the calling thread even for run type 2. An exception from one leaves
        // dispatch, and the command never runs.
        for (int i = 0; i < handlers.size(); i++) {
            ((ElementHandler) handlers.get(i)).handle(event);
        }
        final BaseCommand target = command;
        // With run type 2, dispatch returns at once, and busy is set only when the new thread
        // enters perform.
        if (event.getRunType() == 2) {
            new Thread(new Runnable() {
                public void run() {
                    perform(target);
                }
            }).start();
        } else {
            perform(target);
        }
    }

    /**
     * コマンドをこのスレッドで実行する
     * @param command コマンド
     */
    public void execute(BaseCommand command) {
        // The event carries the command itself, so createCommand is not used. The class name only
        // labels the event.
        dispatch(new CommandEvent(this, ActionEvent.ACTION_PERFORMED,
                command.getClass().getName(), command, 0, 1));
    }

    /**
     * @param clickPoint クリックした座標
     */
    public void setClickPoint(Point clickPoint) {
        this.clickPoint = clickPoint;
    }

    /**
     * @return クリックした座標
     */
    public Point getClickPoint() {
        return clickPoint;
    }

    /**
     * Number of commands running now, and busy as it was before the first of them started.
     */
    private static int running = 0;
    private static boolean busyBefore = false;

    /**
     * busy is set while any command runs, and put back when the last running one ends.
     */
    private void perform(BaseCommand command) {
        // The counter and flags are static and commands can run on several threads at once, so
        // they change only under the class lock.
        synchronized (CommandDispatcher.class) {
            // This compares the old value, so only the first of overlapping commands records busy.
            // For example, A starts (running 1, busyBefore false), B starts (2), A ends (1, busy
            // stays true), and B ends (0, busy false).
            if (running++ == 0) {
                busyBefore = busy;
            }
            busy = true;
        }
        try {
            command.perform();
        } catch (Exception e) {
            // Only Exception is caught. An Error still passes through finally, so the count is
            // restored either way.
            MessageView.reportException(e);
        } finally {
            synchronized (CommandDispatcher.class) {
                if (--running == 0) {
                    // If busy was already true when the first command started, it stays true
                    // afterwards.
                    busy = busyBefore;
                }
            }
        }
    }
}
