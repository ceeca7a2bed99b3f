/*
 * A modal dialog where the user types or browses for a file path and chooses whether it is kept
 * absolute or relative to the base directory shown at the bottom. The constructor builds the path
 * panel and the OK/Cancel panel. The text field, the buttons and the radio buttons all route
 * through actionPerformed by their action command strings. Browsing uses an AWT FileDialog on Mac
 * OS and the application FileChooser elsewhere, and the chosen file is made relative when the
 * relative button is selected. OK, or Enter in the field, calls applyPath, which stores the
 * trimmed text and disposes the dialog; callers then read it with getPath, which stays null after
 * Cancel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class AddFileDialog extends JDialog implements ActionListener{
    /** テキストフィールド。 */
    private JTextField pathField;
    /** ファイル指定選択ボタン。 */
    private JButton browseButton;
    /** 相対パスラジオボタン。 */
    private JRadioButton relativeButton;
    /** 絶対パスラジオボタン。 */
    private JRadioButton absoluteButton;
    /** パス指定方法選択フラグ。*/
    private static boolean absoluteSelected = true;
    /** ファイルチューザにおいて選択されたファイル。*/
    private File selectedFile;
    /** 入力されたパス文字列。*/
    private String selectedPath;
    /**
     * コンストラクタ。
     * @param frame 親フレーム
     */
    public AddFileDialog(JFrame frame){
        // Passing true makes the dialog modal, so showing it blocks the caller until applyPath or
        // Cancel disposes it.
        super(frame, true);
        // The layout must be built here because setPath and selectRelative use pathField and
        // relativeButton, which are assigned only inside createFilePanel.
        initLayout(frame);
    }

    /**
     * ダイアログレイアウトを初期化します。
     * @param frame このダイアログを使うフレーム
     */
    private void initLayout(JFrame frame){
        JPanel filePanel = createFilePanel();
        JPanel buttonPanel = createButtonPanel();        
        Container contentPane = getContentPane();
        contentPane.add(filePanel, BorderLayout.NORTH);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // translate returns the key itself when the resource is missing, so a missing title shows
        // the raw key instead of failing.
        setTitle(translate("ui.add_file_dialog.title"));
        // The size is fixed at 450 by 170 pixels, and the dialog is then centred on the owning
        // frame.
        setSize(450, 170);        
        setLocationRelativeTo(frame);
        // The listener is attached to the dialog itself, so it reacts only while the dialog window
        // holds focus; Enter typed inside the path field is handled by the field's own OK action
        // instead.
        addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                if(e.getKeyCode() == KeyEvent.VK_ENTER){
                    confirm(AddFileDialog.this);
                }
            }
        });
    }

    /**
     * ファイルパスをラベルとテキストフィールドを表示するパネルを作ってそれを返します。
     * @return ファイルパスをラベルとテキストフィールドを表示するパネル
     */
    private JPanel createFilePanel(){
        //左パネル用のラベルの作成
        JLabel fileLabel = new JLabel(translate("ui.add_file_dialog.text.file_location.label"));
        JLabel pathLabel = new JLabel(translate("ui.add_file_dialog.text.path_type.label"));

        //左パネルを作成
        JPanel leftPanel = new JPanel(new GridLayout(2, 0));
        leftPanel.add(fileLabel);
        leftPanel.add(pathLabel);

        //pathField(テキストフィールド)を作成
        pathField = new JTextField(40);
        // Enter in the field fires an action with command OK, which actionPerformed treats exactly
        // like the OK button.
        pathField.setActionCommand("OK");
        pathField.addActionListener(this);
        
        //browseButton(ファイルを選択)を作成
        browseButton = new JButton(IconLoader.loadImageIcon("open.gif"));
        //余白を少なくするため
        browseButton.setMargin(new Insets(0, 0, 0, 0));
        // The SHOW command opens the platform file picker in actionPerformed and writes the chosen
        // path into the field.
        browseButton.setActionCommand("SHOW");
        browseButton.addActionListener(this);

        //上部にpathFieldとbrowseButtonを一列に並べる
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(pathField, BorderLayout.CENTER);
        northPanel.add(browseButton, BorderLayout.EAST);

        //ie) absoluteButton(絶対パス)ラジオボタンを作成
        absoluteButton = new JRadioButton(translate("ui.add_file_dialog.button.absolute.label"), 
                absoluteSelected);
        // The Absolute and Relative commands update the static flag and convert the current field
        // text in place when the choice changes.
        absoluteButton.setActionCommand("Absolute");
        absoluteButton.addActionListener(this);
        
        //relativeButton(相対パス)ラジオボタンを作成
        relativeButton = new JRadioButton(translate("ui.add_file_dialog.button.relative.label"), 
                !absoluteSelected);
        relativeButton.setActionCommand("Relative");
        relativeButton.addActionListener(this);

        //relativeButtonが有効か無効かで分かれる。
        if(shouldDisableRelative()) {
            /* 相対パスタイプの設定が "0" で無題のプロジェクトの時、
             * 絶対パス状態にし、相対パスボタンを無効にする
             */
            relativeButton.setEnabled(false);    //無効となっています。
            // The flag is static, so forcing it back to true also makes later dialogs open with
            // absolute selected.
            absoluteSelected = true;
            absoluteButton.setSelected(absoluteSelected);

        }

        // The group makes the two radio buttons mutually exclusive, so selecting one clears the
        // other.
        ButtonGroup group = new ButtonGroup();
        group.add(absoluteButton);
        group.add(relativeButton);
        
        //下部にabsoluteButtonとrelativeButtonを一列に並べる
        JPanel southPanelGrid = new JPanel(new GridLayout(0, 2));
        southPanelGrid.add(absoluteButton);
        southPanelGrid.add(relativeButton);        

        
        //右パネル用にnorthPanelとsouthPanelGridを上部と下部に配置する。もちろん表は2に。
        JPanel rightPanel = new JPanel(new GridLayout(2, 0));
        rightPanel.add(northPanel);
        rightPanel.add(southPanelGrid);
        
        //左パネルと右パネルを並べる
        JPanel pathPanel = new JPanel(new BorderLayout());
        pathPanel.add(leftPanel, BorderLayout.WEST);
        pathPanel.add(rightPanel, BorderLayout.CENTER);
        
        //ie) プロジェクトパスの作成
        String currentDir = IconLoader.toForwardSlashes(PathUtil.getBasePathForDialog());
        // The base directory is passed through the same slash conversion that applyPath uses, so
        // the label and the stored paths are written alike.
        JLabel currentDirText = new JLabel(currentDir);

        currentDirText.setBorder(
                BorderFactory
                        .createTitledBorder(new CompoundBorder(new LineBorder(
                                Color.black), null), translate("ui.add_file_dialog.text.current_based_directory.label")));
       
        JPanel resultPanel = new JPanel(new BorderLayout());
        resultPanel.add(pathPanel, BorderLayout.CENTER);
        resultPanel.add(currentDirText, BorderLayout.SOUTH);
        
        return resultPanel;
    }

    /**
     * 「相対パス」を選択可能にするかどうかを判断します。
     * @return 「相対パス」を無効にするなら　true
     */
    private boolean shouldDisableRelative(){
        // Relative is disabled only when both conditions hold: the preference
        // hyperlink.relative_path_type.selected equals "0" and the current document is named
        // no_title. Any other preference value, or a named document, leaves it enabled.
        return         //無題の場合は相対パスが選択不可になる。
        AppContext.viewPreferences.getStringWithDefault("hyperlink.relative_path_type.selected")
        .equals("0")
        && ("no_title".equals(
                AppContext.recentHistory.getCurrentProject().doc.getDocumentName()));
    }
    
    /**
     * OKボタンとキャンセルボタンを表示するパネルを作ってそれを返します。
     * @return OKボタンとキャンセルボタンを表示するパネル
     */
    private JPanel createButtonPanel(){
        //OKボタン生成
        JButton okButton = new JButton(translate("projectview.button.ok.label"));
        // OK uses the same command string as Enter in the path field, so both reach applyPath.
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        //キャンセルボタン生成
        JButton cancelButton = 
        		new JButton(translate("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        
        //右寄せにするため並べるパネルを生成
        JPanel initialButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // On Mac OS, Cancel is added first so that OK ends up at the right edge; on other
        // platforms OK comes first.
        if(ResourceManager.isMacOs()){
            initialButtonPanel.add(cancelButton);
            initialButtonPanel.add(okButton);
        }else{
            initialButtonPanel.add(okButton);
            initialButtonPanel.add(cancelButton);
        }

        //区切り線を表示するJPanel
        JPanel resultButtonPanel = new JPanel(new BorderLayout());
        
        resultButtonPanel.add(new JSeparator(), BorderLayout.NORTH);
        resultButtonPanel.add(initialButtonPanel, BorderLayout.SOUTH);
        
        return resultButtonPanel;
    }

    /**
     * アクションイベントを処理します。
     * @param e イベント
     */
    public void actionPerformed(ActionEvent e) {
        // The branches compare against the exact command strings set in createFilePanel and
        // createButtonPanel, so a renamed command silently stops working.
        if("OK".equals(e.getActionCommand())){
            applyPath();
        }else if("CANCEL".equals(e.getActionCommand())){
            dispose();
        }else if("SHOW".equals(e.getActionCommand())) {
            
            // On Mac OS the native AWT FileDialog is used, with the project window's wrapped
            // component as its owner.
            if(ResourceManager.isMacOs()){
                //親フレームを取得
                ComponentWrapper viewContent = (ComponentWrapper) AppContext.sessionManager
                        .getProjectPane().getWrapper();
                // Assumes the project window's wrapped component is a Frame; any other component
                // makes the cast fail.
                Frame parent = (Frame)viewContent.getComponent();
		//ファイルダイアログを生成
		FileDialog dialog = new FileDialog(parent);
		// LOAD mode asks the user to pick an existing file to open.
		dialog.setMode(FileDialog.LOAD);
		
		//フォルダをセットする
		String folder = AppContext.getUserDir();
		// The native dialog starts in AppContext.getUserDir, while the FileChooser branch starts
		// at the project base path.
		dialog.setDirectory(folder);

		//ここで表示する
		dialog.show();

		//選択されたファイルを取って来る
		if (dialog.getFile() == null) {
		    // A null file name means the user cancelled, so the field is left unchanged.
		    return;
		}

		//ファイルを選択された状態で終了した
		selectedFile = new File(dialog.getDirectory() + dialog.getFile());
            }else{
            FileChooser chooser = createOpenDialog();
            if (!chooser.isApproved()) {
                // A chooser that was not approved means the user cancelled, so the field is left
                // unchanged.
                return;
            }
		    // ファイル選択された状態で終了した時
            selectedFile = chooser.getSelectedFile();
            }
		// The absolute path is taken first and converted only if Relative is selected, so the
		// field always matches the current radio choice.
		String path = selectedFile.getAbsolutePath();
		//相対パスの時、パスを相対に変換する。
		if(relativeButton.isSelected()) {
		    path = PathUtil.toRelativePath(path);
		}
		pathField.setText(path);
        }else if("Absolute".equals(e.getActionCommand())){
            absoluteSelected = true;
            // An empty field is left alone, so switching with no text changes only the flag.
            if (!(getFieldText()).equals("")) {
                // Only text that is not already absolute is passed to PathUtil.relativizeToBase
                // and written back; absolute text is kept as typed.
                if(!PathUtil.isAbsolutePath(getFieldText())) {
                    String absolutePath
                        = PathUtil.relativizeToBase(
                                getFieldText());
                    pathField.setText(absolutePath);
                }
            }
        }else if("Relative".equals(e.getActionCommand())){
            absoluteSelected = false;
            if (!(getFieldText()).equals("")) {
                // Only absolute text is converted; text that is already relative is kept as typed.
                if(PathUtil.isAbsolutePath(getFieldText())) {
                    String relativePath
                        = PathUtil.toRelativePath(getFieldText());
                    pathField.setText(relativePath);
                }
            }
        }
    }

    /**
     * 入力されたパスの文字列を適用します。
     */
    private void applyPath(){
        // Surrounding spaces are trimmed before IconLoader.toForwardSlashes is applied, so "
        // a.txt " is stored as "a.txt".
        selectedPath = pathField.getText().trim();
        selectedPath = IconLoader.toForwardSlashes(selectedPath);
        // The value is stored before dispose, so it is ready for getPath as soon as the modal show
        // returns.
        dispose();
    }

    /**
     * テキストフィールドの現在入力されている文字列を返します。
     * @return テキストフィールドの現在入力されている文字列
     */
    private String getFieldText(){
        return pathField.getText();
    }

    /**
     * 設定された文字列を返します。
     * @return 設定された文字列
     */
    public String getPath(){
        // Returns null until OK or Enter has run applyPath; Cancel leaves it null.
        return selectedPath;
    }
    /**
     * テキストフィールドにパスを設定します。
     * @param path 設定するパスの文字列
     */
    public void setPath(String path){
        // Only the text is set; the radio buttons are not changed and the path is not converted.
        pathField.setText(path);
    }
    /**
     * 相対パスボタンが有効なら相対パスを選択します。
     */
    public void selectRelative(){
        // When shouldDisableRelative has disabled the button, nothing happens and absolute stays
        // selected.
        if(relativeButton.isEnabled()) {
            // setSelected fires no ActionEvent, so the static flag is not updated and the field
            // text is not converted here.
            relativeButton.setSelected(true);	    
        }
    }
    
    /**
     * ファイル指定の選択ダイアログを生成します。
     * @return　ファイル指定の選択ダイアログを生成
     */
    private FileChooser createOpenDialog(){
        // The chooser is rooted at PathUtil.getBasePath, the directory that relative paths are
        // resolved against.
        String projectPath = PathUtil.getBasePath();

        return AppContext.FigureFactory.createFileChooser(projectPath, "Open Dialog");
    }
    
    public static String translate(String key){
        try{
            return ResourceManager.getInstance().getString(key);
        }catch(MissingResourceException ex){
            // A missing key yields the key string itself, so the dialog can still be built with
            // incomplete resources.
            return key;
        }
    }
    
    public static void confirm(AddFileDialog dialog){
        // This bypasses actionPerformed and applies and closes exactly as OK does.
        dialog.applyPath();
    }
}
