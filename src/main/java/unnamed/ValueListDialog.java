/*
 * Modal dialog that lets the user pick a value from a list and writes the choice back to a linked
 * history combo box and a settings map. Callers must call setCombo, setKey and setSettings before
 * OK is pressed, because saveSelection uses all three; setItems fills the list. OK saves and hides
 * the dialog, while Cancel only hides it and leaves the combo and the map untouched.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class ValueListDialog extends JDialog implements
		ActionListener {

	private JComboBox historyCombo;                   // 履歴コンボボックスへの参照
	private ValueList valueList;           // アイテムリストコンポーネント
	private String currentKey;             // 選択設定項目
	private Map settings;                  // 設定用マップ
    
	public ValueListDialog(Frame owner) throws HeadlessException {
		super(owner, true);
		
		Container contentPane = getContentPane();
		
		valueList = new ValueList();
		contentPane.add(new JScrollPane(valueList), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
		
		pack();
		// The fixed 600×350 size replaces the size that pack computed.
		setSize(600, 350);
		setLocationRelativeTo(owner);
	}

	/**
	 * アクションイベントを処理します。
	 * 
	 * @param e アクションイベントオブジェクト
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		// Commands match the action commands set on the buttons in createButtonPanel; any other
		// command is ignored.
		if (command.equals("OK")) {
			saveSelection();
			setVisible(false);
		} else if (command.equals("CANCEL")) {
			setVisible(false);
		}
	}
		
	/**
	 * 選択された値を履歴コンボボックスに追加します。
	 */
	private void saveSelection() {
		String item = valueList.getSelectedValue();
		
		// The first combo entry is replaced rather than pushed down, so the combo never grows
		// here. With items [a, b] and choice c, it becomes [c, b].
		if (historyCombo.getItemCount() > 0) {
			historyCombo.removeItemAt(0);
		}
		
		historyCombo.insertItemAt(item, 0);
		historyCombo.setSelectedItem(item);
		
		// 設定値にツールチップを追加
		TooltipComboBoxRenderer renderer =
			(TooltipComboBoxRenderer) historyCombo.getRenderer();
		// The combo must use a TooltipComboBoxRenderer. Tooltips are rebuilt from all current
		// combo items.
		renderer.setTooltips(getComboItems());
		
		// The list's getValues result is stored under currentKey, replacing any earlier entry for
		// that key.
		settings.put(currentKey, valueList.getValues());
	}
		
	/**
	 * コンボボックスの内容を配列にして返します。
	 * @return コンボボックスの内容の配列。
	 */
	private String[] getComboItems() {
		String[] items = new String[historyCombo.getItemCount()];
		
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) historyCombo.getItemAt(i);
		}
		
		return items;
	}
	
	/**
	 * ボタンパネルを作成して返します。
	 * @return パネル
	 */
	private Component createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton okButton = new JButton(
				ResourceManager.getInstance().getString("projectview.button.ok.label"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		
		JButton cancelButton = new JButton(
				ResourceManager.getInstance().getString("projectview.button.cancel.label"));
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(this);
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		// The separator goes above, with the right-aligned buttons below it.
		JPanel result = new JPanel(new BorderLayout());
		result.add(new JSeparator(), BorderLayout.NORTH);
		result.add(buttonPanel, BorderLayout.SOUTH);
		
		return result;
	}
	
	
	/**
	 * 値編集と連携するコンボボックスを指定します。
	 * 
	 * @param combo コンボボックス
	 */
	public void setCombo(JComboBox combo) {
		this.historyCombo = combo;
	}

	/**
	 * リストに表示するアイテムを指定します。
	 * 
	 * @param items アイテム配列
	 */
	public void setItems(String[] items) {
		valueList.setItems(items);
	}
	
	/**
	 * 連動させるプロパティのキー設定。
	 * 
	 * @param key キー設定
	 */
	public void setKey(String key) {
		currentKey = key;
	}
	
	/**
	 * 設定項目リスト設定マップを指定します。
	 * 
	 * @param settings プロパティマップ
	 */
	public void setSettings(Map settings) {
		this.settings = settings;
	}
}
