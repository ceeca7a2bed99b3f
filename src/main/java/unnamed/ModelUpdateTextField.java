package unnamed;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * モデル更新をするテキストフィールド
 */
public class ModelUpdateTextField extends JTextField {
    
    /**
     * ModelUpdateTextFieldのためのフォーカスリスナーです。
     */
    private static UpdateNotifier focusHandler = new UpdateNotifier("ModelUpdate");
    
    /**
     * ModelUpdateTextFieldのためのアクションリスナーです。
     */
    private static ToolAction actionHandler = new ToolAction("ModelUpdate");
    
    /**
     * コンストラクタ
     *
     */
    public ModelUpdateTextField() {
        super();
        // Each constructor must call this, otherwise that field never commits its edits to the
        // model.
        initListeners();
    }
    
    /**
     * コンストラクタ
     * @param text テキスト箱表示文字列
     */
    public ModelUpdateTextField(String text) {
        super(text);
        initListeners();
    }
    
    /**
     * コンストラクタ
     * @param columns カラム数
     */
    public ModelUpdateTextField(int columns) {
        super(columns);
        initListeners();
    }
    
    /**
     * コンストラクタ
     * @param text テキスト箱表示文字列
     * @param columns カラム数
     */
    public ModelUpdateTextField(String text, int columns) {
        super(text, columns);
        initListeners();
    }
    
    /**
     * コンストラクタ
     * @param doc ドキュメント
     * @param text テキスト箱表示文字列
     * @param columns カラム数
     */
    public ModelUpdateTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        initListeners();
    }
    
    /**
     * コンストラクタから呼ばれます。
     * フォーカスリスナ、アクションリスナを設定します。
     */
    private void initListeners() {
        this.addFocusListener(focusHandler);
        this.addActionListener(actionHandler);
    }
    
    /**
     * ModelUpdateTextFieldのためのアクションリスナーを返します。
     * @return ModelUpdateTextFieldのためのアクションリスナー
     */
    public static ToolAction getActionHandler() {
        return actionHandler;
    }
    
    /**
     * ModelUpdateTextFieldのためのフォーカスリスナーを返します。
     * @return ModelUpdateTextFieldのためのフォーカスリスナー
     */
    public static UpdateNotifier getFocusHandler() {
        return focusHandler;
    } 
}
