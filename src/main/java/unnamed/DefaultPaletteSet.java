/*
 * Assembles a property tab set of four editor tabs, added in this order: StateBaseTabPanel,
 * LineTool, EntryDoExitPanel and InternalTransitionPanel.
 */
package unnamed;

/**
 * デフォルトのタブ構成
 */
public class DefaultPaletteSet extends PropertyTabPane {

    public DefaultPaletteSet() {
        // プロパティ
        StateBaseTabPanel propPane = new StateBaseTabPanel();

        LineTool lineTool = new LineTool();
        // entry/do/exit
        EntryDoExitPanel entryPane = new EntryDoExitPanel();
        // 内部遷移
        InternalTransitionPanel internalPane = new InternalTransitionPanel();

        this.addEditorTab(propPane);
        this.addEditorTab(lineTool);
        this.addEditorTab(entryPane);
        this.addEditorTab(internalPane);
        
        // TaggedValuePanel and RelationTool are added after those four only when
        // IconLoader.isNotJapaneseLocale() returns true.
        if( IconLoader.isNotJapaneseLocale() ) {
            // タグ付き値
            TaggedValuePanel taggedPane = new TaggedValuePanel();
            this.addEditorTab(taggedPane);
            
            RelationTool relationTool = new RelationTool();
            this.addEditorTab(relationTool);
        }

    }
}
