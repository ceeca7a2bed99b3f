/*
 * Builds a modal dialog in which the user ticks packages in a model tree, chooses an RTF output
 * path, and can open the page-setup and option dialogs before closing with create or cancel.
 * Clicking a tree row toggles that node and copies its new state down its subtree. On create,
 * enabled rows are gathered into the selected-package list, the whole-model flag on XMLExporter is
 * set, and the list is handed to RtfUtil before the dialog disposes. Page setup converts between
 * points and millimetres and stores the values in view preferences. Callers read getResult,
 * getSelectedPackages and getFileName once the modal dialog has closed.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer.XMLExporter;
import JP.co.obnevio.caddies.jomt.rtf.RtfUtil;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * RTF出力ダイアログです。
 */
public class ExportRtfDialog extends JDialog implements ActionListener {
	/**
	 * Starts from the stored open-after-export preference, and each click writes its new state
	 * back to that preference in actionPerformed.
	 */
	private JCheckBox autoOpenCheckBox;

	/**
	 * ページ設定ボタンです。
	 */
	private JButton pageSettingButton = null;

	/**
	 * オプションボタンです。
	 */
	private JButton optionButton = null;

	/**
	 * 生成ボタンです。
	 */
	private JButton createButton = null;
	
	/**
	 * 選択ボタンです。
	 */
	private JButton selectButton = null;

	/**
	 * キャンセルボタンです。
	 */
	private JButton cancelButton = null;

	/**
	 * 実行結果です。(1: 生成, 2: キャンセル)
	 */
	private int result = 2;

	/**
	 * 対象を選択するためのツリーです。
	 */
	private ModelTreeView tree = null;

	/**
	 * 選択されたパッケージです。
	 */
	private List selectedPackages = new ArrayList();

	/**
	 * 選択されたファイルです。
	 */
	private File file = null;

	/** ファイル名テキストボックスです。 */
	private ModelUpdateTextField fileNameField;

	
	/**
	 * RTF出力ダイアログを構築します。
	 * @param owner 親となるフレームです。
	 * @param defaultFileName RTFファイル名デフォルト値です。
	 */
	public ExportRtfDialog(Frame owner, String defaultFileName) {
		// The dialog is modal, so a caller's setVisible(true) blocks until actionPerformed
		// disposes the dialog on cancel or create.
		super(owner, true);

		// コンポーネントの生成
		JPanel contentPanel = createContentPanel(defaultFileName);
		// createContentPanel runs first and assigns the tree and fileNameField fields that the
		// listeners registered here read later.
		JPanel controlPanel = createButtonPanel();

		// 設定
		Container contentPane = getContentPane();
		setTitle(localize("ui.dialog.rtf_convert.title"));

		// ------------------------------------------------------//
		// create ui, 
		// ------------------------------------------------------//
		contentPane.setLayout(new BorderLayout());
		contentPane.add(contentPanel, "Center");
		contentPane.add(controlPanel, "South");

		setSize(700, 500);
		// pack resizes the window to its components' preferred sizes, replacing the size set on
		// the line before.
		pack();

		// 位置設定
		setLocationRelativeTo(owner);

	}

	/**
	 * コンテントペインを生成します。
	 */
	private JPanel createContentPanel(String defaultFileName) {
		JPanel contentPanel = new JPanel(new BorderLayout());

		contentPanel.add(createTreePanel(), "Center");
		contentPanel.add(createFileNamePanel(defaultFileName), "South");

		return contentPanel;
	}

	/**
	 * ファイル名パネルを生成します。
	 */
	private JPanel createFileNamePanel(String defaultFileName) {
		ColumnLayout gridBag = new ColumnLayout();
		JPanel treePanel = new JPanel(gridBag);

		// ------------------------------------------------------//
		// update gridBag
		// add label
		// ------------------------------------------------------//
		JLabel label = new JLabel(localize("ui.export_rtf_document_dialog.file_name.label"));
		gridBag.addWeightedComponent(label, 1, 1.0, false);
		treePanel.add(label);

		// ------------------------------------------------------//
		// Create fileNameField of TextField, add gridBag
		// ------------------------------------------------------//
		fileNameField = new ModelUpdateTextField();

		// デフォルト値の設定。
		// 引数で指定されていればその値を、
		// でなければ userDir/モデル名.rtf を使う。
		String defaultValue;
		// Only null selects the computed path; any other value, including an empty string, is
		// shown as given.
		if (defaultFileName == null) {
			defaultValue = defaultFilePath();
		} else {
			defaultValue = defaultFileName;
		}
		fileNameField.setText(defaultValue);

		// コンポーネントの設定
		gridBag.addWeightedComponent(fileNameField, 1, 7.0,
			false);
		treePanel.add(fileNameField);

		// create selectButton
		selectButton = new JButton(localize("ui.button.select.label"));
		gridBag.addWeightedComponent(selectButton, 1, 1.0,
			true);
		treePanel.add(selectButton);

		selectButton.addActionListener(this);

		return treePanel;
	}

	/**
	 * 初期状態のファイルパスを返します。
	 * @return 初期状態のファイルパス
	 */
	private String defaultFilePath() {
		// Joins user directory, separator, current model name and extension, e.g. "/home/u", "/"
		// and "Shop" give "/home/u/Shop.rtf".
		StringBuffer sb = new StringBuffer();
		sb.append(AppContext.getUserDir());
		sb.append(File.separator);
		sb.append(ElementUtil.getCurrentModel().getNameString());
		sb.append(".rtf");

		return sb.toString();
	}

	/**
	 * ツリーのパネルを生成します。
	 */
	private JPanel createTreePanel() {
		JPanel treePanel = new JPanel(new GridLayout(0, 1));

		treePanel.add(createTreeScrollPane());
		treePanel.setOpaque(true);
		return treePanel;
	}

	/**
	 * ScrollPaneにJTree、Listenerをセットしたものを返します。
	 */
	private JScrollPane createTreeScrollPane() {
		// Stored in the field because handleTreeClick and collectSelectedPackages read rows and
		// selection from this same tree.
		this.tree = new ModelTreeView();

		UModel root = ElementUtil.getCurrentModel();
		// The root node wraps the current model and carries a PresentationRef to it, so
		// collectSelectedPackages can add the model itself when row 0 is ticked.
		ToggleState topNode = new ToggleState(root);
		topNode.setLabel("package");

		PresentationRef obj = new PresentationRef(
				ElementUtil.getCurrentModel()
				);
		topNode.setUserObject(obj);
		EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
		ProjectTreeModel.setRootName((DefaultMutableTreeNode) topNode, entityStore.getDocumentName());
		ModelTreeModel treeModel = new ModelTreeModel(topNode);
		treeModel.addTreeModelListener(tree);
		ProjectTreeModel.setRootName((DefaultMutableTreeNode) topNode, entityStore.getDocumentName());
		
		// The node tree is filled from the model before the model is set on the view, so the view
		// gets a complete tree.
		treeModel.buildTree(root);
		// ツリーにモデルをセットします。
		tree.setModel(treeModel);

		tree.setAutoscrolls(true);
		tree.setExpansionLevel(2);
		tree.setShowsRootHandles(true);
		ElementTreeRenderer r = new ElementTreeRenderer();
		tree.setBackground(((ColorValue)FigureBase.getBackgroundColor()).getColor());
		r.setBackgroundNonSelectionColor(
			((ColorValue)FigureBase.getBackgroundColor()).getColor());
		tree.setCellRenderer(r);
		// With single selection, getLastSelectedPathComponent in handleTreeClick points at exactly
		// one node.
		tree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);

		addTreeListener();

		return new JScrollPane(tree);
	}

	/**
	 * ツリーにリスナを登録します。
	 */
	private void addTreeListener() {
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getSource() == tree) {
					handleTreeClick(e);
				}
			}
		});
	}

	/**
	 * ツリーのクリックを処理します。
	 */
	private void handleTreeClick(MouseEvent e) {
		// Works from the current selection rather than the click point; with nothing selected the
		// press does nothing.
		final ToggleState node = (ToggleState) tree
		.getLastSelectedPathComponent();
		TreePath selPath = tree.getSelectionPath();
		if (node == null || selPath == null) {
			return;
		}

		java.awt.Rectangle boundsBuff = tree.getPathBounds(selPath);
		// The node is toggled only when the press lands inside the selected row's bounds, so a
		// press elsewhere while a row is selected changes nothing.
		if (!boundsBuff.contains(e.getPoint())) {
			// もし、マウスをクリックした座標が、選択した
			// ロウのY座標からロウの高さ分ない場合は処理を
			// 飛ばします。
			// （子ノードは表示されてないにも関わらず、選択
			// だけされているということがあるようなので。
			return;
		} else {
			// ロウの高さだけの矩形の中に、クリックした座
			// 標がある場合は処理をします。
			// （子ノードの下の余計な部分が選択されているこ
			// とがあるので。）
			node.toggleEnabled();

			// Runs after the toggle, so every descendant takes the node's new state.
			propagateSelection(node);

			tree.repaint();
		}
	}

	/**
	 * 子ノードの選択状態を node に合わせます。
	 */
	private void propagateSelection(ToggleState node) {
		// node以下のすべてのノードの選択・非選択状態をnodeと同じ状態にします。

		Object element = null;

		// Recurses depth-first, so unticking the root unticks every node below it at any depth.
		for (Enumeration en = node.children(); en.hasMoreElements();) {
			ToggleState childNode = (ToggleState) en.nextElement();
			childNode.setEnabled(node.isEnabled());
			propagateSelection(childNode);
		}
	}

	/**
	 * ボタンパネルを作成します。
	 * 
	 * @return ボタンパネル
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(
			FlowLayout.RIGHT));

		autoOpenCheckBox = new JCheckBox(localize("ui.export_rtf_document_dialog.auto_open_document.label"));
		autoOpenCheckBox.setActionCommand("AutoOpenDocument");
		autoOpenCheckBox.setSelected(AppContext.viewPreferences.getBooleanWithDefault("ui.export_rtf.group.basic.open_document_after_export"));
		autoOpenCheckBox.addActionListener(this);

		pageSettingButton = new JButton(localize("ui.export_rtf_document_dialog.page_setting.label"));
		pageSettingButton.addActionListener(this);

		optionButton = new JButton(localize("ui.export_rtf_document_dialog.option.label"));
		optionButton.addActionListener(this);

		createButton = new JButton(localize("ui.export_rtf_document_dialog.create.label"));
		createButton.addActionListener(this);

		// The cancel label and tooltip are read directly, without the key fallback that localize
		// gives the other labels.
		cancelButton = new JButton(ResourceManager.getProjectViewMessages().getString("projectview.button.cancel.label"));
		cancelButton.setToolTipText(ResourceManager.getProjectViewMessages().getString(
				"projectview.button.cancel.tooltip"));
		cancelButton.addActionListener(this);
		
		buttonPanel.add(autoOpenCheckBox);
		buttonPanel.add(optionButton);
		buttonPanel.add(pageSettingButton);
		// On macOS, cancel is placed before create; elsewhere, create comes first.
		if (ResourceManager.isMacOs()) {
			buttonPanel.add(cancelButton);
			buttonPanel.add(createButton);
		} else {
			buttonPanel.add(createButton);
			buttonPanel.add(cancelButton);
		}


		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JSeparator(), BorderLayout.NORTH);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * 実行結果を返します。
	 * 
	 * @return 実行結果
	 */
	public int getResult() {
		// Stays 2 unless create passed both checks in actionPerformed.
		return this.result;
	}

	/**
	 * The packages chosen when the dialog was closed with create.
	 */
	public List getSelectedPackages() {
		// Holds the list built at the most recent create click, including one whose check then
		// failed; before any click it is empty.
		return this.selectedPackages;
	}

	/**
	 * ファイル名を返します。
	 * 
	 * @return ファイル名
	 */
	public String getFileName() {
		String fileNameWithExt = fileNameField.getText();
		// Only an exact ".rtf" or ".RTF" suffix counts, so "a.Rtf" becomes "a.Rtf.rtf" and "a"
		// becomes "a.rtf".
		if (fileNameWithExt.endsWith(".rtf")
			|| fileNameWithExt.endsWith(".RTF")) {
			return fileNameWithExt;
		} else {
			return fileNameWithExt + ".rtf";
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// ActionListener

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == autoOpenCheckBox) {
			AppContext.viewPreferences
				.setBoolean("ui.export_rtf.group.basic.open_document_after_export",
					autoOpenCheckBox.isSelected());
		} else if (source == pageSettingButton) {
			showPageSetup();
		} else if (source == optionButton) {
			showOptionDialog();
		} else if (source == selectButton) {
			chooseFile();
		} else if (source == cancelButton) {
			result = 2;
			dispose();
		} else if (source == createButton) {
			// The list is collected and stored before validation; an empty list or an empty file
			// name returns early and leaves the dialog open with result unchanged.
			this.selectedPackages = collectSelectedPackages();
			if (selectedPackages.isEmpty()) {
				return;
			}
			// Only the exact empty string is rejected; a name made only of spaces passes.
			if (fileNameField.getText().equals("")) {
				return;
			}

			// RtfUtil receives the list before the result is set and the dialog disposed.
			RtfUtil.setUISelectedPackages(selectedPackages);
			result = 1;
			dispose();
		}
	}

	/**
	 * ページ設定ダイアログを表示します。
	 */
	private void showPageSetup() {

		// The anonymous PrintJobBase runs runPageSetup from its instance initializer, so
		// constructing it shows the page dialog; the object itself is not kept.
		new PrintJobBase() {
			{
				runPageSetup();
			}

			public boolean runPageSetup() {
				// Each time, it starts from the format rebuilt from preferences, so earlier
				// choices reappear.
				pageFormat = loadPageFormat();

				PageFormat pf = getPrinterJob().pageDialog(pageFormat);
				// ダイアログがキャンセルされたらpf とpageFormat は同じになる
				if (pageFormat == pf) {
					return false;
				}
				pageFormat = pf;
				// Reached only when the page dialog returned a new format; a cancelled dialog
				// saves nothing.
				savePageFormat(pageFormat);

				return true;
			}

			/**
			 * 用紙サイズ、向き、余白(mm単位)をプレファレンスに保存します。
			 * 2.834645669291339 は 1mm あたりのポイント数 (72 / 25.4) です。
			 */
			private void savePageFormat(PageFormat pf) {
				// Each margin is the gap between the page edge and the imageable area, divided by
				// points per millimetre and rounded; e.g. an imageable X of 72 pt gives 72 /
				// 2.8346 = 25.4, so left is 25.
				int left = (int) Math.round(pf.getImageableX() / 2.834645669291339);
				int right = (int) Math.round((pf.getWidth() - pf.getImageableWidth() - pf
						.getImageableX())
						/ 2.834645669291339);

				int top = (int) Math.round(pf.getImageableY() / 2.834645669291339);
				int botom = (int) Math.round((pf.getHeight()
						- pf.getImageableHeight() - pf.getImageableY()) / 2.834645669291339);

				// Paper width and height are stored in points without conversion, unlike the
				// margins.
				AppContext.viewPreferences
							.setDouble("rtf.print.paper.width",
								pf.getPaper().getWidth());

				AppContext.viewPreferences
							.setDouble("rtf.print.paper.height",
								pf.getPaper().getHeight());

				AppContext.viewPreferences.setInt(
						"rtf.print.orientation", pf.getOrientation());

				AppContext.viewPreferences.setInt(
						"rtf.print.margin.top", top);

				AppContext.viewPreferences.setInt(
						"rtf.print.margin.right", right);

				AppContext.viewPreferences.setInt(
						"rtf.print.margin.left", left);

				AppContext.viewPreferences.setInt(
						"rtf.print.margin.buttom", botom);
			}

			/**
			 * 保存されたプレファレンスからその値を呼び出します。
			 */
			public PageFormat loadPageFormat() {
				// Starts from the printer's default page and overrides size, orientation and
				// margins with stored values.
				PageFormat pf = getPrinterJob().defaultPage();

				Paper paper = pf.getPaper();
				paper.setSize(
					AppContext.viewPreferences.getDoubleWithDefault("rtf.print.paper.width"),
					AppContext.viewPreferences.getDoubleWithDefault("rtf.print.paper.height"));

				int oldOrientation = AppContext.viewPreferences.getIntWithDefault("rtf.print.orientation");
				int oldLeft = AppContext.viewPreferences.getIntWithDefault("rtf.print.margin.left");
				int oldRight = AppContext.viewPreferences.getIntWithDefault("rtf.print.margin.right");
				int oldTop = AppContext.viewPreferences.getIntWithDefault("rtf.print.margin.top");
				int oldBottom = AppContext.viewPreferences.getIntWithDefault("rtf.print.margin.buttom");

				// A stored orientation that is neither landscape nor portrait, such as reverse
				// landscape, is treated as landscape.
				if((oldOrientation != PageFormat.LANDSCAPE) && (oldOrientation != PageFormat.PORTRAIT)) {
					oldOrientation = PageFormat.LANDSCAPE;
				}
				pf.setOrientation(oldOrientation);

				if(oldOrientation == PageFormat.LANDSCAPE) {
					// For landscape, the x offset uses the top margin and the y offset the right
					// margin; width shrinks by top plus bottom and height by left plus right, e.g.
					// 10 mm margins each take 28.35 pt.
					paper.setImageableArea(oldTop * 2.834645669291339, oldRight
							* 2.834645669291339, paper.getWidth()
							- (oldTop + oldBottom) * 2.834645669291339, paper
							.getHeight()
							- (oldLeft + oldRight) * 2.834645669291339);
				} else if(oldOrientation == PageFormat.PORTRAIT) {
					// For portrait, margins map directly; e.g. a 595 pt wide paper with 20 mm left
					// and right margins gets an imageable width of 595 - 40 × 2.8346 ≈ 481.6 pt.
					paper.setImageableArea(oldLeft * 2.834645669291339, oldTop
							* 2.834645669291339, paper.getWidth()
							- (oldLeft + oldRight) * 2.834645669291339, paper
							.getHeight()
							- (oldTop + oldBottom) * 2.834645669291339);
				 }
				 pf.setPaper(paper);

				 return pf;
			}
		};
	}

	/**
	 *  オプションダイアログを開きます。
	 */
	private void showOptionDialog() {

		// The project pane's wrapper must be a FrameWrapper whose component is a Frame; both casts
		// depend on that.
		FrameWrapper ph = (FrameWrapper) AppContext.sessionManager
				.getProjectPane().getWrapper();

		Frame holderFrame = (Frame)ph.getComponent();

		// The option dialog is owned by the project frame rather than by this dialog.
		ExportOptionDialog.showDialog(holderFrame, "ui.export_rtf.option",
			"ui.dialog.export_rtf_option.title").setVisible(true);
	}

	/**
	 * ファイルを選択します。
	 */
	private void chooseFile() {

		// If isOverwrite returns false, the method returns and the file and text field stay as
		// they were.
		final FileChooser fileDialog = createSaveDialog();

		if (!fileDialog.isOverwrite()) {
			return;
		}

		// The file field is assigned before the null check, so a null choice also clears it.
		this.file = fileDialog.getSelectedFile();

		if (file == null) {
			return;
		}

		// 入力された内容を表示させてそれを見て確認します。
		String fileName = file.getAbsolutePath();
		// Moves the user directory to the chosen file's folder, so the next save dialog opens
		// there.
		AppContext.setUserDir(file.getParent());

		// 入力時に拡張子を省略していた場合は
		// 自動的に付けます。
		if (!fileName.endsWith(getExtension())) {
			fileName = fileName + getExtension();
		}
		fileNameField.setText(fileName);
	}

	/**
	 * 保存ダイアログを作成します。
	 * 
	 * @return 保存ダイアログ
	 */
	private FileChooser createSaveDialog() {
		String userDir = AppContext.getUserDir();
		final GuiFactory editCx = AppContext.FigureFactory;
		FileChooser fileDialog = editCx.createFileChooser(
			userDir, "Save Dialog");
		fileDialog.setDefaultNameAndDir(getFormatName(),
			getFormatDescription());
		return fileDialog;
	}

	/**
	 * 拡張子を返します。
	 * 
	 * @return 拡張子
	 */
	public String getExtension() {
		return ".rtf";
	}

	/**
	 * フォーマット名を返します。
	 * 
	 * @return フォーマット名
	 */
	public String getFormatName() {
		return "rtf";
	}

	/**
	 * フォーマットの説明を返します。
	 * 
	 * @return フォーマットの説明
	 */
	public String getFormatDescription() {
		return "Word of Microsoft Office 1997-2002";
	}

	/**
	 * 選択されたパッケージを取得します。
	 * 
	 * @return 選択されたパッケージ
	 */
	public List collectSelectedPackages() {
		// Each row is expanded before the next is read, so its children become the following rows;
		// num, the count of exportable packages in the project, limits how many rows are visited.
		List list = new ArrayList();
		final int num = countExportablePackages();

		boolean forWhole = false;
		for (int i = 0; i < num; i++) {
			tree.expandRow(i);
			ToggleState node = (ToggleState) tree.getPathForRow(i)
				.getLastPathComponent();
			Object userObject = node.getUserObject();

			// Only ticked nodes whose user object is a PresentationRef add their element.
			if (node.isEnabled() && (userObject instanceof PresentationRef)) {
				Object element = ((PresentationRef)userObject).getElement();
				list.add(element);
			}
			// Row 0 is the model root, so forWhole records whether the root itself is ticked.
			if(i == 0 && node.isEnabled()) {
				// ツリーの一番上が選択されている場合。
				forWhole = true;
			}
		}

		// Counts are compared again, e.g. with 5 exportable packages the flag is true only when
		// the root is ticked and 5 elements were gathered.
		if (forWhole && list.size() == countExportablePackages()) {
			XMLExporter.setForWhole(true);
		} else {
			XMLExporter.setForWhole(false);
		}

		return list;
	}

	/**
	 * A missing key returns the key itself, so the label shows the raw key instead of throwing.
	 */
	public String localize(String key) {
		try {
			return ResourceManager.getProjectViewMessages().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * エクスポート可能なパッケージの数を返します。
	 * @return UPackage かつ ERデータ型モデル・ERドメインモデルではなく、
	 *                  スキーマでもないものの数
	 */
	public int countExportablePackages () {
		// Walks every entity of the current project and counts packages, skipping ER data-type and
		// ER domain models and any package whose SimpleUML wrapper reports a schema.
		int i = 0;
		final Iterator iter = AppContext.recentHistory.getCurrentProject().doc
		// モデルに所属するすべての要素iteratorを取得します。
					.entityIterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof UPackage) {
				if (o instanceof UModel) {
					// データ型カタログなど。テーブルではないのでいらない。
					if(SimpleModel.isERDataTypeModel((UModel)o) 
							|| SimpleModel.isERDomainModel((UModel)o)) {
						continue;
					}
				}
	
				// エクスポート可能なパッケージ。
				if (!((SimplePackage)SimpleUmlUtil.getSimpleUml((UPackage)o)).isSchema()) {
					// スキーマ以外。
					i++;
				}
			}
		}
		
		return i;
	}
}
