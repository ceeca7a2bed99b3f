/*
 * Shows a modal dialog in which the user ticks the attributes and operations of a classifier. The
 * two lists sit in panels stacked in a vertical split pane, each with its own select-all toggle,
 * and the dialog closes with OK or Cancel. The constructor builds both panels and lays them out,
 * and the dialog registers itself as the listener of all four buttons, so actionPerformed handles
 * every click. Once the dialog is hidden, isConfirmed and the two getters report the result; the
 * getters only work when the panels implement ChildrenHolder.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SelectionDialog
    extends
    JDialog implements ActionListener{
    /**
     * Set to true only by OK and reset to false by Cancel; closing the window any other way leaves
     * it unchanged.
     */
    public boolean confirmed = false;
    public JButton attributeSelectAllButton = null;
    public JButton operationSelectAllButton = null;
    public JButton okButton = null;
    public JButton cancelButton = null;
    /**
     * Index 0 holds the attribute panel and index 1 the operation panel; every accessor below
     * relies on that order.
     */
    public JPanel m_tabPanels[] = null;
    public JSplitPane m_splitPane = null;
    private JPanel contentPanel = null;
    private ClassifierPresentation classifier = null;

    /**
     * Passing true makes the dialog modal. contentPanel and the array must exist before initTabs
     * fills them and builds the layout.
     */
    public SelectionDialog(JFrame jframe, ClassifierPresentation classifierpresentation) {
        super(jframe, true);
        contentPanel = new JPanel(new BorderLayout());
        m_tabPanels = new JPanel[2];
        classifier = classifierpresentation;
        initTabs();
    }

    public void initTabs() {
        m_tabPanels[0] = new ClassAttributePanel(classifier);
        m_tabPanels[1] = new OperationSelectionPanel(classifier);
        buildLayout(m_tabPanels[0], m_tabPanels[1]);
    }

    /**
     * Returns null, not an empty list, when the panel is not a ChildrenHolder.
     */
    public List getSelectedAttributes() {
        List list = null;
        if(m_tabPanels[0] instanceof ChildrenHolder) {
            list = ((ChildrenHolder)m_tabPanels[0]).getCheckedNames();
        }
        return list;
    }

    public List getSelectedOperations() {
        List list = null;
        if(m_tabPanels[1] instanceof ChildrenHolder) {
            list = ((ChildrenHolder)m_tabPanels[1]).getCheckedNames();
        }
        return list;
    }

    public void actionPerformed(ActionEvent actionevent) {
        Object source = actionevent.getSource();
        // confirmed is set before hiding, so it is already correct when a modal show returns to
        // its caller.
        if(source == okButton) {
            confirmed = true;
            setVisible(false);
            dispose();
        } else if(source == cancelButton) {
            confirmed = false;
            setVisible(false);
            dispose();
        } else if(source == attributeSelectAllButton) {
            // The toggle keeps its state only in the button text. If the text equals the
            // select-all label, everything is checked and the label flips to deselect-all;
            // otherwise everything is unchecked and the label flips back.
            if(attributeSelectAllButton.getText().equals(getResourceString("projectview.button.select_all.label"))) {
                selectAllAttributes();
                attributeSelectAllButton.setText(getResourceString("projectview.button.deselect_all.label"));
            } else {
                deselectAllAttributes();
                attributeSelectAllButton.setText(getResourceString("projectview.button.select_all.label"));
            }
        } else if(source == operationSelectAllButton) {
            if(operationSelectAllButton.getText().equals(getResourceString("projectview.button.select_all.label"))) {
                selectAllOperations();
                operationSelectAllButton.setText(getResourceString("projectview.button.deselect_all.label"));
            } else {
                deselectAllOperations();
                operationSelectAllButton.setText(getResourceString("projectview.button.select_all.label"));
            }
        }
    }

    public void deselectAllAttributes() {
        if(m_tabPanels[0] instanceof ChildrenHolder) {
            ((ChildrenHolder)m_tabPanels[0]).uncheckAll();
        }
    }

    public void selectAllAttributes() {
        if(m_tabPanels[0] instanceof ChildrenHolder) {
            ((ChildrenHolder)m_tabPanels[0]).checkAll();
        }
    }

    public void deselectAllOperations() {
        if(m_tabPanels[1] instanceof ChildrenHolder) {
            ((ChildrenHolder)m_tabPanels[1]).uncheckAll();
        }
    }

    public void selectAllOperations() {
        if(m_tabPanels[1] instanceof ChildrenHolder) {
            ((ChildrenHolder)m_tabPanels[1]).checkAll();
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Falls back to the key itself when the bundle lacks it. A missing
     * "projectview.button.ok.label" then appears as that text on the button, and the text
     * comparison in actionPerformed still holds because both sides use the same fallback.
     */
    public String getResourceString(String key) {
        String text;
        try {
            text = ResourceManager.getProjectViewMessages().getString(key);
        } catch(MissingResourceException missingresourceexception) {
            text = key;
        }
        return text;
    }

    public void createAttributeSelectAllButton() {
        attributeSelectAllButton = new JButton(getResourceString("projectview.button.select_all.label"));
        attributeSelectAllButton.addActionListener(this);
    }

    public void createOperationSelectAllButton() {
        operationSelectAllButton = new JButton(getResourceString("projectview.button.select_all.label"));
        operationSelectAllButton.addActionListener(this);
    }

    /**
     * The select-all buttons are created first because createTabPanel places them in each header.
     * Each title gets a leading space.
     */
    public void buildLayout(JPanel attributePanel, JPanel operationPanel) {
        createAttributeSelectAllButton();
        createOperationSelectAllButton();
        JPanel attributeTab = createTabPanel(attributePanel, (new StringBuffer()).append(" ").append(getResourceString("projectview.tab.attribute.label")).toString(), attributeSelectAllButton);
        JPanel operationTab = createTabPanel(operationPanel, (new StringBuffer()).append(" ").append(getResourceString("projectview.tab.operation.label")).toString(), operationSelectAllButton);
        m_splitPane = new JSplitPane();
        // The panels are stacked. The divider sits 170 px from the top of the 500x400 dialog.
        m_splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        m_splitPane.setDividerSize(5);
        m_splitPane.setDividerLocation(170);
        m_splitPane.setTopComponent(attributeTab);
        m_splitPane.setBottomComponent(operationTab);
        JPanel buttonPanel = createButtonPanel();
        contentPanel.add("Center", m_splitPane);
        contentPanel.add("South", buttonPanel);
        getContentPane().add(contentPanel);
        setSize(500, 400);
    }

    /**
     * Puts the title on the left and the button on the right of a header row above the content.
     */
    private JPanel createTabPanel(JPanel content, String title, JButton button) {
        JPanel tabPanel = new JPanel(new BorderLayout());
        JPanel header = new JPanel(new BorderLayout());
        header.add("West", new JLabel(title));
        header.add("East", button);
        tabPanel.add("North", header);
        tabPanel.add("Center", content);
        return tabPanel;
    }

    /**
     * GridLayout(1, 0) puts OK and Cancel in one row of equal-width cells, and both report to this
     * dialog's actionPerformed.
     */
    public JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        okButton = new JButton(getResourceString("projectview.button.ok.label"));
        cancelButton = new JButton(getResourceString("projectview.button.cancel.label"));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }
}
