/*
 * Pairs a stored mode value with its display label; combo boxes show the label through toString.
 */
package unnamed;

public class DataTypeOption {
  private String value;
  private String label;
  public DataTypeOption(String value, String label) {
    this.value = value;
    this.label = label;
  }
  public String getValue() {
    return value;
  }
  public String toString() {
    return label;
  }
}
