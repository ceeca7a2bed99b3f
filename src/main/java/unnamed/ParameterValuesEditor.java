/*
 * Holds candidate type names and a selected index for a JUParameter, and passes both to
 * registerType when types are resolved; until setValues is called, values is null.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.java.JUParameter;

import java.util.List;

public class ParameterValuesEditor extends TypeNameResolver {
  private String[] values;
  private JUParameter parameter;
  private int selectedIndex = 0;

  public ParameterValuesEditor(JUParameter prm, RowStore store) {
    super(prm, store);
    this.parameter = prm;
  }

  public void setValues(String[] values, int selectedIndex) {
    this.values = values;
    this.selectedIndex = selectedIndex;
  }

  public void onResolveTypes(ModelDocument doc, List typeImportList) {
    registerType(doc, typeImportList, values, selectedIndex);
  }
}
