package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal dialog that asks what to do with a file dropped on a diagram: one radio button per
 * action, given by its message key in the project view messages, with OK and Cancel buttons.
 * The caller shows it with setVisible(true), which returns once the dialog is closed.
 */
public class DragDropChoiceDialog extends JDialog {

    /**
     * Message keys of the actions, in the order of the buttons.
     */
    private List items;

    private ButtonGroup buttonGroup;

    /**
     * This stays -1 unless OK is pressed with a selection, for example on Cancel or when the
     * window is closed.
     */
    private int selectedIndex = -1;

    /**
     * DragDropChoiceDialogのコンストラクタです。
     *
     * @param owner ダイアログのオーナーとなるフレーム
     * @param items 選択肢のメッセージキー
     */
    public DragDropChoiceDialog(Frame owner, List items) {
        super(owner, ResourceManager.getProjectViewMessages().getString(
                "projectview.dnd.confirm_dialog.title"), true);
        // The list is copied, so later changes to the caller's list do not affect the buttons.
        this.items = new ArrayList(items);
        buildContent();
    }

    private void buildContent() {
        ConfigProperties messages = ResourceManager.getProjectViewMessages();

        // With no items the grid has 0 rows, which GridLayout takes as any number of rows. The
        // dialog then shows only the buttons, and OK leaves -1.
        JPanel mainPanel = new JPanel(new GridLayout(items.size(), 1));
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        buttonGroup = new ButtonGroup();
        for (int i = 0; i < items.size(); i++) {
            String key = (String) items.get(i);
            // The first choice starts selected.
            JRadioButton aButton = new JRadioButton(messages.getString(key), i == 0);
            // The action command holds the choice index, which OK parses back into selectedIndex.
            aButton.setActionCommand(String.valueOf(i));
            mainPanel.add(aButton);
            buttonGroup.add(aButton);
        }

        JPanel southPanel = new JPanel();
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        JButton okButton = new JButton(messages.getString("projectview.button.ok.label"));
        southPanel.add(okButton);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonModel model = buttonGroup.getSelection();
                // Null only when there are no choices, since the first button starts selected.
                if (model != null) {
                    selectedIndex = Integer.valueOf(model.getActionCommand()).intValue();
                }
                // Hiding the modal dialog makes the caller's setVisible(true) return. The dialog
                // is not disposed, so getSelectedIndex can still be read afterwards.
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton(messages.getString("projectview.button.cancel.label"));
        southPanel.add(cancelButton);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Reset so that a dialog shown again after an OK reports the cancel.
                selectedIndex = -1;
                setVisible(false);
            }
        });
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);

        // Packed first, so the window has its final size when it is centered.
        pack();
        setResizable(false);
        IconLoader.centerWindow(this);
    }

    /**
     * @return the index of the chosen action in the list given to the constructor, or -1 when
     *         the dialog was cancelled or closed
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
