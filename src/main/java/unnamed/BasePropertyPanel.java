/*
 * Property tab that shows a model element's name and definition. initComponents builds a name
 * field above a scrollable definition area. refreshContent loads both from the element and
 * disables the name for an ER domain model. buildParameters packs the edited text into one
 * ModelParameters under the keys n0 and d0, and getElements returns that as a one-item list.
 * Controls are disabled while they are built or filled and are enabled again afterwards.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class BasePropertyPanel extends PropertyPanel {
    public void initComponents() {

        // Controls stay disabled during construction and are enabled again at the end of this
        // method.
        setAllEnabled(false);

        JPanel p = new JPanel(new BorderLayout());

        JPanel pp = new JPanel();
        ColumnLayout c = new ColumnLayout();
        pp.setLayout(c);

        nameField = new ModelUpdateTextField(10);
        addLabeledField(pp, c,
                "projectview.item.name.label", nameField);
        // A label with no field; the definition text area is created below it by
        // createScrollTextArea on the outer panel.
        addLabeledField(pp, c,
                "projectview.item.definition.label", null);

        p.add("North", pp);
        definitionArea = createScrollTextArea(p);

        add(p);

        setAllEnabled(true);
    }

    // override
    public void refreshContent() {

        // Must come first because nameField and definitionArea are only created by initComponents.
        ensureInitialized();
        setAllEnabled(false);
        nameField.setText(modelElement.getNameString());

        // Only a UModel is checked for the ER-domain flag; other elements leave the name field to
        // the final setAllEnabled.
        if (modelElement instanceof UModel) {
            SimpleModel model = (SimpleModel) SimpleUmlUtil
                    .getSimpleUml(modelElement);
            nameField.setEnabled(!model.isERDomainModel());
        }

        String definition = modelElement.getDefinitionString();
        limitMinimumSize(definitionArea);
        definitionArea.setText(definition);

        setAllEnabled(true);
    }

    public List getElements() {
        List r = new ArrayList();
        ModelParameters p = buildParameters();
        // buildParameters always returns a new object here, so the list holds exactly one entry.
        if (p != null) {
            r.add(p);
        }
        return r;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public ModelParameters buildParameters() {

        // The UPackage class is loaded by name once and cached in the static uPackageClass for
        // later calls.
        ModelParameters p = new ModelParameters(modelElement, 1, uPackageClass == null ? (uPackageClass = loadClass("JP.co.obnevio.caddies.uml.ModelManagement.UPackage")) : uPackageClass);

        String n0 = nameField.getText();
        if (n0 != null) {
            p.put("n0", n0);
        }

        String d0 = definitionArea.getText();
        if (d0 != null) {
            p.put("d0", d0);
        }
        return p;
    }

    // ERドメインモデルの名前は編集不可
    public void updateEnabledState() {
        super.updateEnabledState();
        // As in refreshContent, only a model is asked (a role of edition B takes this tab too).
        if (nameField != null && modelElement instanceof UModel
                && ((SimpleModel) SimpleUmlUtil.getSimpleUml(modelElement)).isERDomainModel()) {
            nameField.setEnabled(false);
        }
    }

    public ModelUpdateTextField nameField = null;

    public EditorTextArea definitionArea = null;

    /**
     * Filled by buildParameters on first use; loadClass turns a missing class into
     * NoClassDefFoundError.
     */
    static public Class uPackageClass;

    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
