package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of a menu item or button that runs the command its action string names
 * ("Name" or "Name%argument") through the command dispatcher.
 */
public class ActionCommand implements ActionListener {

    private String commandName;

    /**
     * @param commandName アクション文字列
     */
    public ActionCommand(String commandName) {
        this.commandName = commandName;
    }

    /**
     * @return アクション文字列
     */
    public String getName() {
        return commandName;
    }

    /**
     * @param commandName アクション文字列
     */
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        // The event carries this listener's current command name, not the action command of the
        // source. After setCommandName, later clicks run the new command.
        CommandDispatcher.getInstance().dispatch(
                new CommandEvent(e.getSource(), e.getID(), commandName, e.getModifiers()));
    }
}
