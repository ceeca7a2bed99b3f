/*
 * Model item that exposes a property tab pane, resizing and view refresh.
 */
package unnamed;

public interface PresentationHandle extends ModelItem {

    PropertyTabPane getPresentation();

    void resize(int width, int height);

    void refreshView();
}
