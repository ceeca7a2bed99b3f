package unnamed;

import javax.swing.JDialog;

/**
 * BaseDialog2をProjectNodeListenerとして使うためのアダプタークラス
 */

public class DialogAdapter extends BaseDialog2 implements ProjectNodeListener {
	
	/**
	 * The owner dialog goes to BaseDialog2. No behavior is added here.
	 */
	public DialogAdapter(JDialog owner) {
		super(owner);
	}

}
