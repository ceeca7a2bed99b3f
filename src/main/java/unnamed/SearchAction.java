/*
 * View whose constructor wraps a new SearchPanel in a CanvasAdapter and makes it the current
 * canvas, which getSearchPanel later unwraps by cast. Label and tooltip text come from the project
 * view message bundle.
 */
package unnamed;

public class SearchAction extends FrameFocusHandler {
    public SearchAction() {
        SearchPanel panel = new SearchPanel();
        CanvasAdapter adapter = new CanvasAdapter(panel);
        addCanvas(adapter);
        setCanvas(adapter);
    }
    /**
     * The wrapper set in the constructor holds the SearchPanel.
     */
    public SearchPanel getSearchPanel() {
        return (SearchPanel) ((ComponentWrapper) getWrapper()).getComponent();
    }

    public String getLabel(){
        return lookupText("projectview.view.search.label");
    }

    public String getTooltip(){
        return lookupText("projectview.view.search.tooltip");
    }

    private String lookupText(String key){
        ConfigProperties messages = ResourceManager.getProjectViewMessages();
        return messages.getString(key);
    }
}
