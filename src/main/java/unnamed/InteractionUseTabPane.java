package unnamed;

/**
 * Property tabs of an interaction use.
 */
public class InteractionUseTabPane extends PropertyTabPane {
    public InteractionUseTabPane() {
        addEditorTab(new InteractionUsePropertyView());
        // The tagged value tab is added only when isNotJapaneseLocale returns true.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
    }
}
