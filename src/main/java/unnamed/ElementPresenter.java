/*
 * Marker interface that extends ModelItem and adds no members.
 */
package unnamed;

public interface ElementPresenter extends ModelItem {

}
