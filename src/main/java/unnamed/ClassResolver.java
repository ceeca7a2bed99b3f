/*
 * Declares a single lookup that turns an arbitrary key object into a Class.
 */
package unnamed;

public interface ClassResolver {

    public Class resolve(Object key);

}
