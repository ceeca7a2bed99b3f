package unnamed;

import javax.swing.JDialog;

/**
 * ダイアログに表示されるパネル用のクラスです。
 */
public class ModalDialogPanel extends BaseDialog2 implements DialogOwner {

	/**
	 * Passes the hosting dialog to BaseDialog2 unchanged.
	 */
	public ModalDialogPanel(JDialog dialog) {
		super(dialog);
	}

}
