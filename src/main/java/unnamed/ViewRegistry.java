/*
 * Builds a property tab pane with base, actions and transition editor tabs in that order. A tagged
 * value tab is added last only when IconLoader.isNotJapaneseLocale returns true.
 */
package unnamed;

public class ViewRegistry extends PropertyTabPane {

  public ViewRegistry() {

    StateBaseTabPanel general = new StateBaseTabPanel();
    StateActionsPanel detail = new StateActionsPanel();
    TransitionPanel transition = new TransitionPanel();
    addEditorTab(general);
    addEditorTab(detail);
    addEditorTab(transition);

    if (IconLoader.isNotJapaneseLocale()) {
      TaggedValuePanel taggedValuePanel = new TaggedValuePanel();
      addEditorTab(taggedValuePanel);
    }

  }
}
