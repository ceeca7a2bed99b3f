package unnamed;

import javax.swing.JTabbedPane;

/**
 * コンポーネント表示クラスです。
 */
public class TabbedPaneHost extends ComponentView implements ConflictListener{

	/**
	 * 表示を行う JTabbedPane を指定して新規インスタンスを構成します。
	 * @param tabbedPane 表示を行う JTabbedPane
	 */
	public TabbedPaneHost(JTabbedPane tabbedPane) {
		// All display behavior comes from ComponentView wrapping the given tabbed pane.
		super(tabbedPane);
	}

}
