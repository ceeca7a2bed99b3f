/*
 * Adds a ToolBarPanel tab, plus TaggedValuePanel and RelationTool tabs only when
 * IconLoader.isNotJapaneseLocale() is true.
 */
package unnamed;

public class MainPanel extends PropertyTabPane{
	
    private ToolBarPanel contentPanel=null;
	public MainPanel(){
		contentPanel =new ToolBarPanel();
		addEditorTab(contentPanel);
		if (IconLoader.isNotJapaneseLocale()) {
		     addEditorTab(new TaggedValuePanel());
		     addEditorTab(new RelationTool());
		}
	}
}
