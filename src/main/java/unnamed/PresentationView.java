/*
 * Marker type: a model item with no members beyond those of ModelItem.
 */
package unnamed;

public interface PresentationView extends ModelItem {
}
