/*
 * Base for commands that open an editor on a given element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

public abstract class AbstractEditorOpenCommand extends BaseCommand {
    public abstract void openEditor(Object element);
}
