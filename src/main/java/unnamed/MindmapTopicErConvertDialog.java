/*
 * Specializes the topic conversion dialog for ER items. Each label getter returns the localized
 * string for its own resource key. createTopicPanel fills the topic panel with a ListPanel built
 * over the given ER item list.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JFrame;

/**
 * マインドマップトピック – ERトピック間のTopic変換処理
 */
public class MindmapTopicErConvertDialog extends TopicConvertDialog implements ActionListener {

    /**
     * コンストラクタ
     */
    public MindmapTopicErConvertDialog(JFrame owner, List erItems) {
	super(owner, erItems);
    }

    public String getDialogTitle() {
	return localize("ui.mindmap_topic_er_convert_dialog.title");
    }

    public String getModelToTopicLabel() {
	return localize("ui.mindmap_topic_er_convert_dialog.button.model_to_topic.label");
    }

    public String getTopicToDiagramLabel() {
	return localize("ui.mindmap_topic_er_convert_dialog.button.topic_to_diagram_element.label");
    }

    public String getTopicToModelLabel() {
	return localize("ui.mindmap_topic_er_convert_dialog.button.topic_to_model.label");
    }

    public void createTopicPanel(List erItems) {
	setTopicPanel(new ListPanel(erItems));
    }
}
