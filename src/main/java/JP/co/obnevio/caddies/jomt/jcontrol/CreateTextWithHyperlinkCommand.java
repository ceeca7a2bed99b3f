/*
 * Pastes a text element that carries a hyperlink. In one transaction it runs a CreateTextCommand
 * for the text presentation and diagram with that command's own transaction handling turned off,
 * then saves the hyperlink. The text presentation and the hyperlink must be set first; if either
 * is missing, a parameter error is reported and nothing is created.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;

/**
 * ハイパーリンク付き要素の貼り付け（テキスト）コマンド
 * 
 */
public class CreateTextWithHyperlinkCommand extends BaseCommand {

    private ITextPresentation textPresentation = null;

    private UDiagram diagram;

    /**
     * Required; it is saved through HyperlinkUtil after the text has been created.
     */
    private Hyperlink hyperlink;

    /**
     * @param pres ITextPresentation
     */
    public void setTextPresentation(ITextPresentation pres) {
        textPresentation = pres;
    }

    /**
     * 作成するテキストの所属する図を設定します。
     * 
     * @param diagram 図
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {

        try {
            EntityStore emodel = AppContext.recentHistory.getCurrentProject().doc;

            if (textPresentation == null || emodel == null || hyperlink == null) {
                ErrorReporter.reportImpossibleActionDetail(" CreateImageFileHyperlinkCommand#execute(): parameter error");
                return;
            }
            try {
                // The text creation and the hyperlink save share this single transaction.
                emodel.startTransaction();
                createText(emodel);
                applyHyperlink();
                emodel.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                // A BadTransactionException is reported first, then the transaction is rolled
                // back.
                emodel.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    private void createText(EntityStore emodel) {
        CreateTextCommand command = new CreateTextCommand();
        command.setTextPresentation(textPresentation);
        command.setDiagram(diagram);
        // Turns off the nested command's own transaction, so its changes commit or roll back
        // together with this command's.
        command.applyRefresh(false);
        executeCommand(command);
    }

    private void applyHyperlink() {
        HyperlinkUtil.saveHyperlink(hyperlink);
    }

    /**
     * @param hyperlink set hyperlink.
     */
    public void setHyperlink(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

}
