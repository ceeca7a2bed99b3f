/*
 * Property tab for an activity partition. initComponents builds a name field and a definition
 * area, and refreshContent fills them from the UPartition. getElements returns one ModelParameters
 * holding the edited name under n0 and the definition under d0.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class PartitionPropertyPanel extends PropertyPanel
{
   public ModelUpdateTextField nameField = null;
   public EditorTextArea definitionField = null;
   public static Class partitionClass;

   public void initComponents()
   {
      JPanel paletteProperty = new JPanel(new BorderLayout());

      JPanel basePanel = new JPanel();
      ColumnLayout layout = new ColumnLayout();
      basePanel.setLayout(layout);

      this.nameField = new ModelUpdateTextField();
      this.nameField.setBackground(Color.white);
      addLabeledField(basePanel, layout, "projectview.item.name.label", this.nameField);

      // Passing null adds only the definition label. The scrolling area is created below on
      // paletteProperty, not inside basePanel.
      addLabeledField(basePanel, layout, "projectview.item.definition.label", null);
      paletteProperty.add("North", basePanel);

      this.definitionField = createScrollTextArea(paletteProperty);

      add(paletteProperty);
   }

   public List getElements()
   {
      List list = new ArrayList();
      // The partition class is resolved by name once and then cached in partitionClass. Unlike the
      // definition, the name is put without a null check.
      ModelParameters params = new ModelParameters(this.modelElement, 1, partitionClass == null ? partitionClass = classForName("JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition") : partitionClass);

      params.put("n0", this.nameField.getText());

      String definition = this.definitionField.getText();
      if (definition != null) {
         params.put("d0", definition);
      }
      list.add(params);
      return list;
   }

   public String getTitle()
   {
      return getLocalizedString("projectview.tab.base.label");
   }

   public void refreshContent()
   {
      ensureInitialized();
      setAllEnabled(false);

      UPartition partition = (UPartition)this.modelElement;
      // A partition with a null name is shown as an empty field rather than passing null to
      // setText.
      if (partition.getNameString() != null)
         this.nameField.setText(partition.getNameString());
      else {
         this.nameField.setText("");
      }
      configureLineWrap(this.definitionField);
      this.definitionField.setText(partition.getDefinitionString());
      setAllEnabled(true);
   }

   /**
    * Converts a missing class into NoClassDefFoundError, so getElements needs no checked
    * exception.
    */
   public static Class classForName(String className)
   {
      try
      {
         return Class.forName(className); } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
