/*
 * Property tab for an extend relationship that shows its name and definition in editable fields
 * and turns them back into ModelParameters. refreshContent reads the values through a SimpleExtend
 * wrapper around the current element, and createParameters reads the fields back, so
 * initComponents must have run first, which refreshContent ensures.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ExtendPanel extends PropertyPanel {

    public ModelUpdateTextField nameField = null;
    public EditorTextArea definitionField = null;

    @Override
    public void initComponents() {
        // Controls stay disabled while the panel is assembled and are enabled again at the end;
        // refreshContent uses the same bracket around its updates.
        setAllEnabled(false);

        JPanel contents = new JPanel(new BorderLayout());
        JPanel upper = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        upper.setLayout(layout);
        nameField = new ModelUpdateTextField(10);
        addLabeledField(upper, layout, "projectview.item.name.label", nameField);
        // The definition label gets no field of its own; the text area is added below the labelled
        // rows by createScrollTextArea.
        addLabeledField(upper, layout, "projectview.item.definition.label", null);
        contents.add("North", upper);

        definitionField = super.createScrollTextArea(contents);
        add(contents);

        setAllEnabled(true);
    }


    @Override
    public void refreshContent() {
        ensureInitialized();

        setAllEnabled(false);

        // The cast throws ClassCastException for any element that is not a UExtend.
        final SimpleExtend simpleExtend = new SimpleExtend(null, (UExtend) modelElement);
        String name = simpleExtend.getName();
        // A null name clears the field. The definition is handled the
        // same way.
        if (name != null) {
            nameField.setText(name);
        } else {
            nameField.setText("");
        }

        String definition = simpleExtend.getDefinition();
        if (definition != null) {
            configureLineWrap(definitionField);
            definitionField.setText(definition);
        } else {
            definitionField.setText("");
        }
        setAllEnabled(true);
    }


    @Override
    public List getElements() {
        ArrayList elements = new ArrayList();
        ModelParameters params = createParameters();
        if (params != null) {
            elements.add(params);
        }
        return elements;
    }

    @Override
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * Packs the field texts under keys n0 and d0, together with the element, the constant 1 and
     * the UExtend class, which is loaded once and kept in the static cachedClass.
     */
    public ModelParameters createParameters() {
        ModelParameters params = new ModelParameters(modelElement, 1,
                cachedClass == null ? (cachedClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend")) : cachedClass);
        String value = nameField.getText();
        if (value != null) {
            params.put("n0", value);
        }
        value = definitionField.getText();
        if (value != null) {
            params.put("d0", value);
        }
        return params;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so callers need no
     * catch.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static Class cachedClass;
}
