/*
 * Shows one shared modal dialog for choosing an external tool variable: the list shows each
 * variable's label and the text area below shows the selected one's value. Variable names come
 * from the property jude.external_tool.variable, with labels and values read from preferences
 * under name.label and name.value, so list index i matches value i. OK or a double-click sets
 * result 1, while Cancel or closing the window sets 2. Callers read getResult and getSelectedName
 * once the dialog is hidden.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings({"serial", "unchecked"})
public class VariableSelectDialog extends JDialog implements ActionListener {

    // 1 = OK, 2 = cancel
    private int result = 2;
    // Built on the first getInstance and reused afterwards, so result and selectedName keep their
    // last values between uses.
    private static VariableSelectDialog dialog;
    private String selectedName;

    public static VariableSelectDialog getInstance(Frame owner) {
        if (dialog == null) {
            dialog = new VariableSelectDialog(owner);
        }
        return dialog;
    }

    private VariableSelectDialog(Frame owner) {
        super(owner, true);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(createListPanel(), BorderLayout.NORTH);
        pane.add(createButtonPanel(), BorderLayout.SOUTH);

        setTitle(localize("ui.dialog.select_variable.title"));
        setSize(300, 380);
        setLocationRelativeTo(owner);

        // Closing through the window frame counts as cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                result = 2;
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if (action.equals("CANCEL")) {
            result = 2;
            setVisible(false);
        } else if (action.equals("OK")) {
            result = 1;
            setVisible(false);
        }
    }

    private JPanel createListPanel() {
        JLabel listLabel /*数据显示名称*/= new JLabel(localize("projectview.name_list.label"));
        final JList jList = new JList();
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(listLabel, BorderLayout.PAGE_START);
        JScrollPane jScrollPane = new JScrollPane(jList);
        listPanel.add(jScrollPane, BorderLayout.CENTER);

        final JTextArea jTextArea = new JTextArea();
        jTextArea.setEditable(false);
        jTextArea.setBackground(Color.LIGHT_GRAY);

        JPanel textAreaPanel = new JPanel(new BorderLayout());
        JLabel textAreaLabel = new JLabel(localize("projectview.description_textarea.label"));
        textAreaPanel.add(textAreaLabel, BorderLayout.PAGE_START);
        JScrollPane inJScrollPane = new JScrollPane(jTextArea);
        textAreaPanel.add(inJScrollPane, BorderLayout.CENTER);

        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Values are read once, when the dialog is built; the list model comes from the same
        // property, so positions line up.
        final String[] variableValues /*获取外部变量值*/= getVariableValues();
        ListSelectionListener listSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // With single selection only one index can be set, and it drives both the text
                // area and selectedName.
                int[] indexes = jList.getSelectedIndices();
                jTextArea.setText(variableValues[indexes[0]]);
                selectedName = (variableValues[indexes[0]]);
            }
        };
        // The listener is added before the model and initial selection, so selecting index 0 fills
        // the text area and selectedName at once.
        jList.addListSelectionListener(listSelectionListener);

        DefaultListModel defaultListModel = createVariableModel();
        jList.setModel(defaultListModel);
        // An empty model leaves nothing selected, so selectedName stays null.
        if (!defaultListModel.isEmpty()) {
            jList.setSelectedIndex(0);
        }
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click confirms the current selection just like OK.
                if (e.getClickCount() == 2) {
                    int[] indexes = jList.getSelectedIndices();
                    jTextArea.setText(variableValues[indexes[0]]);
                    selectedName = (variableValues[indexes[0]]);
                    result = 1;
                    setVisible(false);
                }
            }
        };
        jList.addMouseListener(mouseAdapter);

        JPanel totalPanel = new JPanel();
        // Two rows: the label list on top, the value area below.
        totalPanel.setLayout(new GridLayout(2, 0));
        totalPanel.setBorder(BorderFactory.createEtchedBorder());
        totalPanel.add(listPanel);
        totalPanel.add(textAreaPanel);
        return totalPanel;
    }

    private String[] getVariableValues() {
        String[] variables = IconLoader.getStringArrayProperty("jude.external_tool.variable");
        String[] variableValues = new String[variables.length];
        for (int i = 0; i < variables.length; i++) {
            // For a variable named X, the value is read under X.value and, in createVariableModel,
            // the label under X.label.
            variableValues[i] = getDefaultString(variables[i] + ".value");
        }
        return variableValues;
    }

    private DefaultListModel createVariableModel() {
        DefaultListModel listModel = new DefaultListModel();
        String[] variables = IconLoader.getStringArrayProperty("jude.external_tool.variable");
        for (int i = 0; i < variables.length; i++) {
            listModel.addElement(getDefaultString(variables[i] + ".label"));
        }
        return listModel;
    }

    private JPanel createButtonPanel() {
        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(okButton);
        pnlButtons.add(cancelButton);
        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(new JSeparator(), BorderLayout.NORTH);
        pnlCenter.add(pnlButtons, BorderLayout.SOUTH);
        return pnlCenter;
    }
    
    private String getDefaultString(String key){
        return AppContext.viewPreferences.getStringWithDefault(key);
    }
    private String localize(String key){
        return ResourceManager.getProjectViewMessages().getString(key);
    }

    // 1 after OK or a double-click, 2 after Cancel or closing the window, and also 2 before any
    // choice.
    public int getResult() {
        return result;
    }

    // The selected variable's value, as shown in the text area, rather than its list label.
    public String getSelectedName() {
        return selectedName;
    }
}
