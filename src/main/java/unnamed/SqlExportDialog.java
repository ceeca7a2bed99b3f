/*
 * Modal dialog for choosing which ER elements of the current model to export as SQL, and the
 * output file. A tree of the model is built from checkable ToggleState nodes. Clicking the
 * selected row toggles that node and copies its state to every descendant. Create runs
 * collectCheckedEntities, which walks the tree's rows, gathers the elements of checked nodes and
 * sets XMLExporter's whole-export flag. The dialog closes with result 1 only if something was
 * checked and the file name is not empty. Afterwards the caller reads getResultCode, getFileName
 * and getEREntities.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer.XMLExporter;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SqlExportDialog extends JDialog implements ActionListener {
    private JButton optionButton = null;
    private JButton createButton = null;
    private JButton selectButton = null;
    private JButton cancelButton = null;
    /**
     * Remains CANCEL_OPTION when the dialog is closed any way other than a successful Create.
     */
    private int resultCode = JOptionPane.CANCEL_OPTION;
    private ModelTreeView tree = null;
    /**
     * Empty until Create is pressed, so getEREntities returns an empty list before then. It may
     * also hold non-EREntity elements such as the model or diagrams.
     */
    private List entities = new ArrayList();
    private File selectedFile = null;
    private ModelUpdateTextField fileNameField;

    public SqlExportDialog(Frame owner, String name) {
        super(owner, true);
        JPanel body = buildMainPanel(name);
        JPanel buttonPanel = buildButtonPanel();
        Container container = this.getContentPane();
        this.setTitle(localize("ui.dialog.sql_convert.title"));
        container.setLayout(new BorderLayout());
        container.add(body, BorderLayout.CENTER);
        container.add(buttonPanel, BorderLayout.SOUTH);
        setSize(700, 500);
        // pack resizes the dialog to its components' preferred size, which replaces the 700 by 500
        // size set just above.
        pack();
        setLocationRelativeTo(owner);
    }

    private JPanel buildMainPanel(String pFileName) {
        JPanel rtfPanel = new JPanel(new BorderLayout());
        rtfPanel.add(buildTreePanel(), BorderLayout.CENTER);
        rtfPanel.add(buildFileNamePanel(pFileName), BorderLayout.SOUTH);
        return rtfPanel;
    }

    private JPanel buildFileNamePanel(String pFileName) {
        ColumnLayout clayout = new ColumnLayout();
        JPanel namePanel = new JPanel(clayout);
        JLabel label =
                new JLabel(localize("ui.export_rtf_document_dialog.file_name.label"));
        clayout.addWeightedComponent(label, 1, 1, false);
        namePanel.add(label);
        fileNameField = new ModelUpdateTextField();
        // A null name is replaced by the user directory, a separator, the current model's name and
        // ".sql". For example, a model named Shop gives the user directory followed by the
        // separator and "Shop.sql".
        if (null == pFileName) {
            pFileName = defaultFileName();
        }
        fileNameField.setText(pFileName);
        clayout.addWeightedComponent(fileNameField, 1, 7, false);
        namePanel.add(fileNameField);
        selectButton = new JButton(localize("ui.button.select.label"));
        clayout.addWeightedComponent(selectButton, 1, 1, true);
        namePanel.add(selectButton);
        selectButton.addActionListener(this);
        return namePanel;
    }

    private String defaultFileName() {
        StringBuffer filePath = new StringBuffer();
        filePath.append(AppContext.getUserDir());
        filePath.append(File.separator);
        filePath.append(ElementUtil.getCurrentModel().getNameString());
        filePath.append(".sql");
        return filePath.toString();
    }

    private JPanel buildTreePanel() {
        JPanel treePanel = new JPanel(new GridLayout(0, 1));
        treePanel.add(createTreeScrollPane());
        treePanel.setOpaque(true);
        return treePanel;
    }

    private JScrollPane createTreeScrollPane() {
        tree = new ModelTreeView();
        UModel model = ElementUtil.getCurrentModel();
        // The root wraps the current model, is labelled "package" and carries a PresentationRef to
        // the model, so it takes part in collection like any other node.
        ToggleState rootNode = new ToggleState(model);
        String name = "package";
        rootNode.setLabel(name);
        rootNode.setUserObject(new PresentationRef(ElementUtil.getCurrentModel()));
        EntityStore view =
                AppContext.recentHistory.getCurrentProject().doc;
        BaseTreeModel.updateProjectName(
                (DefaultMutableTreeNode) rootNode, view.getDocumentName());
        ClassOrEntityTreeModel treeModel = new ClassOrEntityTreeModel(rootNode);
        // The tree is registered as a model listener before buildTree fills the model from the
        // current model.
        treeModel.addTreeModelListener(tree);
        ProjectTreeModel.setRootName(rootNode, view.getDocumentName());
        treeModel.buildTree(model);
        tree.setModel(treeModel);
        tree.setAutoscrolls(true);
        tree.setExpansionLevel(3);
        tree.setShowsRootHandles(true);
        ElementTreeRenderer treeRenderer =
                new ElementTreeRenderer();
        tree.setBackground(
                ((ColorValue) FigureBase.getBackgroundColor()).getColor());
        treeRenderer.setBackgroundNonSelectionColor(
                ((ColorValue) FigureBase.getBackgroundColor()).getColor());
        tree.setCellRenderer(treeRenderer);
        // Only one node can be selected at a time; click handling acts on that single selected
        // node.
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeMouseListener();
        return new JScrollPane(tree);
    }

    private void addTreeMouseListener() {
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getSource() == tree) {
                    onTreeClick(e);
                }
            }
        });
    }

    private void onTreeClick(MouseEvent e) {
        ToggleState node =
                (ToggleState) tree.getLastSelectedPathComponent();
        TreePath path = tree.getSelectionPath();
        // A click counts only when a node is selected and the press lands inside that node's row
        // bounds; presses elsewhere in the tree change nothing.
        if (node == null || path == null
                || !tree.getPathBounds(path).contains(e.getPoint())) {
            return;
        }
        node.toggleEnabled();
        propagateCheckState(node);
        tree.repaint();
    }

    /**
     * Recurses depth first, so the whole subtree takes the clicked node's new state, not just its
     * direct children.
     */
    private void propagateCheckState(ToggleState parent) {
        ToggleState child = null;
        for (Enumeration children = parent.children();
             children.hasMoreElements();) {
            child = (ToggleState) children.nextElement();
            child.setEnabled(parent.isEnabled());
            propagateCheckState(child);
        }
    }

    private JPanel buildButtonPanel() {
        JPanel panel_1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        optionButton = new JButton(
                localize("ui.export_rtf_document_dialog.option.label"));
        optionButton.addActionListener(this);
        createButton = new JButton(
                localize("ui.export_rtf_document_dialog.create.label"));
        createButton.addActionListener(this);
        cancelButton =
                new JButton(ResourceManager.getProjectViewMessages().getString(
                        "projectview.button.cancel.label"));
        cancelButton.setToolTipText(
                ResourceManager.getProjectViewMessages().getString(
                        "projectview.button.cancel.tooltip"));
        cancelButton.addActionListener(this);
        panel_1.add(optionButton);
        // The Option button always comes first. On macOS, Cancel is placed before Create; on other
        // systems, Create comes first.
        if (ResourceManager.isMacOs()) {
            panel_1.add(cancelButton);
            panel_1.add(createButton);
        } else {
            panel_1.add(createButton);
            panel_1.add(cancelButton);
        }
        JPanel panel_2 = new JPanel(new BorderLayout());
        panel_2.add(new JSeparator(), BorderLayout.NORTH);
        panel_2.add(panel_1, BorderLayout.SOUTH);
        return panel_2;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getFileName() {
        String fileName = fileNameField.getText();
        // Only lower-case and upper-case ".sql" are recognised. For example, "out.Sql" becomes
        // "out.Sql.sql", while "out.SQL" is kept as it is.
        if (false == fileName.endsWith(".sql")
                && false == fileName.endsWith(".SQL")) {
            fileName = fileName + ".sql";
        }
        return fileName;
    }

    public List getEREntities() {
        List result = new ArrayList();
        // Filters the collected elements, so the model and diagram nodes that were checked are
        // dropped here.
        for (Object wk : entities) {
            if (wk instanceof EREntity) {
                result.add(wk);
            }
        }
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();
        if (src == optionButton) {
            openOptionsDialog();

        } else if (src == selectButton) {
            chooseFile();

        } else if (src == cancelButton) {
            resultCode = JOptionPane.CANCEL_OPTION;
            dispose();

        } else if (src == createButton) {
            // Re-collects from the tree on every press, so changes made since the last press are
            // picked up.
            entities = collectCheckedEntities();
            // With nothing checked or an empty file name, the dialog stays open, shows no message
            // and keeps its result code.
            if (false == entities.isEmpty()) {
                if (false == fileNameField.getText().equals("")) {
                    resultCode = 1;
                    dispose();
                }
            }
        }
    }

    private void openOptionsDialog() {
        // The options dialog is owned by the frame of the project pane's wrapper; that component
        // has to be a Frame for the cast to succeed.
        ExportOptionDialog dialog = ExportOptionDialog.showDialog(
                (Frame) ((FrameWrapper)
                        AppContext.sessionManager.getProjectPane().getWrapper()).getComponent());
        dialog.setVisible(true);
    }

    private void chooseFile() {
        FileChooser chooser = createFileChooser();
        // The file name stays as it is when the chooser's isOverwrite is false or no file was
        // selected.
        if (!chooser.isOverwrite()) {
            return;
        }
        selectedFile = chooser.getSelectedFile();
        if (selectedFile == null) {
            return;
        }
        String name = selectedFile.getAbsolutePath();
        // Stores the chosen file's folder as the user directory, so the next chooser and the
        // default file name start there.
        AppContext.setUserDir(selectedFile.getParent());
        // This check is case-sensitive. A chosen "out.SQL" gets ".sql" appended here, giving
        // "out.SQL.sql".
        if (!name.endsWith(getDefaultExtension())) {
            name += getDefaultExtension();
        }
        fileNameField.setText(name);
    }

    private FileChooser createFileChooser() {
        String userDir =
                AppContext.getUserDir();
        FileChooser chooser = AppContext.FigureFactory.createFileChooser(userDir,
                "Save Dialog");
        chooser.setDefaultNameAndDir(
                getFileExtension(), getFileFilterPattern());
        return chooser;
    }

    /**
     * デフォルトファイル拡張子を返します。
     *
     * @return デフォルトファイル拡張子
     */
    public String getDefaultExtension() {
        return ".sql";
    }

    /**
     * ファイル拡張子を返します。
     *
     * @return ファイル拡張子
     */
    public String getFileExtension() {
        return "sql";
    }

    /**
     * ファイルフィルタ用のパターンを返します。
     *
     * @return ファイルフィルタ用のパターン
     */
    public String getFileFilterPattern() {
        return "*";
    }

    public List collectCheckedEntities() {
        boolean chk = false;
        List tmpList = new ArrayList();
        // The count of exportable elements is used as the number of rows to visit. Expanding each
        // row as it is reached exposes its children as the next rows.
        int count = countExportableNodes();
        for (int i = 0; i < count; i++) {
            tree.expandRow(i);
            TreePath path = tree.getPathForRow(i);
            ToggleState node =
                    (ToggleState) path.getLastPathComponent();
            Object obj = node.getUserObject();
            // Only checked nodes carrying a PresentationRef contribute, and they contribute the
            // referenced element rather than the node.
            if (node.isEnabled() && (obj instanceof PresentationRef)) {
                tmpList.add(((PresentationRef) obj).getElement());
            }
            // Records whether row 0 or row 1 is checked.
            if ((i == 0 || i == 1) && node.isEnabled()) {
                chk = true;
            }
        }
        // The whole-export flag is set only when row 0 or 1 is checked and every counted row
        // yielded an element. For example, with 5 counted rows, all 5 checked gives true, and one
        // unchecked gives false.
        if (chk == true && tmpList.size() == countExportableNodes()) {
            XMLExporter.setForWhole(true);
        } else {
            XMLExporter.setForWhole(false);
        }
        return tmpList;
    }

    /**
     * Falls back to the key itself when the text is missing, so labels never fail to build.
     */
    public String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Counts the current model, every EREntity, every ER diagram and every UModel that
     * SimpleModel.isERModel accepts: the rows of the tree. An element that passes several tests
     * is still counted once.
     */
    public int countExportableNodes() {
        // Walks every entity in the current project's document and applies the tests below to each
        // one.
        Iterator iter =
                AppContext.recentHistory.getCurrentProject().doc.entityIterator();
        int rval = 0;
        while (iter.hasNext()) {
            Object element = iter.next();
            if ((ElementUtil.getCurrentModel() == element)
                    || (element instanceof EREntity)
                    || (element instanceof UERDiagram)
                    || ((element instanceof UModel) && SimpleModel.isERModel((UModel) element))) {
                ++rval;
            }
        }
        return rval;
    }
}
