/*
 * Opens the icon management dialog when the icon type is "moreicon", passing it the
 * PopupToolButton listener found on the button that fired the command. execute requires, in order,
 * a non-empty icon type, a current project, an active diagram editor and at least one selected
 * object. It returns quietly when any of these is missing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.ElementKey;
import unnamed.EntityStore;
import unnamed.IconManagementDialog;
import unnamed.MessageView;
import unnamed.PopupToolButton;

/**
 * OpenMMIconDialogCommand
 */
public class OpenMMIconDialogCommand extends BaseCommand {

    /** アイコンタイプ */
    private String iconType;

    /**
     * Constructor
     */
    public OpenMMIconDialogCommand() {
        // The empty string means no icon type, and execute returns at once for it.
        iconType = "";
    }

    /**
     * アイコンタイプを設定する。
     *
     * @param t アイコンタイプ
     */
    public void setIconType(String t) {
        // A null argument keeps the earlier type.
        if (t != null) {
            iconType = t;
        }
    }

    /**
     * 実行
     */
    public void execute() {
        if (iconType.equals("")) {
            return;
        }
        try {

            Project p = AppContext.recentHistory.getCurrentProject();
            if (p == null) {
                return;
            }
            EntityStore doc = p.doc;

            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }
            Object[] objs = editor.getSelectedObjects();
            if (objs == null || objs.length == 0) {
                return;
            }

            try {

                // Any other non-empty type passes all the checks and then does nothing.
                if (iconType.equals("moreicon")) {
                    ActionListener l = findIconListener();

                	ElementKey root = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
                	JFrame f = (JFrame) root.getComponent();
                    // The dialog is parented to the frame of the project pane's root wrapper; it
                    // is shown if hidden and otherwise brought to the front.
                    IconManagementDialog dialog = IconManagementDialog.create (f,"managementview.icon_total",l);

                    if (!dialog.isVisible()) {
                        dialog.setVisible(true);
                    } else {
                        dialog.toFront();
                    }
                }
            } catch (BadTransactionException e) {
                // The rollback applies to the current project's document.
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * ポップアップリスナーを検索する。
     *
     * @return リスナー
     */
    private ActionListener findIconListener() {
        ActionListener l = null;
        // Returns the first PopupToolButton among the source button's listeners, or null when the
        // event source is not a button or no listener matches.
        if (event.getSource() instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) event.getSource();
            for (int i = 0; i < button.getActionListeners().length; i++) {
                if (button.getActionListeners()[i] instanceof PopupToolButton) {
                    return (ActionListener) (PopupToolButton) button.getActionListeners()[i];
                }

            }
        }
        return l;
    }

}
