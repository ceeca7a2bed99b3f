/*
 * Tree view node with a default size of 0 by 0 that returns null instead of an item for every
 * index and level.
 */
package unnamed;

public class EmptyNode extends TreeViewAdapter implements SizeProvider {
    public EmptyNode(ModelView config) {
        super(config);
    }

    public int getDefaultWidth() {
        return 0;
    }

    public int getDefaultHeight() {
        return 0;
    }

    public Object createItem(int i, int level) {
        return null; // no item
    }
}
