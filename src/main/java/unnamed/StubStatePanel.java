/*
 * Property panel for a stub state that shows and edits only its name. refreshContent copies the
 * element's name into the field, and getElements returns one ModelParameters holding the field
 * text under n0.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class StubStatePanel extends PropertyPanel {

  public ModelUpdateTextField nameField = null;

  public void initComponents() {
    JPanel generalPanel = new JPanel(new BorderLayout());
    JPanel nameStatePanel = new JPanel();
    ColumnLayout nameStatePanelLayout = new ColumnLayout();
    nameStatePanel.setLayout(nameStatePanelLayout);
    nameField = new ModelUpdateTextField();
    nameField.setBackground(Color.white);
    addLabeledField(nameStatePanel, nameStatePanelLayout,
        "projectview.item.name.label", nameField);
    generalPanel.add("North", nameStatePanel);
    add(generalPanel);
  }

  public List getElements() {
    List list = new ArrayList();
    // The UState class is loaded by name on first use and cached in stateClass for later calls.
    ModelParameters modelparameters = new ModelParameters(modelElement, 1,
        stateClass == null ? (stateClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState"))
            : stateClass);
    modelparameters.put("n0", nameField.getText());
    list.add(modelparameters);
    return list;
  }

  public java.lang.String getTitle() {
    return getLocalizedString("projectview.tab.base.label");
  }

  public void refreshContent() {
    ensureInitialized();
    // The controls are disabled while the field is filled and are enabled again at the end.
    setAllEnabled(false);
    UStubState stateElem = (UStubState) modelElement;
    // A null name clears the field, so a previously shown element's name does not remain.
    if (stateElem.getNameString() != null) {
      nameField.setText(stateElem.getNameString());
    } else {
      nameField.setText("");
    }
    setAllEnabled(true);
  }

  public static Class stateClass;

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError with the same message.
   */
  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
