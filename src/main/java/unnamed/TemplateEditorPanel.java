/*
 * Tab pane of the template editor: it always holds a diagram property tab and a state machine tab,
 * and adds tagged-value and relation tabs only when IconLoader.isNotJapaneseLocale() returns true.
 */
package unnamed;

/**
 * テンプレートエディタの設定領域のプロパティタブ。
 *
 */
public class TemplateEditorPanel extends PropertyTabPane {

    /**
     * 「プロパティ」タブ
     */
    private DiagramPropertyPanel propertiesTab = null;

    /**
     * ステートマシン
     */
    private StateMachinePanel stateMachineTab = null;

    /**
     * コンストラクタ。タブを設定する。
     */
    public TemplateEditorPanel() {
        super();
        propertiesTab = new DiagramPropertyPanel();
        stateMachineTab = new StateMachinePanel();
        addEditorTab(propertiesTab);
        addEditorTab(stateMachineTab);
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }        
    }
}
