package unnamed;

/**
 * An edge factory that can also hand out its contents as an array.
 */
public interface ObjectListSource extends EdgeFactory {

    /**
     * to object array
     *
     * @return array
     */
    Object[] toObjectArray();
}
