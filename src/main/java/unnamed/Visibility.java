/*
 * Query and setter for whether something is showing, plus a query for whether it is enabled.
 */
package unnamed;

public interface Visibility {
  public boolean isShowing();

  public void setVisible(boolean b);

  public boolean isEnabled();
}
