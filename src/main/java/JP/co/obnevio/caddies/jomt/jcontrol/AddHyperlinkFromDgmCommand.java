/*
 * Adds a hyperlink with all behavior inherited unchanged from AddHyperlinkCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class AddHyperlinkFromDgmCommand extends AddHyperlinkCommand {

    public AddHyperlinkFromDgmCommand() {
        super();
    }
}
