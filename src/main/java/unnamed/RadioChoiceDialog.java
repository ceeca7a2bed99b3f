/*
 * Modal dialog that shows a message and one radio button per choice string, with a single OK
 * button. buildContent packs, centres and shows the dialog from inside the constructor. Because
 * the dialog is modal, the constructor returns only after the dialog is hidden. The caller then
 * reads getResultCode, which is 1 after OK and 3 otherwise, and getSelectedIndex, which is the
 * position in the choices list or -1.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioChoiceDialog extends JDialog {
    private javax.swing.ButtonGroup buttonGroup;
    private String messageArg;
    private String messageKey;
    private List choices;
    private javax.swing.JLabel messageLabel;
    /**
     * Stays 3 when the dialog is closed without pressing OK.
     */
    private int resultCode = 3;
    /**
     * Stays -1 unless OK is pressed while a button is selected.
     */
    private int selectedIndex = -1;

    /**
     RadioChoiceDialogのコンストラクタです。

     @param owner ダイアログのオーナーとなるフレーム
     @param title ダイアログのタイトル
     @param key メッセージキー
     @param arg メッセージパラメータ
     @param choices 選択肢
     */
    public RadioChoiceDialog(javax.swing.JFrame owner, String title,
            String key, String arg, java.util.List choices) {
        super(owner, title, true);
        messageArg = arg;
        // Copies the list, so changes the caller makes to its own list afterwards do not affect
        // the buttons.
        this.choices = new ArrayList(choices);
        messageKey = key;
        buildContent();
    }

    private void buildContent() {
        javax.swing.JPanel northPanel = new javax.swing.JPanel();
        getContentPane().add(northPanel, BorderLayout.NORTH);
        String message = MessageView.findMessage(messageKey, messageArg);
        messageLabel = new javax.swing.JLabel(message);
        northPanel.add(messageLabel, BorderLayout.CENTER);

        javax.swing.JPanel mainPanel = new JPanel();
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        buttonGroup = new ButtonGroup();
        for (int i = 0; i < choices.size(); i++) {
            // Each choice must be a String; any other element type fails the cast.
            String name = (String) choices.get(i);
            // Every button is created selected, but a ButtonGroup keeps only the first selected
            // button it receives. With choices A, B and C, A starts selected.
            JRadioButton aButton = new JRadioButton(name, true);
            // The list index is stored as the action command and parsed back into selectedIndex
            // when OK is pressed. For example, choosing C stores "2", which gives 2.
            aButton.setActionCommand(String.valueOf(i));
            mainPanel.add(aButton);
            buttonGroup.add(aButton);
        }

        javax.swing.JPanel southPanel = new javax.swing.JPanel();
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        javax.swing.JButton okButton =
                new javax.swing.JButton(ResourceManager.getProjectViewMessages().getString(
                "projectview.button.ok.label"));
        southPanel.add(okButton, BorderLayout.WEST);
        okButton.addActionListener(
                new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resultCode = 1;
                ButtonModel model = buttonGroup.getSelection();
                if (model != null) {
                    String cmd = model.getActionCommand();
                    selectedIndex = Integer.valueOf(cmd).intValue();
                }
                // Hiding the dialog ends the modal wait in the constructor; the result fields are
                // already set when it returns.
                hide();
            }
        });
        pack();
        IconLoader.centerWindow(this);
        setVisible(true);
        setResizable(false);
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
