/*
 * Builds a property tab pane with state, subactivity-graph and state-action tabs in that order,
 * and adds tagged-value and relation tabs only when IconLoader.isNotJapaneseLocale() returns true.
 */
package unnamed;

public class DefaultToolSet extends PropertyTabPane {

	public DefaultToolSet() {
		StateBaseTabPanel statePanel = new StateBaseTabPanel();
		SubactivityGraphPanel basicTab = new SubactivityGraphPanel();
		this.addEditorTab(statePanel);
		this.addEditorTab(basicTab);
		this.addEditorTab(new StateActionsPanel());

		if(IconLoader.isNotJapaneseLocale()) {
			this.addEditorTab(new TaggedValuePanel());
			this.addEditorTab(new RelationTool());
		}
	}
}
