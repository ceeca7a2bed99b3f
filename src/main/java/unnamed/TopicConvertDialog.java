/*
 * A modal dialog that lists topics and offers four checkboxes for how they are converted, then
 * keeps the choices for the caller to read once it closes. The constructor builds the topic panel
 * first and then lays out the list, the three conversion options, the copy-hyperlink box and the
 * OK and Cancel buttons. Only OK copies the three option boxes and the list selection into the
 * dialog's state, while the copy-hyperlink box is recorded on each click. All visible text goes
 * through localize.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class TopicConvertDialog extends JDialog implements ActionListener {

    private ListPanelBase topicPanel;
    private JCheckBox copyLinkCheckBox;
    private JCheckBox topicToModelCheckBox;
    private JCheckBox topicToDiagramCheckBox;
    private JCheckBox modelToTopicCheckBox;

    /**
     * Set only by actionPerformed. They stay false until OK, except copyToModelSelected, which
     * follows each click of its box, so a cancelled dialog still reports that box's last state.
     */
    private boolean copyToModelSelected;
    private boolean topicToModelSelected;
    private boolean topicToDiagramSelected;
    private boolean modelToTopicSelected;

    public TopicConvertDialog(JFrame parent, List topics) {
        // The dialog is modal, so a caller's setVisible(true) blocks until dispose, after which
        // the getters can be read.
        super(parent, true);

        // The topic panel must exist before layoutComponents, which sizes it and places it in the
        // layout.
        createTopicPanel(topics);

        layoutComponents();
    }

    public void layoutComponents() {
        topicPanel.setPreferredSize(new Dimension(500, 150));

        JPanel hyperlinkPanel = createHyperlinkPanel();

        JPanel boundsPanel = new JPanel(new BorderLayout());
        boundsPanel.add(topicPanel, BorderLayout.CENTER);
        boundsPanel.add(hyperlinkPanel, BorderLayout.SOUTH);

        JPanel buttonPanel = createButtonPanel();

        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(BorderLayout.CENTER, boundsPanel);
        rootPanel.add(BorderLayout.SOUTH, buttonPanel);

        Container c = getContentPane();
        c.add(rootPanel);

        pack();
        setTitle(getDialogTitle());
    }

    public JPanel createHyperlinkPanel() {
        topicToModelCheckBox = new JCheckBox(getTopicToModelLabel());
        // Topic to model starts checked; the other two options start clear.
        topicToModelCheckBox.setSelected(true);

        topicToDiagramCheckBox = new JCheckBox(getTopicToDiagramLabel());

        modelToTopicCheckBox = new JCheckBox(getModelToTopicLabel());

        // Three rows in one column, one row per option.
        JPanel buttonPanel = new JPanel(new GridLayout(3, 0)); 
        buttonPanel.add(topicToModelCheckBox);
        buttonPanel.add(topicToDiagramCheckBox);
        buttonPanel.add(modelToTopicCheckBox);

        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.add(buttonPanel, BorderLayout.CENTER);

        TitledBorder titledBorder = BorderFactory.createTitledBorder(new CompoundBorder(new LineBorder(Color.GRAY), null), localize("ui.mindmap_topic_uml_convert_dialog.group.hyperlink.label"));

        borderPanel.setBorder(titledBorder);

        return borderPanel;
    }
    public JPanel createButtonPanel() {
        copyLinkCheckBox = new JCheckBox(localize("ui.mindmap_topic_uml_convert_dialog.button.copy_hyperlink_to_model.label"));
        // The action command lets actionPerformed tell a click on this box apart from the OK and
        // Cancel buttons.
        copyLinkCheckBox.setActionCommand("CopyToModel");
        copyLinkCheckBox.addActionListener(this);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(BorderLayout.WEST, copyLinkCheckBox);
        dialogPanel.add(BorderLayout.EAST, buttonPanel);

        return dialogPanel;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            // The list selection and the three option boxes are read only on this path, before the
            // window is disposed.
            topicPanel.collectSelection();
            topicToModelSelected = topicToModelCheckBox.isSelected();
            topicToDiagramSelected = topicToDiagramCheckBox.isSelected();
            modelToTopicSelected = modelToTopicCheckBox.isSelected();
            this.dispose();
        } else if (e.getActionCommand().equals("CANCEL")) {
            this.dispose();
        } else if (e.getActionCommand().equals("CopyToModel")) {
            this.copyToModelSelected = copyLinkCheckBox.isSelected();
        } else {
            // Any other command also closes the dialog without storing any choice.
            this.dispose();
        }
    }

    public List getModelElements() {
        return topicPanel.getSelectedPresentations();
    }

    public List getTopics() {
        return topicPanel.getSelectedKinds();
    }

    public List getDiagramElements() {
        return topicPanel.getSelectedPackages();
    }

    public boolean isCopyToModel() {
        return this.copyToModelSelected;
    }

    /**
     * A key missing from the project view messages is shown as the key itself, so the dialog still
     * opens.
     */
    public static String localize(String key) {
        String value;
        try {
            value = ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            value = key;
        }

        return value;
    }

    public boolean isModelToTopic() {
        return modelToTopicSelected;
    }

    public boolean isTopicToDiagram() {
        return topicToDiagramSelected;
    }
    
    public boolean isTopicToModel() {
        return topicToModelSelected;
    }
    
    public String getDialogTitle() {
        return localize("ui.mindmap_topic_uml_convert_dialog.title");
    }
    
    public String getModelToTopicLabel() {
        return localize("ui.mindmap_topic_uml_convert_dialog.button.model_to_topic.label");
    }

    public String getTopicToDiagramLabel() {
        return localize("ui.mindmap_topic_uml_convert_dialog.button.topic_to_diagram_element.label");
    }

    public String getTopicToModelLabel() {
        return localize("ui.mindmap_topic_uml_convert_dialog.button.topic_to_model.label");
    }

    public void createTopicPanel(List topics) {
        this.topicPanel = new ListPanelBase(topics);
    }

    /**
     * Replaces only the field that OK and the getters read from; the panel placed earlier by
     * layoutComponents stays in the content pane.
     */
    public void setTopicPanel(ListPanelBase topicPanel) {
        this.topicPanel = topicPanel;
    }
}
