package unnamed;

/**
 * Gets and sets whether a return value is shown.
 */
public interface ReturnValueVisibility {
    public void setReturnValueVisibility(boolean visible);

    public boolean getReturnValueVisibility();
}
