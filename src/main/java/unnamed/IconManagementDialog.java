package unnamed;

import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Non-modal dialog that shows every system icon of the mind map as a button. A button adds its
 * icon to the selected topics (command "AddMMIcon%" + icon id); the listener given at creation,
 * the tool bar's PopupToolButton, is added to every button so that the tool bar button takes the
 * icon chosen last.
 */
public class IconManagementDialog extends JDialog {

    /**
     * The dialog last created; it is reused while it is open.
     */
    private static IconManagementDialog instance = null;

    /**
     * Number of icon buttons in a row.
     */
    private static final int COLUMNS = 8;

    private IconManagementDialog(JFrame owner, String titleKey, ActionListener listener) {
        // false makes the dialog non-modal, so the user can keep working while it is open.
        super(owner, false);
        setTitle(GuiFactory.translate(titleKey));

        // Zero rows lets the grid grow as needed. For example, 20 icons fill 3 rows of 8.
        JPanel iconPanel = new JPanel(new GridLayout(0, COLUMNS));
        List icons = MMUserIconManager.instance().getSystemUserIconInfo().getAllUserIcons();
        for (Iterator it = icons.iterator(); it.hasNext();) {
            UserIcon icon = (UserIcon) it.next();
            JButton button = new JButton(icon.getThumbnail());
            button.setToolTipText(icon.getIconLabel());
            // The command carries the icon's id after "AddMMIcon%".
            button.addActionListener(new ActionCommand("AddMMIcon%" + icon.getUuid()));
            // A null listener (no PopupToolButton found) is not added.
            if (listener != null) {
                button.addActionListener(listener);
            }
            iconPanel.add(button);
        }
        getContentPane().add(new JScrollPane(iconPanel), BorderLayout.CENTER);

        // The dialog is packed before it is placed, so it is centred on its final size.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Returns the open dialog, or a new one when none is open.
     *
     * @param owner    the frame that owns the dialog
     * @param titleKey resource key of the title
     * @param listener listener added to every icon button, or null
     */
    public static IconManagementDialog create(JFrame owner, String titleKey, ActionListener listener) {
        // While the dialog is visible it is returned as is, and the arguments are ignored. A
        // hidden one is disposed and rebuilt with the new owner, title and listener.
        if (instance == null || !instance.isVisible()) {
            if (instance != null) {
                instance.dispose();
            }
            instance = new IconManagementDialog(owner, titleKey, listener);
        }
        return instance;
    }
}
