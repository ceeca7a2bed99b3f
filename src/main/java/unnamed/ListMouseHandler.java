/*
 * Double-click handler for the two member lists of MemberSelectDialog. A double click on the
 * available list moves its selected entries into the contained list. A double click on the
 * contained list moves its selection back, except any group named "administrators". Single clicks,
 * empty selections and clicks on other components are ignored, and the other mouse callbacks do
 * nothing.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.group.Group;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

public class ListMouseHandler implements MouseListener {
    private final MemberSelectDialog dialog;

    ListMouseHandler(MemberSelectDialog dialog) {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent ev) {
        Component comp = ev.getComponent();
        // A double click gives a click count of 2, so single clicks return here; triple and later
        // clicks pass as well.
        if (ev.getClickCount() < 2) {
            return;
        }
        if (comp.equals(dialog.availableList)) {
            if (dialog.availableList.isSelectionEmpty()) {
                return;
            }
            dialog.moveToContained(dialog.availableList.getSelectedValues());

        } else if (comp.equals(dialog.containedList)) {
            if (dialog.containedList.isSelectionEmpty()) {
                return;
            }
            Object[] selectedMembers = dialog.containedList.getSelectedValues();
            List members = new ArrayList();
            for (int i = 0; i < selectedMembers.length; i++) {
                boolean isAdministrator = false;
                if (selectedMembers[i] instanceof Group) {
                    // アドミニストレータグループが選択されている場合は削除しない
                    Group g = (Group) selectedMembers[i];
                    // Each selected administrators group shows its own info message and stays in
                    // the contained list, while the rest of the selection still moves.
                    if (g.getName().equals("administrators")) {
                        // アドミニストレータグループを削除する事は出来ません。
                        MessageView.showInfo(
                            "app", "cannot_delete_administrators.message");
                        isAdministrator = true;
                    }
                }
                if (!isAdministrator) {
                    members.add(selectedMembers[i]);
                }
            }
            Object[] obj = members.toArray();
            dialog.moveToAvailable(obj);
        } else {
            return;
        }
    }

    public void mouseEntered(MouseEvent ev) {
    // 処理なし
    }

    public void mouseExited(MouseEvent ev) {
    // 処理なし
    }

    public void mousePressed(MouseEvent ev) {
    // 処理なし
    }

    public void mouseReleased(MouseEvent ev) {
    // 処理なし
    }
}
