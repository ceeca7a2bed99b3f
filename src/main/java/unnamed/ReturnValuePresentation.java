/*
 * Lets a caller set and read whether a return value is shown.
 */
package unnamed;

public interface ReturnValuePresentation {
    public void setReturnValueVisibility(boolean visible);

    public boolean getReturnValueVisibility();
}
