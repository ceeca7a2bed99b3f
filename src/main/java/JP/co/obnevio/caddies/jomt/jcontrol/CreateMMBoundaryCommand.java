/*
 * Gives a mind-map topic a boundary, creating and registering the boundary presentation the first
 * time and reusing the existing one on later runs. It then marks the boundary visible and re-lays
 * out the diagram on the topic's side of the map. All model changes run in one transaction on the
 * current project's document. The caller sets the topic with setTopic before execute, and refresh
 * is handed to the mode manager after commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMBoundaryPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MessageView;

/**
 * マインドマップの境界線を生成するコマンド
 */
public class CreateMMBoundaryCommand extends BaseCommand {

    /**
     * Topic to enclose; its diagram must be a mind-map diagram, since execute casts it to one.
     */
    private IMMTopicPresentation topic;
    private boolean refresh;

    /**
     * 境界線を生成します
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        if (topic == null) {
            return;
        }
        try {
            // The document is registered with SimpleUmlUtil before the diagram's simple-UML
            // wrapper is fetched from it below.
            SimpleUmlUtil.setEntityStore(doc);
            doc.startTransaction();
            UMindMapDiagram diagram = (UMindMapDiagram) topic.getDiagram();

            IMMBoundaryPresentation boundary = topic.getBoundary();
            if (boundary == null) {
                boundary = new MMBoundaryPresentation();
                // Depth is three more than the topic's depth; for example, a topic at depth 5 gets
                // a boundary at depth 8.
                boundary.setDepth(topic.getDepth() + 3);
                // Links are set in both directions, so a later execute on the same topic finds
                // this boundary and skips creation.
                boundary.setTopic(topic);
                topic.setBoundary(boundary);
                doc.addEntity(boundary);
                SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                sd.addPresentation(boundary, null);
            }

            // Runs for new and existing boundaries alike, so repeated execution keeps the boundary
            // visible.
            applyLayout(boundary, true);
            String position = topic.getPosition();
            diagram.startLayout(position);

            doc.commitTransaction();
            AppContext.modeManager.update(refresh);
        } catch (UMLSemanticsException _ex) {
            doc.rollbackTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            doc.rollbackTransaction();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Sets visibility through the boundary's own topic, so the argument must be a boundary
     * presentation or the cast fails.
     */
    private void applyLayout(IUPresentation presentation,
            boolean visible) {
        MMTopicUtil.setBoundaryVisible((((IMMBoundaryPresentation) presentation)
                .getTopic()), visible);
    }

    /**
     * 境界線を付けるトピックを設定します。
     */
    public void setTopic(IMMTopicPresentation topic) {
        this.topic = topic;
    }

    /**
     * コマンド実行後に画面を再描画するフラグを設定します。<br>
     *
     * @param aFlag true:再描画する
     */
    public void setRefresh(boolean aFlag) {
        refresh = aFlag;
    }
}
