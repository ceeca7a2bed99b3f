/*
 * Property tab for a diagram. initComponents builds a column-layout panel with a namespace label,
 * a name field, an optional frame-visibility box and a definition text area. refreshContent copies
 * the diagram's values into these controls. createModelParameters collects the edited values into
 * the single ModelParameters that getElements returns. The frame box exists only when the
 * jude.frame.support preference is on, so each use of it is null-checked.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DiagramPropertyPanel extends PropertyPanel
{
  public ColumnLayout layout = null;
  public JPanel contentPanel;
  public JLabel namespaceLabel = null;
  public ModelUpdateTextField nameField;
  public EditorTextArea definitionField = null;
  public ModelUpdateCheckBox frameVisibilityBox = null;
  /**
   * Resolved by name on the first call to createModelParameters, then cached in this field and
   * shared by all instances.
   */
  public static Class diagramClass;

  public void initComponents()
  {
    this.contentPanel = new JPanel();
    this.layout = new ColumnLayout();
    this.contentPanel.setLayout(this.layout);

    this.namespaceLabel = new JLabel();
    addLabeledField(this.contentPanel, this.layout, "projectview.item.namespace.label", this.namespaceLabel);

    addNameField();
    addFrameSupportIfEnabled(this.contentPanel);

    // Passing null adds only the definition label. The text area itself is created by
    // createScrollTextArea on the panel, outside contentPanel.
    addLabeledField(this.contentPanel, this.layout, "projectview.item.definition.label", null);
    add("North", this.contentPanel);
    this.definitionField = createScrollTextArea(this);
  }

  public void addFrameSupportIfEnabled(JPanel parent) {
    boolean isFrameSupported = AppContext.viewPreferences.getBooleanWithDefault("jude.frame.support");
    if (isFrameSupported)
      addFrameVisibilityBox();
  }

  public void addNameField()
  {
    this.nameField = new ModelUpdateTextField(10);
    addLabeledField(this.contentPanel, this.layout, "projectview.item.name.label", this.nameField);
  }

  public void addFrameVisibilityBox()
  {
    this.frameVisibilityBox = new ModelUpdateCheckBox(getLocalizedString("projectview.item.frame_visibility.label"));

    limitMinimumSize(this.frameVisibilityBox);
    this.layout.addComponent(this.frameVisibilityBox, 3, true);
    this.contentPanel.add(this.frameVisibilityBox);
  }

  public String getTitle()
  {
    return getLocalizedString("projectview.tab.base.label");
  }

  public void refreshContent()
  {
    // Must run first so the fields exist before they are filled. Controls stay disabled while the
    // values are copied in and are enabled again at the end.
    ensureInitialized();
    setAllEnabled(false);

    UDiagram diagram = (UDiagram)this.modelElement;

    String namespace = PropertyPanel.getNamespacePath(this.modelElement);
    this.namespaceLabel.setText(namespace);
    this.namespaceLabel.setToolTipText(namespace);
    this.namespaceLabel.setMinimumSize(new Dimension(100, 10));

    this.nameField.setText(diagram.getNameString());

    IFramePresentation framePresentation = SimpleDiagram.getFramePresentation(diagram);
    // When the diagram has no frame presentation, or the box was never created, the box keeps
    // whatever state it had before.
    if ((framePresentation != null) && (this.frameVisibilityBox != null)) {
      this.frameVisibilityBox.setSelected(framePresentation.getVisibility());
    }
    configureLineWrap(this.definitionField);
    this.definitionField.setText(diagram.getDefinitionString());
    setAllEnabled(true);
  }

  public List getElements()
  {
    List list = new ArrayList();
    ModelParameters params = createModelParameters();
    list.add(params);
    return list;
  }

  public ModelParameters createModelParameters()
  {
    // Name goes under n0, frame visibility under d19 and definition under d0. d19 is added only
    // when the box exists, so without frame support no visibility value is sent.
    ModelParameters params = new ModelParameters(this.modelElement, 1, diagramClass == null ? diagramClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram") : diagramClass);

    String name = this.nameField.getText();
    if (name != null) {
      params.put("n0", name);
    }
    if (this.frameVisibilityBox != null) {
      params.put("d19", this.frameVisibilityBox.isSelected());
    }
    String definition = this.definitionField.getText();
    if (definition != null) {
      params.put("d0", definition);
    }
    return params;
  }

  public void setModelElement(UModelElement element)
  {
    super.setModelElement(element);
  }

  /**
   * Converts a missing class into NoClassDefFoundError, so the lazy lookup in
   * createModelParameters needs no checked exception.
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
