/*
 * Opens a hyperlink through HyperlinkHandler, using the link given by setHyperlink or else the one
 * findHyperlink returns; the base findHyperlink returns null, so nothing opens unless a link was
 * set or a subclass overrides it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;

import unnamed.BaseCommand;
import unnamed.HyperlinkHandler;

/**
 * OpenHyperlinkCommand
 */
public class OpenHyperlinkCommand extends BaseCommand {

    /** ハイパーリンク */
    private Hyperlink hyperlink;

    /**
     * 実行
     */
    public void execute() {
        if (hyperlink == null) {
            // A found link is kept in the field, so later executions reuse it instead of searching
            // again.
            hyperlink = findHyperlink();
        }
        if (hyperlink == null) {
            return;
        }

        HyperlinkHandler.open(hyperlink);
    }

    /**
     * ハイパーリンクをセットする。
     *
     * @param link ハイパーリンク
     */
    public void setHyperlink(Hyperlink link) {
        hyperlink = link;
    }

    /**
     * 何かの型のハイパーリンクを見つける
     *
     * @return ハイパーリンク
     */
    public Hyperlink findHyperlink() {
        return null;
    }
}
