/*
 * Turns indented multi-line text into a tree of mind-map topics under a target topic in the active
 * mind-map editor. parseTopics builds the topic objects and their parent links in memory from each
 * line's indentation depth. execute then, in one transaction, registers each topic and an edge to
 * its parent, chooses the left or right side, lays out the map and commits. Afterwards it selects
 * the new topics, refreshes the canvas and scrolls to the target topic. Empty text, no active
 * editor or a diagram that is not a mind map makes it return without changes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CanvasView;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationEdgeScroller;
import unnamed.ResourceManager;

/**
 * インデント付の文字列からトピックを作成するコマンドです。
 * 
 */
public class CreateTopicsCommand extends BaseCommand {

    /**
     * Each line becomes one topic, and the number of leading spaces or tabs gives its depth.
     */
    private String text = null;

    /**
     * @param text トピックとして解釈されるインデント付文字列
     */
    public void setParameter(String text) {
        this.text = text;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {

        EntityStore emodel = AppContext.recentHistory.getCurrentProject().doc;

        if (null == text || text.equals("")) {
            return;
        }

        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (null == editor) {
            return;
        }

        UDiagram diagram = editor.getDiagram2();
        if (!MindMapUtil.isMindMap(diagram)) {
            return;
        }

        // Resolved before startTransaction; when no topic is found, the root is used and the
        // editor is marked selected.
        IMMTopicPresentation targetTopic = findTargetTopic();
        UMindMapDiagram mindMap = (UMindMapDiagram) diagram;

        try {
            emodel.startTransaction();
            SimpleUmlUtil.setEntityStore(emodel);
            String[] lines = text.split("\n");
            

//Mac環境で[改行]に「\r」が使用されている場合は「\r」で再度text分割を実行します。
            if (ResourceManager.isMacOs() && text.indexOf("\r") != -1){
            	lines = text.split("\r");
            }
            // The topics exist only as linked objects at this point; they are registered in the
            // store and added to the diagram in the loop below.
            List topics = parseTopics(lines, mindMap, targetTopic);
            
            for (int i = 0; i < topics.size(); i++) {
                SimpleDiagram diag = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(mindMap);
                IMMTopicPresentation topic = ((TopicEntry) topics.get(i)).getTopic();
                IMMTopicPresentation parent = topic.getParent();

                // Entry と Presentation を追加
                emodel.addEntity(topic);
                diag.addPresentation(topic, null);

                // 親がルートの場合は左右の配置を決める
                if (parent.isRoot()) {
                    int count = parent.getChildren().indexOf(topic);
                    String direction = MMTopicUtil.getGrowthDirection(mindMap.getRoot());
                    if ((count % 2 == 0) && (direction.equals("left_and_right"))) {
                        topic.setPosition("left");
                    } else {
                        topic.setPosition("right");
                    }
                } else {
                    // Deeper topics take their parent's side, so a whole branch stays on one side.
                    topic.setPosition(parent.getPosition());
                }
                // エッジを作成
                IMMEdgePresentation edge = new MMEdgePresentation();

                edge.setDiagram(diagram);
                edge.setParentTopic(parent);
                topic.setEdge(edge);
                emodel.addEntity(edge);
                diag.addPresentation(edge, null);
            }

            // Layout runs after every topic and edge has been added and before the commit, so the
            // positions are part of the same transaction.
            mindMap.startLayout();

            emodel.commitTransaction();

            if (!AppContext.isDebugMode()) {
                editor.onClose();
            }

            editor.setSelected(true);
            // Every newly created topic is added to the editor's selection.
            for (int i = 0; i < topics.size(); i++) {
                editor.selectPresentation(((TopicEntry) topics.get(i)).getTopic());
            }

            CanvasView canvas = editor.getSelectionModel();
            canvas.resetItems();
            canvas.activate();
            canvas.deactivate();
            canvas.repaintView();

            // Scrolls to the target topic rather than to the new topics.
            layoutTopic(targetTopic);
        } catch (UMLSemanticsException e1) {
            MessageView.showError("uml", e1.getMessage());
            emodel.rollbackTransaction();
        } catch (BadTransactionException e2) {
            MessageView.reportException(e2);
            emodel.rollbackTransaction();
        } catch (IllegalModelTypeException e3) {
            // This failure is only printed to the stack trace, not shown to the user, before the
            // rollback.
            e3.printStackTrace();
            emodel.rollbackTransaction();
        } finally {
        }
    }

    /**
     * インデント付き文字列中のインデントの数を数えます。
     * 
     * @param text インデント付き文字列
     * @return インデント数
     */
    private int countIndent(String text) {
        // Counts one per leading space or tab, e.g. two spaces and a tab before "A" give 3; null
        // gives 0.
        int count = 0;
        if (null == text) {
            return count;
        }
        while (startsWithIndent(text)) {
            text = stripOneIndent(text);
            count++;
        }
        return count;
    }

    /**
     * コマンドを実行する対象のマインドマップと、そのトピックを特定します。
     * 
     * @return 対象のトピック
     */
    private IMMTopicPresentation findTargetTopic() {

        // Returns the first topic presentation found in the editor's presentations; if there is
        // none, it marks the editor selected and returns the root, and it returns null when there
        // is no mind-map editor.
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (null == editor) {
            return null;
        }

        UDiagram diagram = editor.getDiagram2();
        if (!MindMapUtil.isMindMap(diagram)) {
            return null;
        }

        UMindMapDiagram mindMap = (UMindMapDiagram) diagram;
        UPresentation[] presentations = editor.getPresentations();
        for (int i = 0; i < presentations.length; i++) {
            UPresentation presentation = presentations[i];
            if (presentation instanceof IMMTopicPresentation) {
                return (IMMTopicPresentation) presentation;
            }
        }
        editor.setSelected(true);
        return mindMap.getRoot();
    }

    /**
     * @param topic トピック
     */
    private void layoutTopic(IMMTopicPresentation topic) {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (null == topic || null == editor) {
            return;
        }
        // The topic's centre is converted to screen coordinates before scrolling.
        double lastX = editor.getViewport().toScreenX(topic.getCenterX());
        double lastY = editor.getViewport().toScreenY(topic.getCenterY());

        PresentationEdgeScroller scroller = new PresentationEdgeScroller(editor);
        IUPresentation[] presentations = new IUPresentation[] { topic };
        scroller.scrollToRects(presentations, lastX, lastY);
    }

    /**
     * 渡された文字列が、一番左が空白やタブ文字で始まるかどうかチェックします。
     * 
     * @param text インデント付き文字列
     * @return 一番左が空白やタブ文字で始まる場合は true, それ以外は false
     */
    private boolean startsWithIndent(String text) {
        return text.startsWith(" ") || text.startsWith("\t");
    }

    /**
     * インデントを 1 つ取り除きます。
     * 
     * @param text インデント付き文字列
     * @return インデントが 1 つ取り除かれた文字列
     */
    private String stripOneIndent(String text) {
        // Removes exactly one leading space or tab per call; text with neither is returned
        // unchanged.
        if (text.startsWith(" ")) {
            return text.substring(" ".length());
        } else if (text.startsWith("\t")) {
            return text.substring("\t".length());
        } else {
            return text;
        }
    }

    /**
     * Each non-blank line becomes a topic whose parent is the nearest earlier topic with a smaller
     * depth, or greaterTopic if none; lines "A", " B", "  C", " D" put A under the target, B and D
     * under A, and C under B.
     */
    private List parseTopics(String[] lines, UMindMapDiagram mindMap, IMMTopicPresentation greaterTopic) {

        List topics = new ArrayList();

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Depth is measured before the indentation is stripped; a whitespace-only line becomes
            // empty and is skipped.
            int depth = countIndent(line);

            // インデントを取り除く。
            line = stripLeadingIndent(line);

            // 空の行が入ってきた場合は無視。
            if (line.equals("")) {
                continue;
            }

            // トピックを作成
            IMMTopicPresentation topic = new MMTopicPresentation();

            // 親トピックを設定。親トピックがない場合は編集中のトピックが親。
            IMMTopicPresentation parent = findParentTopic(topics, depth);
            if (parent == null) {
                parent = greaterTopic;
            }
            topic.setParent(parent);
            topic.setDiagram(mindMap);

            // ラベルを設定。
            topic.setText(line);
            // The order of addChildren fixes each topic's index among its parent's children, which
            // later decides left or right under the root.
            parent.addChildren(topic);

            // トピックエントリに追加。後でまとめて Presentation を追加。
            topics.add(new TopicEntry(topic, depth));
        }
        return topics;
    }

    private IMMTopicPresentation findParentTopic(List topics, int depth) {
        if (null == topics) {
            return null;
        }
        // Scans backwards, so the most recent shallower entry wins; a jump from depth 0 straight
        // to depth 3 still attaches to the depth-0 topic.
        for (int i = topics.size() - 1; i >= 0; i--) {
            TopicEntry entry = (TopicEntry) topics.get(i);
            if (entry.getDepth() < depth) {
                return entry.getTopic();
            }
        }
        return null;
    }

    /**
     * 文字列の左端のインデントを取り除きます。
     * 
     * @param line
     *            文字列
     * @return 作成された文字列
     */
    private String stripLeadingIndent(String line) {
        // Removes every leading space and tab, leaving interior and trailing whitespace untouched.
        while (startsWithIndent(line)) {
            line = stripOneIndent(line);
        }
        if (line.equals("")) {
            return "";
        } else {
            return line;
        }
    }

    /**
     * Pairs a parsed topic with its indent depth, keeping creation order for the parent search and
     * for the later registration and selection.
     */
    private class TopicEntry {

        private int depth;

        private IMMTopicPresentation topic;

        TopicEntry(IMMTopicPresentation topic, int depth) {
            this.topic = topic;
            this.depth = depth;
        }

        public int getDepth() {
            return depth;
        }

        public IMMTopicPresentation getTopic() {
            return topic;
        }
    }
}
