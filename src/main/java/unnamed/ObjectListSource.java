package unnamed;

/**
 * An attachable helper that can also hand out the selected items of its component as an array.
 */
public interface ObjectListSource extends EdgeFactory {

    /**
     * to object array
     *
     * @return array
     */
    Object[] toObjectArray();
}
