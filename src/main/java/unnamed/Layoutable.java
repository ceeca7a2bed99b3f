package unnamed;

/**
 * A frame of the node layout (NodeLayouter): a group of nodes laid out together and then moved as
 * one to the frame's position.
 */
public interface Layoutable {

    void setX(double x);

    void setY(double y);

    double getX();

    double getY();

    /**
     * @return the nodes of the frame
     */
    DiagramNode[] getChildren();
}
