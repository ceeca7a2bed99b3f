/*
 * Paints each tree row as a panel holding a checkbox and a label, in place of the default renderer
 * label. The label text comes from the tree's own conversion. When logged in, rows for
 * PresentationRef elements get a version or unresolved suffix if they are packages, and a (*) mark
 * and red text if modified. The checkbox mirrors the node's ToggleState. The same panel, label and
 * checkbox serve every row, so a property a call does not set keeps the value from the row painted
 * before.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 要素ツリーに表示するエレメントツリーレンダラ
 */
public class ElementTreeRenderer
                extends DefaultTreeCellRenderer {

	/**
	 * 要素にチェックボックス
	 */
	public JCheckBox checkBox = new JCheckBox();

	private JPanel panel = new JPanel();
	private JLabel label = new JLabel();

	/**
	 * コンストラクタ
	 */
	public ElementTreeRenderer() {
		super();
		setOpaque(false);
		checkBox.setOpaque(false);
		panel.setOpaque(false);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(checkBox);
		panel.add(label);
	}

	/**
	 * ツリーセルのレンダリングコンポーネントを返す。
	 */
	public Component getTreeCellRendererComponent(JTree tree
			, Object value
			, boolean selected
			, boolean expanded
			, boolean leaf
			, int row
			, boolean hasFocus) {

		// 表示文字列を取得
		String text = tree.convertValueToText(
				value, selected, expanded, leaf, row, hasFocus);

		// 文字列を設定
		label.setEnabled(tree.isEnabled());
		label.setText(text);

		// 要素のアイコンを取得
		DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) value;
		// value is cast to DefaultMutableTreeNode here and to ToggleState below, so every node in
		// this tree must be both.
		Object o = mtn.getUserObject();
		if (o != null && o instanceof PresentationRef) {
			PresentationRef pr = (PresentationRef) o;
			UElement element = pr.getElement();
			if (AppContext.loginState.loggedIn) {
				String verStr = "";
				if (element instanceof UPackage) {
					if (!element.isUnsolvedFlag()) {
						// Example: a resolved package named Model at version 3 that has been
						// modified shows as "Model [ver.3](*)" in red.
						verStr = " [ver." + element.getVersion() + "]";
					}else {
                        String translate = translate(
                                "ui.text.unsolved_indecator.label");
						verStr = " [" + translate + "]";
					}
				}

				boolean modifyFlag = ModifyHistoryManager.getManager().isModified(element);
				String modifyStr = (modifyFlag == true) ? "(*)" : "";
				label.setText( label.getText() + verStr + modifyStr);

				if (modifyFlag) {
					label.setForeground(Color.RED);
				}else {
					label.setForeground(Color.BLACK);
				}
			}

			// A root PresentationRef node gets the project package icon, whatever its element.
			if (mtn.isRoot()){
				label.setIcon(ProjectViewIcons.getProjectPackageIcon());
			}else {
				label.setIcon(ProjectViewIcons.getElementIcon(element));
			}
		}

		// セレクト状態を保持
		this.selected = selected;

		// チェックボックスの状態を切り替え
		ToggleState ts = (ToggleState) value;
		if (row == 0) {
			checkBox.setVisible(true);
		} else {
			checkBox.setVisible(true);
		}
		if (ts.isEnabled()) {
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
		}
		// チェックボックスのdirty状態処理
		if (ts.isDirty()) {
			// A dirty node's checkbox turns opaque so that its background shows.
			checkBox.setOpaque(true);
		} else {
			checkBox.setOpaque(false);
		}

		// The shared panel, not this renderer, is what gets painted.
		return panel;
	}


  /**
   * 国際化文字列を取得します。<BR>
   * @param pKey キー
   * @return キーの文字列リソース
   */
  private static String translate(String pKey) {
    return ResourceManager.getProjectViewMessages().getString(pKey);
  }

}
