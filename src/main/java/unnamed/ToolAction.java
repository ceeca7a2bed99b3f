package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of a menu item, tool bar button or key binding that runs the command its action string
 * names ("Name", "Name%argument" or "a.b.Name%argument") through the command dispatcher.
 * The action string is also the action's name, so the action maps and key bindings find it by it.
 */
@SuppressWarnings("serial")
public class ToolAction extends AbstractAction {

    /**
     * @param commandName アクション文字列
     */
    public ToolAction(String commandName) {
        // The command string is also the action's name, so it has to be the full action string,
        // argument included.
        super(commandName);
    }

    /**
     * @return アクション文字列
     */
    public String getName() {
        return (String) getValue(NAME);
    }

    /**
     * A disabled action runs nothing: the property panels switch their shared update actions off
     * (PropertyPanel.setAllEnabled) while they fill their fields.
     */
    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        // The source, id and modifier keys of the Swing event go through unchanged; only the
        // command string is replaced by this action's name.
        CommandDispatcher.getInstance().dispatch(
                new CommandEvent(e.getSource(), e.getID(), getName(), e.getModifiers()));
    }
}
