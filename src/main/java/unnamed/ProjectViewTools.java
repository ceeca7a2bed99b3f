/*
 * Property tab pane with combined-fragment and interaction-operand tabs, plus tagged-value and
 * relation tabs when isNotJapaneseLocale returns true.
 */
package unnamed;

/**
 * プロジェクトビューのツールです。
 */
public class ProjectViewTools extends PropertyTabPane {

	/**
	 * プロジェクトビューのツールを構成します。
	 */
	public ProjectViewTools() {
		super();
		addEditorTab(new CombinedFragmentPropertyPage());
		addEditorTab(new InteractionOperandPanel());
		if (IconLoader.isNotJapaneseLocale()) {
			addEditorTab(new TaggedValuePanel());
			addEditorTab(new RelationTool());
		}
	}

}
