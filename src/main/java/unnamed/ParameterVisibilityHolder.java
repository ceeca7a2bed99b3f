/*
 * Lets a holder show or hide parameters and parameter types, and report both settings.
 */
package unnamed;

public interface ParameterVisibilityHolder {
  public abstract void setParameterVisibility(boolean visible);

  public abstract void setParameterTypeVisibility(boolean visible);

  public abstract boolean getParameterVisibility();

  public abstract boolean getParameterTypeVisibility();
}
