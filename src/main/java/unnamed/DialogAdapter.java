package unnamed;

import javax.swing.JDialog;

/**
 * DialogWrapperをProjectNodeListenerとして使うためのアダプタークラス
 */

public class DialogAdapter extends DialogWrapper implements ProjectNodeListener {
	
	/**
	 * The owner dialog goes to DialogWrapper. No behavior is added here.
	 */
	public DialogAdapter(JDialog owner) {
		super(owner);
	}

}
