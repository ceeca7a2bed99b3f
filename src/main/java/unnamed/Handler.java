package unnamed;

/**
 * A handler. ProjectHolder3 is its only implementation, and no caller uses it through this type.
 */
public interface Handler {
}
