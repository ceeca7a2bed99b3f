/*
 * Property tab pane with a stub state tab, plus a tagged value tab when
 * IconLoader.isNotJapaneseLocale() holds.
 */
package unnamed;

public class DefaultDiagramTools extends PropertyTabPane {
	public DefaultDiagramTools() {
		super();
		this.addEditorTab(new StubStatePanel());
		if (IconLoader.isNotJapaneseLocale()) {
			this.addEditorTab(new TaggedValuePanel());
		}
	}
}
