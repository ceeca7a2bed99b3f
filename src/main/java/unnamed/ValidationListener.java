/*
 * Receives error and warning messages; hasErrors reports whether errors exist.
 */
package unnamed;

public interface ValidationListener {
	void addError(String message);

	void addWarning(String message);

	boolean hasErrors();
}
