/*
 * Adds a hyperlink with all behavior inherited unchanged from AddHyperlinkCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class AddHyperlinkFromPrjCommand extends AddHyperlinkCommand {

    public AddHyperlinkFromPrjCommand() {
        super();
    }
}
