/*
 * Applies a mind-map style template, chosen by index, to the diagram supplied by the subclass's
 * getDiagram. execute runs applyTemplate in one transaction and rolls back on
 * BadTransactionException or RuntimeException. applyTemplate resolves the template key, clears
 * descendant edge styles unless the template enables custom colours, and writes each built-in
 * style item into the diagram. Where topics depend on an item, they are resized or refreshed to
 * the new value. Finally it unfixes horizontal positions and starts layout. setParameter must run
 * before execute to pick any template but the first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;

/**
 * マインドマップのスタイルテンプレートを図に適用するコマンド
 */
abstract public class ApplyMindmapTemplateCommand extends BaseCommand {

    /**
     * Index into MindmapStyleTemplate.getAllTemplates(); the default 0 selects the first template.
     */
    private int templateIndex = 0;

    public void setParameter(String str_templateIndex){
        // A non-numeric string throws NumberFormatException here, outside execute's handlers.
        this.templateIndex = Integer.parseInt(str_templateIndex);
    }

    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            UMindMapDiagram diagram = getDiagram();
            // A null diagram ends the command before any transaction starts.
            if (diagram == null) {
                return;
            }

            try {

                doc.startTransaction();

                applyTemplate(diagram);

                doc.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            } catch (RuntimeException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            // Handles failures raised outside the transaction, such as while getting the document
            // or the diagram; nothing has been changed at that point.
            MessageView.reportException(ex);
        }
    }
    abstract public UMindMapDiagram getDiagram();

    private void applyTemplate(UMindMapDiagram diagram) {
        EntityStore.markActiveModified(diagram);

        // メインテンプレートを呼び出す
        String funList[] = MindMapUtil.getMindMapProperty().getTemplateItems("mindmap_style.built_in.template");

        //analyze select template
        String templateKey = "";
        // The key is the prefix of every property looked up below, as key + "." + item name.
        templateKey = getTemplateKey();

        IMMTopicPresentation topicPre = diagram.getRoot();

        // Unless the template's use_custom_color property reads "true", each descendant topic's
        // edge loses its own style map. The root's own edge is not included, since only
        // getAllChildren is iterated.
        if (!isCustomColorEnabled(templateKey)) {
            //Style情報の消去
            List children = topicPre.getAllChildren();
            for (Iterator i = children.iterator(); i.hasNext();) {
                IMMTopicPresentation m_topic = (IMMTopicPresentation) i.next();
                m_topic.getEdge().clearStyleMap();
            }
        }

        // 詳細テンプレート
        for (int i = 0; i < funList.length; i++) {
            // Each built-in item is handled by exactly one branch: icon-padding topics first, then
            // font topics, otherwise a plain style write.
            String templateItem = MindMapUtil.getMindMapProperty().getStringWithDefault(templateKey + "." + funList[i]);
            List iconPadTopics = MindMapUtil.findTopicsWithIconPadding(diagram, funList[i]);
            List fontSizeTopics = MindMapUtil.findTopicsWithFont(diagram, funList[i]);

            if(!iconPadTopics.isEmpty()){
                String oldTemplateValStr = diagram.getStyleMapFromKey(funList[i]);
                // The old value defaults to 0.0 when absent or not a number, so resizeTopics then
                // receives 0.0 as the previous padding.
                double oldTemplateVal = 0.0;
                if (oldTemplateValStr != null) {
                    try {
                    	oldTemplateVal = Double.parseDouble(oldTemplateValStr);
                    }
                    catch (Exception e) {
                        System.out.println(oldTemplateValStr + "is not double value");
                    }
                }

                diagram.addStyleMap(funList[i], templateItem);

                String curTemplateValStr = diagram.getStyleMapFromKey(funList[i]);
                double curTemplateVal = 0.0;
                try {
                    // The new value is read back after it is stored and parsed the same way,
                    // falling back to 0.0 on failure.
                    curTemplateVal = Double.parseDouble(curTemplateValStr);
                }
                catch (Exception e) {
                    System.out.println(curTemplateValStr + "is not double value");
                }

                MindMapUtil.resizeTopics(iconPadTopics, oldTemplateVal, curTemplateVal);
            }else if(!fontSizeTopics.isEmpty()){
                // The font size stored before the update is read first, because refreshFontTopics
                // needs both the old and the new value.
                String oldFontSize = diagram.getStyleMapFromKey(funList[i]);

                diagram.addStyleMap(funList[i], templateItem);
                String curFontSize = diagram.getStyleMapFromKey(funList[i]);
                MindMapUtil.refreshFontTopics(fontSizeTopics, funList[i], oldFontSize, curFontSize);
            }else{

                // Items with no dependent topics are just stored through MMTopicUtil.putStyleMap.
                MMTopicUtil.putStyleMap(diagram, funList[i], templateItem);
            }
        }

        // 水平方向の座標再設定
        resetHorizontalFixes(topicPre);
        // Horizontal fixes are cleared first, so the layout started here is free to reposition
        // every child topic.
        diagram.startLayout();
    }

    private boolean isCustomColorEnabled(String templateKey) {
        String isCustomColorEnabled = MindMapUtil.getMindMapProperty().getStringWithDefault(
                templateKey + ".use_custom_color");
        // Boolean.valueOf is true only for "true" in any letter case; any other value, including
        // null, gives false.
        return Boolean.valueOf(isCustomColorEnabled).booleanValue();
    }
    private String getTemplateKey(){
            String templateKey = "";
            List templateList = MindmapStyleTemplate.getAllTemplates();
            MindmapStyleTemplate mst;
            // An index beyond the template list throws IndexOutOfBoundsException, which execute
            // catches, reports and rolls back.
            mst=(MindmapStyleTemplate)templateList.get(templateIndex);
            templateKey=mst.getKey();
            return templateKey;
    }

    /**
     * 子トピックの水平位置の固定を再帰的に解除する。
     * @param top 対象のトピック
     */
    private void resetHorizontalFixes(IMMTopicPresentation top) {
        List children = top.getChildren();
        for(int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
            // Only descendants are unfixed; the topic passed in first, the root, keeps its
            // setting.
            child.setFixHorizontalPosition(false);
            resetHorizontalFixes(child);
        }
    }
}
