/*
 * Asks the user in a modal dialog how to proceed with licensing, offering three buttons. The
 * answer is stored as an int that the caller reads afterwards with getChoice. The copy-license
 * button stores 2 and the evaluation button stores 1, and both close the dialog. The buy button
 * stores 3 and opens a web page through OpenURLCommand but leaves the dialog open.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class LicenseDialog extends JDialog
    implements ActionListener {

    /**
     * Stays 4 when the dialog is closed without pressing any button.
     */
    private int choice = 4;

    public LicenseDialog(Frame frame) {
        super(frame, true);

        // ボタンパネル設定
        JPanel buttonPanel = buildButtonPanel();

        // ダイアログ設定
        Container content = getContentPane();
        this.setTitle(ResourceManager.getInstance().getString("ui.license_management_dialog.title"));
        content.setLayout(new BorderLayout());
        content.add(buttonPanel, BorderLayout.CENTER);
        // Because setSize runs after pack, the dialog ends up 400 by 150 whatever size pack chose.
        pack();
        setLocationRelativeTo(frame);
        setSize(400, 150);
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Three rows with one button each, and every button sends its action command to this
        // dialog.
        JPanel buttons = new JPanel(new GridLayout(3, 1));

        // ライセンスキーを複写ボタン生成
        JButton btn = new JButton(ResourceManager.getInstance().getString("ui.license_management_dialog.button.copy_user_license.label"));
        btn.setActionCommand("SET_LICENSE");
        btn.addActionListener(this);
        buttons.add(btn);

        // 評価を行うボタン生成
        btn = new JButton(ResourceManager.getInstance().getString("ui.license_management_dialog.button.do_evaluation.label"));
        btn.setActionCommand("EVALUATION");
        btn.addActionListener(this);
        buttons.add(btn);

        // ライセンスを購入するボタン生成
        btn = new JButton(ResourceManager.getInstance().getString("ui.license_management_dialog.button.web_buy.label"));
        btn.setActionCommand("WEB");
        btn.addActionListener(this);
        buttons.add(btn);

        panel.add(buttons, BorderLayout.CENTER);
        return panel;
    }

    public int getChoice() {
        return choice;
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command.equals("SET_LICENSE")) {
            choice = 2;
            dispose();
            return;
        }

        if (command.equals("EVALUATION")) {
            choice = 1;
            dispose();
            return;
        }

        // The dialog is not disposed here, so the choice stays 3 unless another button is pressed
        // afterwards.
        if (command.equals("WEB")) {
            choice = 3;
            OpenURLCommand command2 = new OpenURLCommand();
            command2.setUrl("http://shop.example/web/shopping/index.html");
            command2.execute();
            return;
        }
    }
}
