/*
 * Property tab pane with a transition properties tab, plus a tagged-value tab when
 * IconLoader.isNotJapaneseLocale holds.
 */
package unnamed;

/**
 * ObjectFlowのタブ一式。<br>
 * 
 */
public class ObjectFlowTabs extends PropertyTabPane {

    /**
     * タブを生成します。
     */
    public ObjectFlowTabs() {
        addEditorTab(new TransitionPropertiesPanel());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
    }
}
