package unnamed;

/**
 * Group to put together main and style property tabs.
 */
public class DefaultPluginSet extends PropertyTabPane {
    /**
     * main tab, and only tab if styling not allowed.
     */
    public DefaultPluginSet() {
        addEditorTab(new ExtendPanel());
        // The tagged value tab is added only when IconLoader reports a non-Japanese locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
    }
}
