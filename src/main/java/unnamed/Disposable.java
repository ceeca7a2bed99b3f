package unnamed;

/**
 * An attachable helper that the group factory of WindowHelperFactory hands out (BaseEditorPanel).
 */
public interface Disposable extends EdgeFactory {
}
