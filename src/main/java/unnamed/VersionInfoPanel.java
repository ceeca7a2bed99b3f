/*
 * Property tab that shows the product model version, the current project's model version and a
 * version history list, plus a button that opens a URL taken from the resources. The constructor
 * registers the panel for documentName and modified changes on the current project's document.
 * Once initComponents has built the widgets, a rename, or the modified flag going from true to
 * false, refreshes both labels and the history. The tab edits nothing, so getElements returns an
 * empty list and the history list is kept disabled.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * バージョン画面。<br>
 */
public class VersionInfoPanel extends PropertyPanel implements
		PropertyChangeListener {

	/** 製品モデルバージョンラベル */
	private JLabel productVersionLabel;

	/** プロジェクトモデルバージョンラベル */
	private JLabel projectVersionLabel;

	/** バージョン情報テーブル */
	private VersionHistoryList historyTable;

	/**
	 * コンストラクタ
	 */
	public VersionInfoPanel() {
		// The listeners are added before any widget exists, which is why propertyChange checks
		// isInitialized first.
		AppContext.recentHistory.getCurrentProject().doc.addPropertyChangeListener("documentName", this);
		AppContext.recentHistory.getCurrentProject().doc.addPropertyChangeListener("modified", this);
	}

	/**
	 * タブの内容を構築する。
	 */
	public void initComponents() {
		// 基本となるパネル
		JPanel base = new JPanel(new BorderLayout());

		// バージョンラベルの作成
		JPanel labelPanel = new JPanel(new GridLayout(2, 1));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		productVersionLabel = new JLabel();
		projectVersionLabel = new JLabel();
		// Both labels must exist before this call, because it writes text into each of them.
		updateVersionLabels();

		// バージョンラベルをlabelPanelに追加
		labelPanel.add(productVersionLabel);
		labelPanel.add(projectVersionLabel);

		// 履歴テーブルの作成
		historyTable = new VersionHistoryList();
		JScrollPane sp = new JScrollPane(historyTable);

		// Aboutボタンの作成
		JButton aboutButton = new JButton(
				getLocalizedString("projectview.button.about_model_version.label"));
		aboutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				OpenURLCommand command = new OpenURLCommand();
				// The URL is read from the resources on each click, not when the button is built.
				command.setUrl(ResourceManager.getInstance().getString(
						"projectview.button.about_model_version.url"));
				command.execute();
			}
		});
		buttonPanel.add(aboutButton);

		// 配置
		base.add(labelPanel, "North");
		base.add(sp, "Center");
		base.add(buttonPanel, "South");
		add(base);
	}

	/**
	 * バージョン情報を取得し、ラベルに表示する。
	 */
	private void updateVersionLabels() {
		ModelManageInfo currentModelInfo = AppContext.recentHistory.getCurrentProject().doc.getModelManageInfo();
		String productModelVersion = String.valueOf(VersionInfo.getModelVersion());
		productVersionLabel
				.setText(getLocalizedString("projectview.item.product_model_version.label")
						+ " : " + productModelVersion);
		// When the document has no ModelManageInfo, the project label shows its caption followed
		// by " : " and nothing more.
		String projectModelVersion = "";
		if (currentModelInfo != null) {
			projectModelVersion = String.valueOf(currentModelInfo
					.getCurrentModelVersion());
		}
		projectVersionLabel
				.setText(getLocalizedString("projectview.item.project_model_version.label")
						+ " : " + projectModelVersion);
	}

	/**
	 * 更新要素を取得する。<br>
	 * 当画面には要素はないので空のArrayListを返す。<br>
	 * 
	 * @return 要素のリスト
	 */
	public List getElements() {
		return new ArrayList(0);
	}

	/**
	 * タブのタイトルを取得する。
	 * 
	 * @return タブのタイトル
	 */
	public String getTitle() {
		return getLocalizedString("projectview.tab.version_history.label");
	}

	/**
	 * 表示する要素を元に他のコンポーネントを更新する。
	 */
	public void refreshContent() {
		// Only makes sure the widgets exist; the labels are refreshed by property events, not
		// here.
		ensureInitialized();
	}

	/**
	 * プロパティ変化処理。<br>
	 * 文書名変化またはModifiedがTrueからFalseに変化した場合はバージョンとバージョン履歴を更新する。
	 * 
	 * @param event
	 *            プロパティ変化イベント
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Events that arrive before the widgets are built are dropped. initComponents fills the
		// labels from current data anyway.
		if (!isInitialized()) {
			// すでに初期化され終えているインスタンスタブのみ更新
			return;
		}
		String name = event.getPropertyName();
		// For example, modified changing from false to true is ignored, while a change from true
		// to false updates the labels and reloads the history.
		if (isDocumentNameEvent(name) || isModifiedFlagCleared(name, event)) {
			updateVersionLabels();
			historyTable.refresh();
		}
	}

	/**
	 * 文書名のプロパティ変化イベントか否かを判定する。
	 * 
	 * @param name
	 *            プロパティ名
	 * @return 文書名のプロパティ変化イベントならtrue
	 */
	private boolean isDocumentNameEvent(String name) {
		if ("documentName".equals(name)) {
			return true;
		}
		return false;
	}

	/**
	 * ｢Modified｣がTrueからFalseになったか否かを判定する。
	 * 
	 * @param propName
	 *            プロパティ名
	 * @param event
	 *            プロパティ変化イベント
	 * @return ｢Modified｣がTrueからFalseになった場合はtrue
	 */
	private boolean isModifiedFlagCleared(String propName,
			PropertyChangeEvent event) {
		// Boolean.TRUE.equals and Boolean.FALSE.equals make a null old or new value count as no
		// match instead of failing.
		if ("modified".equals(propName) && Boolean.TRUE.equals(event.getOldValue()) && Boolean.FALSE.equals(event.getNewValue()) ) {
			return true;
		}
		return false;
	}

	/**
	 * プロパティの有効状態を更新する。<br>
	 */
	public void updateEnabledState() {
		// The base class update runs first, and the history list is then forced back to disabled.
		// The null check covers calls made before initComponents.
		super.updateEnabledState();

		// テーブルは常に使用不可
		if (historyTable != null) {
			historyTable.setEnabled(false);
		}
	}
}
