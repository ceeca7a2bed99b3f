/*
 * Lazily creates one DefaultSingletonHolder on the first getInstance call and returns that same
 * registry on every later call.
 */
package unnamed;

public class DefaultSingletonHolder extends DiagramRegistry {
    /**
     * Singletonを返します。
     *
     * @return Singleton
     */
    public static DiagramRegistry getInstance() {
        if (instance == null) {
            instance = new DefaultSingletonHolder();
        }
        return instance;
    }
}
