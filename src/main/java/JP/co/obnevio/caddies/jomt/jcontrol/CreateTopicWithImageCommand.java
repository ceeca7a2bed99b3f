/*
 * Creates a mind-map topic and attaches an image file to it, both inside one transaction on the
 * current project's store. createTopic runs CreateMMTopicCommand under the given parent topic,
 * then attachImage runs EditMMImageCommand on the new topic. Each nested command has its own
 * transaction turned off, so both steps commit or roll back together.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 画像付きトピックを作成するコマンドです。
 * 
 */
public class CreateTopicWithImageCommand extends BaseCommand {

    private File imageFile = null;

    private UMindMapDiagram mindMapDiagram;

    private IMMTopicPresentation topicPresentation;

    /**
     * Set by execute to the topic returned by createTopic, before the image is attached.
     */
    private IMMTopicPresentation createdTopic = null;

    /**
     * 画像付きトピックを作成します。
     */
    public void execute() {

        EntityStore emodel = AppContext.recentHistory.getCurrentProject().doc;
        try {
            emodel.startTransaction();

            // The topic must exist before the image can be attached, so the order of these two
            // calls matters.
            createdTopic = createTopic();
            attachImage(createdTopic);

            emodel.commitTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            emodel.rollbackTransaction();
        }
    }

    /**
     * トピックを作成します。
     * 
     * @return 作成されたトピック
     */
    private IMMTopicPresentation createTopic() {
        CreateMMTopicCommand command = new CreateMMTopicCommand();
        command.setParentTopic(topicPresentation);
        command.setDiagram(mindMapDiagram);
        // Keeps the nested command inside this command's transaction.
        command.setTransaction(false);
        executeCommand(command);
        return command.getCreatedTopic();
    }

    /**
     * 画像を追加します。
     * 
     * @param topic トピック
     */
    private void attachImage(IMMTopicPresentation topic) {
        EditMMImageCommand command = new EditMMImageCommand();
        command.setImageFile(imageFile);
        // The image command takes an array of presentations; here it holds only the new topic.
        command.setPresentations(new IUPresentation[] { topic });
        // Turned off so the image edit commits or rolls back with the topic creation.
        command.setTransactional(false);
        executeCommand(command);
    }

    /**
     * マインドマップを設定します。
     * 
     * @param diagram マインドマップ
     */
    public void setMindMapDiagram(UMindMapDiagram diagram) {
        mindMapDiagram = diagram;
    }

    /**
     * @param topic greater topic.
     */
    public void setTopicPresentation(IMMTopicPresentation topic) {
        topicPresentation = topic;
    }

    /**
     * 画像ファイルを設定します。
     * 
     * @param file
     *            File
     */
    public void setImageFile(File file) {
        imageFile = file;
    }
}
