/*
 * Lets a view show or hide operation constraints and report the setting.
 */
package unnamed;

public interface OperationConstraintVisible {

    void setOperationConstraintVisibility(boolean visible);

    boolean getOperationConstraintVisibility();
}
