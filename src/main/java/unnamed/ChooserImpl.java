/*
 * A file chooser that shows a rendered image of one diagram from the selected project file next to
 * the file list. The accessory panel is built only inside createDialog, and the dialog stored
 * there gates the preview: before it exists, a new selection renders nothing. A new selection
 * loads the project, finds a diagram matching the type and flow-chart flag given through the
 * setters, and renders it to an image; when that fails, activity diagrams and mind maps get an
 * explanatory message. A checkbox shows or hides the preview, and its state is saved to view
 * preferences on approve or cancel.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.JudeToPngForPreviewCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * プレビュー機能付きファイル選択ダイアログ。
 */
public class ChooserImpl extends JFileChooser {

    /**
     * Last rendered image; reset to null when the selection is cleared or rendering yields
     * nothing.
     */
    private BufferedImage previewImage;
    private JPanel accessoryPanel;
    private JPanel selectionPanel;
    private JLabel messageLabel;
    private FilePreviewComponent previewPane;
    private JCheckBox showPreviewCheckBox;
    /**
     * Null until createDialog runs; resizePreview and setSelectedFile skip preview work while it
     * is null.
     */
    private JDialog dialog;
    /**
     * Passed to findDiagram and compared with "Activity Diagram" and "MindMap" in updatePreview,
     * so it must be set before a preview is rendered.
     */
    private String diagramType;
    private boolean flowChart = false;

    public ChooserImpl(String path) {
        super(path);
        accessoryPanel = new JPanel(new BorderLayout());
        selectionPanel = new JPanel(new GridLayout(2, 1));
        messageLabel = new JLabel();
        previewPane = new FilePreviewComponent(this);
        showPreviewCheckBox = new JCheckBox(
                ResourceManager.getInstance().getString("ui.preview.dialog.show_preview_option.label"));
    }

    @Override
    public JDialog createDialog(Component c) throws HeadlessException {
        // The accessory is attached before super.createDialog, which packs the dialog, so the
        // preview area is part of the initial size.
        buildAccessory();
        setAccessory(accessoryPanel);
        JDialog newDialog = super.createDialog(c);
        this.dialog = newDialog;
        return newDialog;
    }

    private void buildAccessory() {
        // Initial visibility comes from the preference that fireActionPerformed writes back.
        boolean showInitial = AppContext.viewPreferences.getBooleanWithDefault(
                "ui.template_preview.group.show_preview_area");
        showPreviewCheckBox.setActionCommand("showOrHidePreview");
        showPreviewCheckBox.setSelected(showInitial);
        showPreviewCheckBox.addItemListener(new PreviewSelectionListener(this));
        accessoryPanel.add(showPreviewCheckBox, BorderLayout.NORTH);

        messageLabel.setText(MessageView.getMessage("app", "preview_selection_jude.message"));

        // A Swing component has only one parent, so this moves the checkbox out of the accessory
        // panel; the selection panel then takes the NORTH slot.
        selectionPanel.add(showPreviewCheckBox);
        selectionPanel.add(messageLabel);

        previewPane.setVisible(showInitial);
        applyBorder(previewPane);
        accessoryPanel.add(selectionPanel, BorderLayout.NORTH);
        accessoryPanel.add(previewPane, BorderLayout.CENTER);
    }

    @Override
    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        // reshape runs on every move or resize, so the preview keeps following the dialog size.
        resizePreview();
    }

    /**
     * With a dialog and the preview shown, the accessory is pinned to 40% of the dialog; with the
     * preview hidden it shrinks to the checkbox and message rows.
     */
    private void resizePreview() {
        if (dialog != null
                && showPreviewCheckBox.isSelected()) {
            Dimension panelSize = dialog.getSize();
            double height = panelSize.getHeight() * 0.4;
            double width = panelSize.getWidth() * 0.4;
            // The casts truncate, e.g. an 800x599 dialog gives 320x239.6, so 320x239.
            Dimension dimension =
                    new Dimension((int) width, (int) height);
            // Setting preferred, minimum and maximum to the same size stops the layout from
            // stretching or squeezing the panel.
            accessoryPanel.setPreferredSize(dimension);
            accessoryPanel.setMinimumSize(dimension);
            accessoryPanel.setMaximumSize(dimension);
            invalidate();
            doLayout();
            validateTree();
            dialog.invalidate();
            dialog.doLayout();
            // The icon is recomputed after layout so it is scaled to the new size.
            previewPane.updateIcon();
            previewPane.repaint();
        } else if (!showPreviewCheckBox.isSelected()) {
            final Dimension dimension =
                    selectionPanel.getPreferredSize();
            accessoryPanel.setPreferredSize(dimension);
            accessoryPanel.setMinimumSize(dimension);
            accessoryPanel.setMaximumSize(dimension);
            validateTree();
            doLayout();
        }
        if (dialog != null) {
            dialog.repaint();
        }
    }

    @Override
    public void setSelectedFile(File file) {
        // Read before super.setSelectedFile replaces it, so the comparison below sees the old
        // selection.
        File prevSelectedFile = getSelectedFile();
        File selectedFile = file;
        Container parent = dialog != null ? dialog.getContentPane() : null;
        // With the preview hidden nothing is rendered; the listener still records the file so that
        // turning the preview on can render it.
        if (showPreviewCheckBox.isSelected()) {
            if (selectedFile == null) {
                if (parent != null) {
                    messageLabel.setText(MessageView.getMessage("app", "preview_open_fail.message"));
                    messageLabel.setVisible(showPreviewCheckBox.isSelected());
                    previewPane.setImage(null);
                    previewPane.setVisible(showPreviewCheckBox.isSelected());
                    previewImage = null;
                }
            } else {
                // Selecting the same file again does not load and render it a second time.
                if (!selectedFile.equals(prevSelectedFile) && parent != null) {
                    updatePreview(file);
                }
            }
        }
        // Called last; it fires the selected-file property change that the listener records.
        super.setSelectedFile(file);
    }

    private void updatePreview(File selectedFile) {
        previewImage = renderPreview(selectedFile);
        if (previewImage != null) {
            messageLabel.setText("");
            messageLabel.setVisible(showPreviewCheckBox.isSelected());
            previewPane.setImage(previewImage);
            previewPane.setVisible(showPreviewCheckBox.isSelected());
            validateTree();
            doLayout();
            previewPane.updateIcon();
            previewPane.repaint();
        } else {
            // For other diagram types the label keeps its previous text.
            if (diagramType.equals("Activity Diagram")) {
                if (flowChart) {
                    messageLabel.setText(MessageView.getMessage("app", "preview_no_flow_chart.message"));
                } else {
                    messageLabel.setText(MessageView.getMessage("app", "preview_no_activity.message"));
                }
            } else if (diagramType.equals("MindMap")) {
                messageLabel.setText(MessageView.getMessage("app", "preview_no_mindmap.message"));
            }
            messageLabel.setVisible(showPreviewCheckBox.isSelected());
            previewPane.setImage(null);
            previewPane.setVisible(showPreviewCheckBox.isSelected());
        }
    }

    /**
     * Any exception while loading the project yields null, as does a missing matching diagram;
     * synchronized keeps renders from overlapping.
     */
    private synchronized BufferedImage renderPreview(File file) {
        Project project;
        try {
            project = DiagramHelper.loadProject(file, true);
        } catch (Exception e) {
            return null;
        }
        UDiagram diagram = DiagramHelper.findDiagram(project.doc.getRoot(), diagramType, flowChart);
        if (diagram == null) {
            return null;
        }
        List<UDiagram> targets = new ArrayList<>();
        targets.add(diagram);
        JudeToPngForPreviewCommand command = new JudeToPngForPreviewCommand();
        command.setOutputPath( "preview" );
        command.setDiagrams(targets);
        command.execute();
        // The image is taken back from the command rather than read from the output path.
        return command.getPreviewImage();
    }

    private void applyBorder(JComponent component) {
        // Black outer line and white inner line, titled with the localized preview heading.
        component.setBorder(BorderFactory.createTitledBorder(
                new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white)),
                ResourceManager.getInstance().getString("ui.preview.dialog.title")));
    }

    @Override
    public void fireActionPerformed(String command) {
        super.fireActionPerformed(command);
        // The checkbox state is stored only when the user approves or cancels.
        if ("ApproveSelection".equals(command) || "CancelSelection".equals(command)) {
            AppContext.viewPreferences.setBoolean(
                    "ui.template_preview.group.show_preview_area", showPreviewCheckBox.isSelected());
        }
    }

    /**
     * プレビュー対象のダイアグラムの種類を設定する。
     * プレビュー描画時に使用される。
     */
    public void setDiagramType(String diagramType) {
        this.diagramType = diagramType;
    }

    /**
     * プレビュー対象がフローチャートかどうかを設定する。
     * プレビュー描画時に使用される。
     */
    public void setFlowChart(boolean flowChart) {
        this.flowChart = flowChart;
    }

    /**
     * チェックボックスとファイルの選択による
     * プレビュー画面の表示/非表示処理を定義するリスナ。
     */
    protected class PreviewSelectionListener
            implements ItemListener, PropertyChangeListener {

        /**
         * Follows the chooser's selection even while the preview is hidden.
         */
        private File lastSelectedFile;

        public PreviewSelectionListener(JFileChooser ac) {
            lastSelectedFile = null;
            // Registering in the constructor means creating the listener is enough to start
            // tracking selections.
            ac.addPropertyChangeListener(this);
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getItemSelectable() == showPreviewCheckBox) {
                if (showPreviewCheckBox.isSelected()) {
                    previewPane.setVisible(true);
                    messageLabel.setVisible(true);
                    resizePreview();
                    // Renders from the recorded file directly, bypassing the same-file check in
                    // setSelectedFile.
                    updatePreview(lastSelectedFile);
                } else {
                    previewPane.setVisible(false);
                    messageLabel.setVisible(false);
                    resizePreview();
                }
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if ("directoryChanged".equals(propertyName)) {
                // After moving to another directory the old file is forgotten, so no file from the
                // previous folder is re-rendered.
                lastSelectedFile = null;
            } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propertyName)) {
                // The new value is null when the selection is cleared.
                lastSelectedFile = (File) e.getNewValue();
            }
        }
    }

}
