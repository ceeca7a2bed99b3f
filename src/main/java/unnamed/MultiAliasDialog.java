/*
 * A modal dialog, shared through getInstance, that edits three texts of one target side by side:
 * the name or body text and two alias texts. setTarget loads the three areas from the target,
 * reading a text presentation when there is one and otherwise the element as a comment, and OK
 * packs the edited texts into a SetMultiAliasCommand run by the command dispatcher. setTarget must
 * be called before the dialog is shown, because the areas are only filled there and OK sends to
 * whatever target was set last.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.SetMultiAliasCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * 複数の別名を編集するダイアログ
 *
 */
public class MultiAliasDialog extends JDialog
        implements ActionListener {
    /**
     * 名前フィールド
     */
    private JTextArea nameArea;

    /**
     * 別名１フィールド
     */
    private JTextArea alias1Area;

    /**
     * 別名２フィールド
     */
    private JTextArea alias2Area;

    /**
     * The one dialog handed out by getInstance; OK and Cancel hide it without disposing it, so it
     * can be shown again.
     */
    private static MultiAliasDialog instance;

    private PresentationRef target;

    /**
     * コンストラクタ。
     * @param owner 親フレーム
     */
    public MultiAliasDialog(Frame owner) {
        super(owner, true);
        initLayout();
    }

    /**
     * このダイアログの対象エントリをセット。
     *
     * @param ref PresentationRef
     */
    public void setTarget(PresentationRef ref) {
        // A new target discards any unsaved edits by reloading all three areas from it.
        target = ref;
        populateFields();
    }

    /**
     * フィールドに各種情報を設定。
     */
    private void populateFields() {
        nameArea.setText(getAliasText("projectview.alias.column.name.label"));
        alias1Area.setText(getAliasText("projectview.alias.column.alias1.label"));
        alias2Area.setText(getAliasText("projectview.alias.column.alias2.label"));
    }

    /**
     * レイアウト。
     */
    private void initLayout() {
        JPanel mainPanel = createEditPanel();
        JPanel buttonPanel = createButtonPanel();
        Container contentPane = getContentPane();
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setTitle(ResourceManager.getInstance().getString(
                "ui.dialog.edit_multi_alias.title"));
        pack();
        // pack lays the components out, then the size is fixed at 400 by 200 regardless of their
        // preferred size.
        setSize(400, 200);
        setLocationRelativeTo(super.getOwner());
    }

    /**
     * 編集のためのグリッドを含むパネルを作成。
     *
     * @return 編集のためのグリッドを含むパネル、のインスタンス
     */
    private JPanel createEditPanel() {
        JPanel namePanel = new JPanel(new BorderLayout());
        // Each area wraps at word boundaries and scrolls, under a label taken from the same key
        // later used to fill it.
        JLabel nameLabel = new JLabel(translate(
                "projectview.alias.column.name.label"));
        nameArea = new JTextArea();
        nameArea.setLineWrap(true);
        nameArea.setWrapStyleWord(true);
        namePanel.add(nameLabel, BorderLayout.NORTH);
        namePanel.add(new JScrollPane(nameArea), BorderLayout.CENTER);

        JPanel alias1Panel = new JPanel(new BorderLayout());
        JLabel alias1Label = new JLabel(translate(
                "projectview.alias.column.alias1.label"));
        alias1Area = new JTextArea();
        alias1Area.setLineWrap(true);
        alias1Area.setWrapStyleWord(true);

        alias1Panel.add(alias1Label, BorderLayout.NORTH);
        alias1Panel.add(new JScrollPane(alias1Area), BorderLayout.CENTER);

        JPanel alias2Panel = new JPanel(new BorderLayout());
        JLabel alias2Label = new JLabel(translate(
                "projectview.alias.column.alias2.label"));
        alias2Area = new JTextArea();
        alias2Area.setLineWrap(true);
        alias2Area.setWrapStyleWord(true);
        alias2Panel.add(alias2Label, BorderLayout.NORTH);
        alias2Panel.add(new JScrollPane(alias2Area), BorderLayout.CENTER);

        // The default grid is one row with a column per component, so the three panels sit side by
        // side with 5-pixel gaps.
        GridLayout gridLayout = new GridLayout();
        gridLayout.setHgap(5);
        JPanel panel = new JPanel(gridLayout);
        panel.add(namePanel);
        panel.add(alias1Panel);
        panel.add(alias2Panel);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // OKボタン
        JButton okButton =
                new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        // Cancelボタン
        JButton cancelButton =
                new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        // ボタンをパネルに加える
        panel.add(okButton);
        panel.add(cancelButton);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
        buttonPanel.add(panel, BorderLayout.SOUTH);
        return buttonPanel;
    }

    /**
     * ボタンアクション処理
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("OK")) {
            // Edits are applied before hiding; Cancel only hides, so the areas keep the typed text
            // until the next setTarget.
            applyAliases();
            setVisible(false);
        } else if (command.equals("CANCEL")) {
            setVisible(false);
        }
    }

    private void applyAliases() {
        SetMultiAliasCommand cmd = new SetMultiAliasCommand();
        cmd.setTarget(target);
        // The name area becomes the command's text, the first alias its alias name and the second
        // alias its alias type.
        cmd.setText(nameArea.getText());
        cmd.setAliasName(alias1Area.getText());
        cmd.setAliasType(alias2Area.getText());
        CommandDispatcher.getInstance().execute(cmd);
    }

    public static MultiAliasDialog getInstance(Frame owner) {
        // The owner only matters on the first call; later calls return the existing dialog
        // whatever owner they pass.
        if (instance == null) {
            instance = new MultiAliasDialog(owner);
        }
        return instance;
    }

    /**
     * 多言語対応
     *
     * @param code コード
     * @return 文字列
     */
    private String translate(String code) {
        return ResourceManager.getInstance().getString(code);
    }

    /**
     * The parameter is a resource key and shadows the field, hence this.target for the reference.
     */
    private String getAliasText(String target) {
        boolean isPresentation = false;
        // A text presentation is read directly; any other target is read through its element,
        // which for the name must be a UComment or the cast fails.
        if (this.target.getPresentation() instanceof ITextPresentation) {
            isPresentation = true;
        }
        if (target.equals("projectview.alias.column.name.label")) {
            if (isPresentation) {
                return ((ITextPresentation) this.target.getPresentation()).getText();
            } else {
                return ((UComment) this.target.getElement()).getBody();
            }
        }
        if (target.equals("projectview.alias.column.alias1.label")) {
            if (isPresentation) {
                return LanguageAliasUtil.getAlias1(this.target.getPresentation());
            } else {
                return LanguageAliasUtil.getAlias1(this.target.getElement());
            }
        }
        if (target.equals("projectview.alias.column.alias2.label")) {
            if (isPresentation) {
                return LanguageAliasUtil.getAlias2(this.target.getPresentation());
            } else {
                return LanguageAliasUtil.getAlias2(this.target.getElement());
            }
        }
        // A key other than the three known labels yields an empty string.
        return "";
    }
}
