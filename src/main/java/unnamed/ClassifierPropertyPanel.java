/*
 * Shows and edits a UML classifier's base properties: namespace, name, optional alias, visibility,
 * abstract, final, active and definition. initComponents creates the widgets, which stay null
 * until it runs. refreshContent copies values from the current modelElement into them, and
 * createParameters reads them back into the single ModelParameters set that getElements returns.
 * Alias support is fixed by a view preference read in the constructor.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClassifierPropertyPanel extends PropertyPanel {

    public JLabel        namespaceLabel  = null;
    public ModelUpdateTextField     nameField       = null;
    public ModelComboBox abstractCombo   = null;
    public ModelComboBox visibilityCombo = null;
    public ModelComboBox finalCombo      = null;
    public EditorTextArea      definitionField = null;
    public ModelComboBox activeCombo     = null;
    public ModelUpdateTextField     aliasField      = null;
    /**
     * Read once in the constructor and never refreshed; when false the alias row is not built,
     * aliasField stays null, and loadAlias and putAliasParameter do nothing.
     */
    public boolean                  aliasSupported  = false;
   
    public ClassifierPropertyPanel() {
        aliasSupported = AppContext.viewPreferences
                .getBooleanWithDefault("uml.model_element.alias.support");
    }
   
    public void initComponents() {
        // Widgets are disabled while the rows are built and enabled again at the end;
        // refreshContent brackets its value loading the same way.
        setAllEnabled(false);
        
        JPanel northPanel = new JPanel(new BorderLayout());
        JPanel namePanel = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        namePanel.setLayout(layout);
        namespaceLabel = new JLabel();
        addLabeledField(namePanel, layout, "projectview.item.namespace.label",
                        namespaceLabel);
        nameField = new ModelUpdateTextField(10);
        addLabeledField(namePanel, layout, "projectview.item.name.label",
                        nameField);
        // When supported, the alias row sits between the name and visibility rows.
        addAliasRow(namePanel, layout);
        visibilityCombo = new ModelComboBox();
        // These four entries are the only visibility choices; refreshContent selects the one equal
        // to the classifier's current visibility.
        visibilityCombo.addItem(UVisibilityKind.PUBLIC);
        visibilityCombo.addItem(UVisibilityKind.PROTECTED);
        visibilityCombo.addItem(UVisibilityKind.PACKAGE);
        visibilityCombo.addItem(UVisibilityKind.PRIVATE);
        visibilityCombo.setBackground(Color.white);
        addLabeledField(namePanel, layout, "projectview.item.visibility.label",
                        visibilityCombo);
        abstractCombo = new ModelComboBox();
        abstractCombo.addItem(  Boolean.TRUE);
        abstractCombo.addItem(  Boolean.FALSE);
        abstractCombo.setBackground(Color.white);
        addLabeledField(namePanel, layout, "projectview.item.abstract.label",
                        abstractCombo);
        finalCombo = new ModelComboBox();
        finalCombo.addItem(     Boolean.TRUE);
        finalCombo.addItem(     Boolean.FALSE);
        finalCombo.setBackground(Color.white);
        addLabeledField(namePanel, layout, "projectview.item.final.label",
                        finalCombo);
        activeCombo = new ModelComboBox();
        activeCombo.addItem(    Boolean.TRUE);
        activeCombo.addItem(    Boolean.FALSE);
        activeCombo.setBackground(Color.white);
        addLabeledField(namePanel, layout, "projectview.item.active.label",
                        activeCombo);
        // Passes no field for the definition row; the definition text area is created separately
        // from northPanel once the name grid is placed at its North.
        addLabeledField(namePanel, layout, "projectview.item.definition.label",
                        null);
        northPanel.add("North", namePanel);
        definitionField = createScrollTextArea(northPanel);
        add(northPanel);
        setAllEnabled(true);           
    }
    
    public void addAliasRow(JPanel northPanel, ColumnLayout layout) {
        if (aliasSupported) {
            aliasField = new ModelUpdateTextField();
            addLabeledField(northPanel, layout,
                    "projectview.item.alias.label", aliasField);
        }
    }        
     
    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);
        // Properties are read through a SimpleClassifier over the current modelElement; the cast
        // throws ClassCastException if the element is not a UClassifier.
        SimpleClassifier sme = new SimpleClassifier(null, (UClassifier) modelElement);
        String namespacePath = getNamespacePath(modelElement);
        namespaceLabel.setText(namespacePath);
        namespaceLabel.setToolTipText(namespacePath);
        namespaceLabel.setMinimumSize(new Dimension(100, 10));
        nameField.setText(sme.getName());       
        loadAlias();
        visibilityCombo.setSelectedItem(sme.getVisibility());
        finalCombo.setSelectedItem(sme.getFinal());
        abstractCombo.setSelectedItem(sme.getAbstract());
        configureLineWrap(definitionField);
        definitionField.setText(sme.getDefinition());
        activeCombo.setSelectedItem(sme.getActive());
        setAllEnabled(true);
    }
    
    /**
     * The alias lives in a tagged value keyed "alias". With no such tag the field is set to an
     * empty string, so an alias shown for a previously displayed element is cleared rather than
     * kept.
     */
    public void loadAlias() {
        if (aliasSupported) {
            final String KEY_ALIAS = "alias";
            UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(modelElement, KEY_ALIAS);
            String data = "";
            if (taggedValue != null) {
                data = taggedValue.getValue().getBody();
            }
            aliasField.setText(data);
        }
    }        

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }
    
    public List getElements() {
        List elements = new ArrayList();
        elements.add(createParameters());
        return elements;
    }

    /**
     * Collects widget values under short keys: n0 name, a5 alias, v1 visibility, a0 abstract, f0
     * final, d0 definition, a4 active. Text values are added only when non-null, while the four
     * combo selections are always added, even as null when nothing is selected.
     */
    public ModelParameters createParameters() {
        // the UClassifier class is looked up once and cached
        ModelParameters param = new ModelParameters(
                modelElement, 
                1,
                classifierClass == null ? (classifierClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier")) : classifierClass
                   
        );
        if (nameField.getText() != null) {
            param.put("n0", nameField.getText());
        }
        putAliasParameter(param);
        param.put("v1", visibilityCombo.getSelectedItem());
        param.put("a0", abstractCombo.getSelectedItem());
        param.put("f0", finalCombo.getSelectedItem());
        if (definitionField.getText() != null) {
            param.put("d0", definitionField.getText());
        }
        param.put("a4", activeCombo.getSelectedItem());
        return param;
    }
    
    /**
     * Adds the alias under key a5 only when aliases are supported and the field text is non-null;
     * an empty string is still added.
     */
    public void putAliasParameter(ModelParameters param) {
        if (aliasSupported) {
            String data = aliasField.getText();
            if (data != null) {
                param.put("a5", data);
            }
        }
    }
    /**
     * Shared by all instances; filled on the first createParameters call and reused afterwards.
     */
    public static Class classifierClass;
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying only the original
     * message, so a missing class surfaces as an Error rather than a checked exception.
     */
    public static Class classForName(String s){
        try{return Class.forName(s);}catch(ClassNotFoundException classnotfoundexception){throw new NoClassDefFoundError(classnotfoundexception.getMessage());}
    }
}
