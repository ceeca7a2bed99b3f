/*
 * Lets a figure show or hide its return type and report the setting.
 */
package unnamed;

public interface ReturnTypeDisplayable {
    void setReturnTypeVisibility(boolean visible);

    boolean getReturnTypeVisibility();
}
