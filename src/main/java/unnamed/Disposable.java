package unnamed;

/**
 * An attachable helper that the group factory of Application2 hands out (BaseEditorPanel).
 */
public interface Disposable extends EdgeFactory {
}
