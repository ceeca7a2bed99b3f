/*
 * Shows a dialog that lists project history entries in a table and, for the selected entry, shows
 * a model package's history records and the entry's comment. Selecting or clicking a row runs
 * showSelectedModelHistory. That method gathers the package's full name, plus its sub packages'
 * names in sub directory mode, and asks HistoryUtils for matching records to fill the lower table
 * and the comment area. The FIRST, PREVIOUS, NEXT and LATEST commands reload the top table a page
 * of up to 50 entries at a time, and pageIndex keeps the last index shown. Other commands go to
 * BaseDialog.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.history.HistoryUtils;
import JP.co.obnevio.caddies.jomt.enterprise.history.ModelHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HistoryActionListener
      extends
        BaseDialog
      implements
        MouseListener,
        ListSelectionListener,
        ActionListener {
    
    /**
     * Package whose history is shown: either the project's "ProjectModel" entry or the package
     * given to the second constructor.
     */
    private UPackage modelPackage;
    private JTextArea commentArea;
    /**
     * Static, so every instance shares these two panels, and each call to buildContent replaces
     * them with new ones.
     */
    public static JPanel commentPanel = null;
    public static JPanel modelHistoryPanel = null;

    /**
     * Creates a new instance of HistoryActionListener
     */
    public HistoryActionListener(JFrame frame, ProjectHistoryInfo[] array) {
        super(frame);
        // setHistoryInfos casts and fills dialogPanel, which in this file only buildContent
        // assigns, so that panel has to exist once super(frame) returns.
        this.setHistoryInfos(array);
        // modelPackageにプロジェクトモデルを設定
        modelPackage =(UModel)AppContext.recentHistory.getCurrentProject().doc.getEntry("ProjectModel");
    }

    public HistoryActionListener(JFrame frame, ProjectHistoryInfo[] array, UPackage modelPackage) {
        super(frame);
        this.setHistoryInfos(array);
        this.modelPackage = modelPackage;
    }
    
    /**
     * Stacks the project history table, the model history table and the read-only comment area top
     * to bottom, all 700 pixels wide, above the button row. This object listens to the top table
     * for both mouse clicks and selection changes, so either one refreshes the lower panels.
     */
    public void buildContent() {
        JPanel rootPanel = new JPanel(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());
        
        dialogPanel = new HistoryDialogPanel(this);
        this.commentPanel = createCommentPanel("");
        this.modelHistoryPanel = new HistoryTablePanel();
        Dimension d = new Dimension(700, 200);
        dialogPanel.setPreferredSize(d);
        d = new Dimension(700, 200);
        modelHistoryPanel.setPreferredSize(d);
        d = new Dimension(700, 80);
        this.commentPanel.setPreferredSize(d);
        
        JTable table = ((HistoryDialogPanel)dialogPanel).getTable();
        table.addMouseListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        
        tablePanel.add(dialogPanel, BorderLayout.NORTH);
        tablePanel.add(modelHistoryPanel, BorderLayout.CENTER);
        tablePanel.add(commentPanel, BorderLayout.SOUTH);
        
        JPanel southPanel = createSouthPanel();
        rootPanel.add(BorderLayout.CENTER, tablePanel);
        rootPanel.add(BorderLayout.SOUTH, southPanel);
        
        this.getContentPane().add(rootPanel);
        this.pack();
        this.setTitle(localize("ui.ws_history_dialog.title"));
    }
    
    public ProjectHistoryInfo[] getHistoryInfos() {
        return ((HistoryDialogPanel)dialogPanel).getHistoryInfos();
    }
    
    /**
     * Replaces the top table's data and redraws it; the lower panels are left as they are, so
     * callers clear them themselves, as navigateHistory does.
     */
    public void setHistoryInfos(ProjectHistoryInfo[] array) {
        HistoryDialogPanel dialogPanel = (HistoryDialogPanel)this.dialogPanel;
        
        dialogPanel.setHistoryInfos(array);
        dialogPanel.refreshTable();
    }
    
    /**
     * Loads the records into the lower table and filters them by id; navigateHistory passes an
     * empty id and a null array to empty it.
     */
    public void showModelHistory(String id, ModelHistoryInfo[] array) {
        HistoryTablePanel modelHistoryPanel = (HistoryTablePanel)this.modelHistoryPanel;
        
        modelHistoryPanel.setHistories(array);
        modelHistoryPanel.setFilterText(id);
        modelHistoryPanel.refreshTable();
    }
    
    public JPanel createSouthPanel() {
        JPanel buttonPanel = createButtonPanel();
        
        return buttonPanel;
    }
    
    /**
     * Cancel comes before OK on macOS and after it elsewhere; both buttons report to
     * actionPerformed, which passes their commands on to BaseDialog.
     */
    public JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setToolTipText(localize("projectview.button.ok.tooltip"));
        cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setToolTipText(localize("projectview.button.cancel.label"));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        if (ResourceManager.isMacOs()) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }
        
        return panel;
    }
    
    /**
     * The area is read-only and starts with the given text; showSelectedModelHistory and
     * navigateHistory later overwrite it through the commentArea field.
     */
    private JPanel createCommentPanel(String comment) {
        JPanel panel = new JPanel(new BorderLayout());
        
        JLabel nameLabel = new JLabel(localize("ui.ws_history_dialog.table.header.comment.label"));
        commentArea = new JTextArea(comment);
        commentArea.setEditable(false);
        commentArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        JScrollPane scrollPane = new JScrollPane(commentArea);
        
        panel.add(nameLabel, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        
        return panel;
    }
    
    /**
     * Returns "" for null and replaces each exact upper case "<BR>" with a newline, one per pass.
     * For example "a<BR>b<BR>" becomes "a\nb\n", while "<br>" stays as it is. The loop ends
     * because the inserted newline holds no tag.
     */
    public static String replaceBrWithNewline(String str) {
        if (str == null) {
            str = "";
        }
        while (str.indexOf("<BR>") != -1) {
            String head = str.substring(0, str.indexOf("<BR>"));
            String tail = str.substring(str.indexOf("<BR>") + 4, str.length());
            str = head + "\n" + tail;
        }
        return str;
    }
    
    /**
     * The four paging commands each call navigateHistory with the command itself; anything else,
     * such as the OK and Cancel buttons, goes to BaseDialog.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("FIRST")) {
            navigateHistory(((HistoryDialogPanel)dialogPanel).getTable(), command);
        } else if (command.equals("PREVIOUS")) {
            navigateHistory(((HistoryDialogPanel)dialogPanel).getTable(), command);
        } else if (command.equals("NEXT")) {
            navigateHistory(((HistoryDialogPanel)dialogPanel).getTable(), command);
        } else if (command.equals("LATEST")) {
            navigateHistory(((HistoryDialogPanel)dialogPanel).getTable(), command);
        } else {
            super.actionPerformed(e);
        }
    }
    
    /**
     * End index of the page the last paging command loaded, or -1 before any; PREVIOUS and NEXT
     * compute their ranges from it.
     */
    private int pageIndex = -1;
    private void navigateHistory(JTable table, String harfWidthCommand) {
        List fullNames = modelPackage.getFullNameForHistorys();
        if(((HistoryDialogPanel)dialogPanel).isSubDirectory()) {
            collectPackageNames(modelPackage.getAllOwnedElements(),fullNames);
        }
        // count is the number of project history entries for the logged-in user's project; 0 or -1
        // makes every paging command return and leaves the dialog as it was.
        String projectName = AppContext.loginState.loginUser.getProjectId();
        int count = HistoryUtils.getProjectHistoryInfoSize(projectName);
        ModelDocument md = null;
        // [startIndex]=0
        int startIndex =0;
        int endIndex=0;
        // Indices are inclusive. With count 120 this fetches 0..49, with 30 it fetches 0..29, and
        // with 1 both indices stay 0.
        if(harfWidthCommand.equals("FIRST")) {
            startIndex = 0;
            if(count == 0 || count == -1) {
                return;
            }
            if(count > 50) {
                endIndex = 49;
            } else if(count > 1) {
                endIndex = count-1;
            }
        } else if(harfWidthCommand.equals("PREVIOUS")) {
            if(count == 0 || count == -1) {
                return;
            }
            // Steps back 100 from the last end index. After a page ending at 99 the difference is
            // -1, so 0..min(count-1, 49) is loaded; after one ending at 149 it is 49, giving
            // 49..98.
            int testIndex = pageIndex - 100;
            if(testIndex == 0) {
                startIndex = 0;
                endIndex = 49;
            } else if(testIndex > 0) {
                startIndex = testIndex;
                endIndex = startIndex + 49;
            } else if(testIndex < 0) {
                startIndex = 0;
                endIndex = count-1;
                if(endIndex > 49) {
                    endIndex = 49;
                }
            }
        } else if(harfWidthCommand.equals("NEXT")) {
            if(count == 0 || count == -1) {
                return;
            }
            // Before any paging the last end counts as 0. With count 120 and a last end of 49,
            // endIndex becomes 98 and startIndex 49. With a last end of 98 it would be 147, past
            // 119, so the range becomes 70..119.
            if(pageIndex < 0) {
                pageIndex = 0;
            }
            endIndex = pageIndex + 49;
            int maxValue = count-1;
            if(endIndex == maxValue) {
                startIndex = pageIndex;
                endIndex = maxValue;
            } else if(endIndex < maxValue) {
                startIndex = endIndex -49;
            } else if(endIndex > maxValue) {
                startIndex = maxValue - 49;
                if(startIndex < 0) {
                    startIndex = 0;
                }
                endIndex = maxValue;
            }
        } else if(harfWidthCommand.equals("LATEST")) {
            if(count == 0 || count == -1) {
                return;
            }
            // Takes the last 50 entries: count 120 gives 70..119, count 30 gives 0..29, and count
            // 1 leaves 0..0.
            if(count > 49) {
                startIndex = count -50;
                endIndex = count-1;
            } else if(count > 1) {
                startIndex = 0;
                endIndex = count-1;
            }
        } else {
            // Any other command changes nothing, not even pageIndex.
            return;
        }
        // [userName]="-"
        pageIndex = endIndex;
        ProjectHistoryInfo[] historyInfos = HistoryUtils.getProjectHistoryInfos(projectName, "-", "-",startIndex, endIndex);
        setHistoryInfos(historyInfos);
        // No row is selected on the freshly loaded page, so the model history table and the
        // comment area are cleared to match.
        showModelHistory("",null);
        commentArea.setText("");
    }
    
    /**
     * Only clicks on the project history table count; clicking the row that is already selected
     * shows it again, which a selection listener alone would not do.
     */
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        JTable table = ((HistoryDialogPanel)dialogPanel).getTable();
        if (source.equals(table)) {
            showSelectedModelHistory(table);
        }
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    /**
     * Runs on every change of the table's selection, whether made by mouse or keyboard.
     */
    public void valueChanged(ListSelectionEvent e) {
        showSelectedModelHistory(((HistoryDialogPanel)dialogPanel).getTable());
    }
    
    /**
     * Finds the row's ProjectHistoryInfo by its date. It then fetches the model records for the
     * package names at that entry's unique ID and shows them filtered by the same ID, with the
     * entry's description as the comment.
     */
    private void showSelectedModelHistory(JTable table) {
        ProjectHistoryInfo selectedInfo = getSelectedInfo(table.getSelectedRow());
        
        // 選択された履歴がない場合は何もせずに処理を終了する。
        if (selectedInfo == null) {
            return;
        }
        List fullNames = new ArrayList();
        //対象となるモデルの完全名を取得
        fullNames.add(modelPackage.getFullNameForHistory());
        if(((HistoryDialogPanel)dialogPanel).isSubDirectory()) {
            // サブディレクトリ表示の場合は下の階層のフォルダをすべて収集する。
            collectPackageNames(modelPackage.getAllOwnedElements(),fullNames);
        }
        ModelHistoryInfo[] infos = HistoryUtils.getModelHistoryInfoFromServerForSubPackage((String[]) fullNames.toArray(new String[fullNames.size()]), selectedInfo.getUniqueID());
        String bid = selectedInfo.getUniqueID();
        this.showModelHistory(bid, infos);
        commentArea.setText(replaceBrWithNewline(selectedInfo.getDescription()));
    }
    
    /**
     * Collect the full names of all packages including sub packages in the given element list.
     */
    public void collectPackageNames(List subList, List names) {
        // Depth first: a package's name is added before its children's names. Names already in the
        // list are skipped, and elements that are not packages are skipped without looking inside
        // them.
        for (int i = 0; i < subList.size(); i++) {
            Object element = subList.get(i);
            if (element instanceof UPackage) {
                UPackage pack = (UPackage) element;
                String name = pack.getFullNameForHistory();
                if(!names.contains(name))
                    names.add(name);
                collectPackageNames(pack.getAllOwnedElements(), names);
            }
        }
    }
    
    /*
     * 選択された行からProjectHistoryInfoを取得するメソッド。
     * 履歴の日時はユニークであることが期待されるので、その値を利用して、ProjectHistoryInfoを取得するようにしている。
     */
    private ProjectHistoryInfo getSelectedInfo(int selectedRow) {
        JTable table = ((HistoryDialogPanel)dialogPanel).getTable();
        int column = findColumnIndex(table, HistoryDialogPanel.dateHeader);
        
        if (selectedRow == -1) {
            return null;
        }
        // The date column's text is compared with each entry's getDate; the first equal entry
        // wins, and a cell that is not a String, or no match, gives null.
        Object value = table.getValueAt(selectedRow, column);
        if (value instanceof String) {
            ProjectHistoryInfo[] array = getHistoryInfos();
            for (int i = 0; i < array.length; i++) {
                if (array[i].getDate().equals(value)) {
                    return array[i];
                }
            }
        }
        return null;
    }
    
    /**
     * Compares the table's column names exactly and returns the first match, or -1 when no column
     * has that name.
     */
    public static int findColumnIndex(JTable table, String columnName) {
        int ret = -1;
        for (int i = 0; i < table.getColumnCount(); i++) {
            String name = table.getColumnName(i);
            if (name.equals(columnName)) {
                ret = i;
                break;
            }
        }
        return ret;
    }
}
