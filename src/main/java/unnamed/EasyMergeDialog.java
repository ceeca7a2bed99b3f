/*
 * Shows a single shared merge dialog offering two choices, keep base or keep reference, which OK
 * applies to every compare item. OK saves bounds, applies the choice, sets confirmed and disposes
 * this instance; Cancel does the same without applying anything. Both also call
 * FlexibleMergeDialog.closeInstance. When the preference jude.merge.detail.support is true, a
 * detail button opens FlexibleMergeDialog for per-item choices. applyDefaultMerge keeps all
 * references without waiting for user input.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class EasyMergeDialog extends PersistentDialog {

    
    /**
     * Shared instance; once it exists, getInstance ignores its arguments until disposeInstance
     * clears it.
     */
    private static PersistentDialog dialog;
    private ButtonGroup keepButtonGroup;
    private JButton detailButton;

    public static PersistentDialog getInstance(JFrame owner,
            List items,
            EntityRoot root1,
            EntityRoot root2,
            boolean readOnly) {
        if (dialog == null) {
            dialog = new EasyMergeDialog(owner, items, root1, root2, readOnly);
        }
        return dialog;
    }

    /**
     * Clearing the field lets the next getInstance build a fresh dialog with new items and roots.
     */
    public static void disposeInstance() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    private EasyMergeDialog(JFrame owner,
            List items,
            EntityRoot sourceRoot,
            EntityRoot targetRoot,
            boolean readOnly) {
        super(owner, items, sourceRoot, targetRoot, readOnly);
    }

    public void initContents() {
        JPanel pnlRadio = createChoicePanel();
        JPanel pnlButton = createButtonPanel();

        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(pnlRadio, BorderLayout.CENTER);
        pnlCenter.add(pnlButton, BorderLayout.SOUTH);

        Container pane = getContentPane();
        pane.add(pnlCenter);
    }

    private JPanel createChoicePanel() {
        JLabel lblChoice = new JLabel(translate("ui.easy_merge_dialog.choose_merge.label"));
        // easy-merge / keep base
        JRadioButton radioKeepBase = new JRadioButton(translate("ui.easy_merge_dialog.button.easy_merge_keep_base.label"));
        radioKeepBase.setActionCommand("KeepBase");
        // easy-merge / keep reference
        JRadioButton radioKeepReference = new JRadioButton(translate("ui.easy_merge_dialog.button.easy_merge_keep_reference.label"));
        radioKeepReference.setActionCommand("KeepRef");

        keepButtonGroup = new ButtonGroup();
        keepButtonGroup.add(radioKeepBase);
        keepButtonGroup.add(radioKeepReference);

        // Keep reference is preselected, so an unchanged OK applies exactly what applyDefaultMerge
        // does.
        radioKeepReference.setSelected(true);


        JPanel pnlChoice = new JPanel(new GridLayout(3, 1));
        pnlChoice.add(lblChoice);
        pnlChoice.add(radioKeepBase);
        pnlChoice.add(radioKeepReference);

        return pnlChoice;
    }

    private JPanel createButtonPanel() {

        JPanel pnlButtons = new JPanel(new GridLayout());
        // ＯＫボタンの作成
        JButton btnOk = new JButton(translate("projectview.button.ok.label"));
        btnOk.setToolTipText(translate("projectview.button.ok.tooltip"));
        btnOk.setActionCommand("OK");
        btnOk.addActionListener(this);
        // キャンセルボタンの作成
        JButton btnCancel = new JButton(translate("projectview.button.cancel.label"));
        btnCancel.setToolTipText(translate("projectview.button.cancel.tooltip"));
        btnCancel.setActionCommand("Cancel");
        btnCancel.addActionListener(this);
        
        // 詳細ボタン
        boolean supportsMergeDetail = AppContext.viewPreferences.getBooleanWithDefault( "jude.merge.detail.support" );
        if (supportsMergeDetail) {
            detailButton = new JButton(translate("projectview.button.detail.label"));
            detailButton.setToolTipText(translate("projectview.button.detail.tooltip"));
            detailButton.setActionCommand("ShowFlexibleMergeDialog");
            detailButton.addActionListener(this);
        }

        // On Mac OS Cancel comes before OK, elsewhere OK comes first; the detail button, when
        // present, is always added last.
        if (ResourceManager.isMacOs()) {
            pnlButtons.add(btnCancel);
            pnlButtons.add(btnOk);
        } else {
            pnlButtons.add(btnOk);
            pnlButtons.add(btnCancel);
        }
        
        if ( supportsMergeDetail ) {
            pnlButtons.add(detailButton);
        }

        return pnlButtons;
    }

    public void actionPerformed( ActionEvent e ) {
        String action = e.getActionCommand();
        if ("OK".equals(action)) {
            saveBounds();
            applyChoices();
            confirmed = true;
            setVisible(false);
            // Disposing clears the shared instance, so the next merge builds a new dialog.
            EasyMergeDialog.disposeInstance();
            FlexibleMergeDialog.closeInstance();
        } else if ("Cancel".equals(action)) {
            confirmed = false;
            setVisible(false);
            EasyMergeDialog.disposeInstance();
            FlexibleMergeDialog.closeInstance();
        } else if ( "ShowFlexibleMergeDialog".equals(action)) {
            showFlexibleMergeDialog();
        }
    }
    /**
     * 詳細ボタンが無ければ「すべてのリファレンスマージ」
     */
    public void applyDefaultMerge() {
        keepAllReferences();
        confirmed = true;
        setVisible(false);
        EasyMergeDialog.disposeInstance();
        FlexibleMergeDialog.closeInstance();
    }
    /**
     * 詳細ボタンを押下して、FlexibleMergeDialogを表示
     */
    private void showFlexibleMergeDialog() {
        // The flexible dialog gets the same items, roots and read-only flag; its confirmed state
        // is read after setVisible returns. This dialog is disposed only on confirmation and
        // otherwise stays open.
        PersistentDialog dialog = FlexibleMergeDialog.getInstance( (JFrame)getParent(), items, sourceRoot, targetRoot, readOnly );
        dialog.setTitle( ResourceManager.getProjectViewMessages().getString( "ui.flexible_merge_dialog.title" ) );
        dialog.setVisible( true );
        confirmed = dialog.isConfirmed();
        if (confirmed) {
            EasyMergeDialog.disposeInstance();
        }
    }

    private void applyChoices() {
        // KeepBase keeps the base; any other selection, that is KeepRef, keeps the reference.
        boolean keepBase = "KeepBase".equals(keepButtonGroup.getSelection().getActionCommand());

        List sortedItems = CompareItem.orderByCategoryAndFlag(items);

        for (Iterator i = sortedItems.iterator(); i.hasNext();) {
            CompareItem condition = (CompareItem) i.next();
            // In read-only mode only each item's selection is updated; otherwise applyToElement
            // decides per item.
            if (readOnly) {
                condition.updateSelection(keepBase, items);
            } else {
                applyToElement(condition, keepBase);
            }
        }
    }

    private void keepAllReferences() {
    	List sortedItems = CompareItem.orderByCategoryAndFlag(items);
        for (Iterator i = sortedItems.iterator(); i.hasNext();) {
            CompareItem condition = (CompareItem) i.next();
            if (readOnly) {
                condition.updateSelection(false, items);
            } else {
                applyToElement(condition, false);
            }
        }
    }

    private void applyToElement(CompareItem condition, boolean keepBase) {
        // Inactive items are left untouched.
        if (!condition.isActive()) {
            return;
        }
        // Visible, editable items take the chosen direction, while hidden or non-editable ones
        // take their dirty flag; with keepBase true, a visible editable item becomes selected, but
        // a hidden clean item becomes unselected.
        boolean selected = !condition.isHidden() && condition.isEditable() ? keepBase : condition.isDirty();
        // getSurvivors runs only when the selection actually changes.
        if (selected != condition.isSelected()) {
            condition.setSelected(selected);
            condition.getSurvivors(items);
        }
    }

    public Dimension getDefaultSize() {
        return  new Dimension(400, 150);
    }

    /**
     * Keys for width, height, x and y, in that order.
     */
    public String[] getSettingKeys() {
        return new String[] {
                "ui.easyMergeDialog.size.width",
                "ui.easyMergeDialog.size.height",
                "ui.easyMergeDialog.location.x",
                "ui.easyMergeDialog.location.y"
            };
    }
}
