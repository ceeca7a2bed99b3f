package unnamed;

import javax.swing.JDialog;

/**
 * ダイアログに表示されるパネル用のクラスです。
 */
public class ModalDialogPanel extends DialogWrapper implements DialogOwner {

	/**
	 * Passes the hosting dialog to DialogWrapper unchanged.
	 */
	public ModalDialogPanel(JDialog dialog) {
		super(dialog);
	}

}
