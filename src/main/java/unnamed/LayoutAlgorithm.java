package unnamed;

/**
 * Lays out the edges (LinkEditor) of a list of layout nodes and edges; PresentationGraphLayout runs it
 * after the nodes are placed.
 */
public interface LayoutAlgorithm {

    /**
     * Sets the end points and bend points of the edges.
     */
    void layoutAll();
}
