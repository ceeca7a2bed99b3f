package unnamed;

/**
 * Property tabs of an association end that has qualifiers: its role, its qualifiers and its
 * constraints.
 */
public class QualifiedAssociationEndTabPane extends PropertyTabPane {
    public QualifiedAssociationEndTabPane() {
        addEditorTab(new AssociationEndPanel());
        addEditorTab(new AttributeListView());
        addEditorTab(new ConnectorPropViewBase());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
        }
    }
}
