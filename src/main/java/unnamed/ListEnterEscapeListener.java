/*
 * Key handler for the dialog's left list. Enter accepts with result 1 and runs the accept hook,
 * while Escape cancels with result 2; both dispose the dialog.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ListEnterEscapeListener extends KeyAdapter {
	private final GroupMembershipDialog dialog;

	public ListEnterEscapeListener(GroupMembershipDialog dialog) {
		this.dialog = dialog;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			dialog.setResult(1);
			dialog.onAccept();
			dialog.dispose();
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dialog.setResult(2);
			dialog.dispose();
		}
	}
}
