package unnamed;

/**
 * Type of the dialog commands the GUI factory creates (file choosers, export and selection
 * dialogs).
 */
public interface Command {
}
