/*
 * Pastes a mind-map topic that carries a hyperlink. In one transaction it runs
 * CreateMMTopicCommand, with that command's transactions off, to create a child of the given topic
 * labelled with the given text. It then makes the new topic the hyperlink's owner and saves the
 * hyperlink. No null checks are made, so the topic, diagram, hyperlink and text are expected to be
 * set before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;

/**
 * ハイパーリンク付き要素の貼り付け（トピック）コマンド
 * 
 */
public class CreateTopicWithHyperlinkCommand extends BaseCommand {

    private IMMTopicPresentation topicPresentation;

    private UMindMapDiagram mindMapDiagram;

    private Hyperlink hyperlink;

    private String text;

    /**
     * {@inheritDoc}
     */
    public void execute() {

        EntityStore emodel = AppContext.recentHistory.getCurrentProject().doc;
        try {
            emodel.startTransaction();
            IMMTopicPresentation topic = createTopic();
            // The owner is set before saving, so the stored hyperlink refers to the newly created
            // topic.
            hyperlink.setOwner(topic);
            applyHyperlink();
            emodel.commitTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            emodel.rollbackTransaction();
        }
    }

    private IMMTopicPresentation createTopic() {
        CreateMMTopicCommand command = new CreateMMTopicCommand();
        command.setLabel(text);
        command.setParentTopic(topicPresentation);
        command.setDiagram(mindMapDiagram);
        // The nested command joins this transaction instead of opening its own.
        command.setTransaction(false);
        executeCommand(command);
        // Returns the topic the nested command created, which becomes the hyperlink's owner.
        return command.getCreatedTopic();
    }

    private void applyHyperlink() {
        HyperlinkUtil.saveHyperlink(hyperlink);
    }

    /**
     * @param topic greater topic.
     */
    public void setTopicPresentation(IMMTopicPresentation topic) {
        topicPresentation = topic;
    }

    /**
     * @param mindMap mind map.
     */
    public void setMindMapDiagram(UMindMapDiagram mindMap) {
        mindMapDiagram = mindMap;
    }

    /**
     * @param hyperlink hyperlink.
     */
    public void setHyperlink(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

    /**
     * @param text トピックのテキスト
     */
    public void setText(String text) {
        this.text = text;
    }
}
