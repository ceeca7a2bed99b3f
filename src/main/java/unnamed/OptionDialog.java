/*
 * A modal dialog that asks for the model type (physical or logical) when converting between ER and
 * UML models. It also asks whether association stereotypes carry over. getInstance creates one
 * shared dialog on its first call. After the caller shows it, OK copies the combo and checkbox
 * state into physicalMode and associationStereotype, which the caller then reads through the
 * getters. Cancel only disposes the dialog, so those fields keep their earlier values.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * ER/UMLコンバートオプションダイアログボックスです。
 */
public class OptionDialog extends JDialog implements ActionListener {

    // インスタンス
    private static OptionDialog instance;

    // ボタン
    private JButton okButton = null;
    /**
     * actionPerformed compares the event source to okButton and cancelButton by identity to tell
     * which button fired.
     */
    private JButton cancelButton = null;

    // モデルタイプ コンボボックス
    private JComboBox modelTypeCombo = null;

    // ステレオタイプ確認 チェックボックス
    private JCheckBox associationStereotypeCheck = null;

    // ボタンの選択状態 OK=1/CANCEL=2(デフォルト値はCANCEL)
    private int result = 2;

    // チェック状態 Physical/Logical(デフォルト値はPhysical)
    private boolean physicalMode = true;

    // チェック状態 ステレオタイプ引き継ぐ/引き継がない (デフォルト値は引き継ぐ)
    private boolean associationStereotype = true;

    /**
     * インスタンスを初期化します。
     */
    private OptionDialog(Frame host, boolean modelTypeEnabled) {

        // Passing true makes the dialog modal, so showing it blocks the caller until a button
        // press disposes it.
        super(host, true);

        // 表示パネル作成
        JPanel optionPane = createModelTypePanel(modelTypeEnabled);

        // ボタンパネル作成
        JPanel componentPane = createButtonPanel();

        // コンポーネントの配置
        Container contentPane = getContentPane();
        setTitle(localize("ui.convert_er.dialog.title"));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(optionPane, BorderLayout.CENTER);
        contentPane.add(componentPane, BorderLayout.SOUTH);
        // pack runs after both panels are added so the size fits them. setLocationRelativeTo then
        // places the dialog over host.
        pack();
        setLocationRelativeTo(host);
    }

    /**
     * インスタンスを返します。
     */
    public static OptionDialog getInstance(Frame host) {
        // The dialog is built only once, always with the model type controls enabled. The host
        // passed on later calls is ignored, and the combo and checkbox keep their last state
        // between showings.
        if (instance == null) {
            instance = new OptionDialog(host, true);
        }
        return instance;
    }

    /**
     * オプションパネルのコンポーネントを生成します。
     */
    private JPanel createModelTypePanel(boolean modelTypeEnabled) {

        ColumnLayout layout = new ColumnLayout();
        JPanel panel = new JPanel(layout);
        // When disabled, the combo and checkbox stay null. actionPerformed then treats OK as
        // logical mode and leaves associationStereotype unchanged.
        if (modelTypeEnabled)
        {

            JLabel modeLabel =
                new JLabel(localize("ui.convert_er.modeltype.label"));
            layout.addWeightedComponent(modeLabel, 4, 1.0, false);
            panel.add(modeLabel);

            modelTypeCombo = new JComboBox();
            modelTypeCombo.addItem
                (localize("ui.convert_er.modetype.item.physical.label"));
            modelTypeCombo.addItem
                (localize("ui.convert_er.modetype.item.logical.label"));

            layout.addWeightedComponent(modelTypeCombo, 1, 1.0, true);
            panel.add(modelTypeCombo);

            associationStereotypeCheck =
                new JCheckBox(
                    localize("ui.convert_uml.option.setAssociationStereotype.label"));
            // Preselected so the checkbox matches the associationStereotype default of true.
            associationStereotypeCheck.setSelected(true);
            layout.addWeightedComponent(associationStereotypeCheck, 5, 1.0, false);
            panel.add(associationStereotypeCheck);

        }
        return panel;
    }

    /**
     * ボタンパネルのコンポーネントを生成します。
     */
    private JPanel createButtonPanel() {

        // ボタンパネルの作成
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(localize("ui.convert_er.dialog.ok.label"));
        okButton.addActionListener(this);
        cancelButton =
            new JButton(localize("ui.convert_er.dialog.cancel.label"));
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // レイアウトの作成
        JPanel componentPanel = new JPanel(new BorderLayout());
        componentPanel.add(new JSeparator(), BorderLayout.NORTH);
        componentPanel.add(buttonPanel, BorderLayout.SOUTH);
        return componentPanel;

    }

    /**
     * Physical モードかどうか
     */
    public boolean isPhysicalMode() {
        return physicalMode;
    }

    /**
     * 関連のステレオタイプを引き継ぐかどうか
     */
    public boolean isAssociationStereotype() {
        return associationStereotype;
    }

    /**
     * ボタン選択にあわせて値を設定します。
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == cancelButton) {
            result = 2;
            dispose();
        } else if (source == okButton) {
            result = 1;
            // Physical mode is detected by comparing the selected item with the same localized
            // label that was added to the combo. Any other item, or a missing combo, yields
            // logical mode.
            if (modelTypeCombo
                != null
                    && modelTypeCombo
                    .getSelectedItem()
                    .equals
                        (localize("ui.convert_er.modetype.item.physical.label")))
                physicalMode = true;
            else
                physicalMode = false;
            if (associationStereotypeCheck != null)
                associationStereotype = associationStereotypeCheck.isSelected();
            dispose();
        }
    }

    /**
     * リソースのキーから国際化された文字列を取得します。
     */
    public String localize(String resKey) {
        // A missing resource key falls back to the key text itself, so labels show the key rather
        // than throwing.
        try {
            return ResourceManager.getInstance().getString(resKey);
        } catch (MissingResourceException e) {
            return resKey;
        }
    }
}
