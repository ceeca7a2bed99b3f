/*
 * Always adds a StateInvariantPropertyPanel tab, and adds a TaggedValuePanel tab only when
 * isNotJapaneseLocale holds.
 */
package unnamed;

/**
 * プロパティのタブ群。
 */
public class ProjectTabSet extends PropertyTabPane
{
    public ProjectTabSet()
    {
        super();

        addEditorTab(new StateInvariantPropertyPanel());

        if(IconLoader.isNotJapaneseLocale())
        {
            addEditorTab(new TaggedValuePanel());
        }
    }
}
