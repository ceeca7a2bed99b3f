/*
 * Shows a package's namespace and name in a property tab and turns the edited name back into a
 * ModelParameters update. initComponents builds the fields, refreshContent reloads them from the
 * selected UPackage through SimplePackage parameters, and getElements wraps createParameters for
 * the caller. The key n0 carries the name in both directions.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * パッケージのプロパティを表示するインスペクタ
 *
 */
public class ProjectPackageTab extends PropertyPanel {
    public JLabel namespaceLabel = null;
    public ModelUpdateTextField nameField = null;
    public EditorTextArea extraPanel = null;
    public static Class packageClass;

    public ProjectPackageTab() {
    }

    public void initComponents() {
        // disable all listeners
        setAllEnabled(false);
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel fieldPanel = new JPanel();
        ColumnLayout fieldLayout = new ColumnLayout();
        fieldPanel.setLayout(fieldLayout);

        // 名前空間（所属先）
        namespaceLabel = new JLabel();
        addLabeledField(fieldPanel, fieldLayout, "projectview.item.namespace.label", namespaceLabel);

        // 名前（名称）
        nameField = new ModelUpdateTextField(10);
        addLabeledField(fieldPanel, fieldLayout, "projectview.item.name.label", nameField);

        topPanel.add("North", fieldPanel);
        add(topPanel);

        // enable all listeners
        setAllEnabled(true);
    }

    /**
     * refresh contents of components.
     */
    public void refreshContent() {
        ensureInitialized();
        // disable all listeners
        setAllEnabled(false);

        // The cast requires modelElement to be a UPackage; loadParameters then reads the name from
        // the resulting map under n0.
        Map map = new SimplePackage(null,(UPackage)modelElement).getParameters();

        // associate contents
        loadParameters(map);

        // enable all listeners
        setAllEnabled(true);
    }

    /**
     * load contents of model element to GUI.
     */
    public void loadParameters(Map parameters)
    {
        String name =(String)parameters.get("n0");
        nameField.setText(name);
        // The full namespace path also becomes the tooltip, so it can still be read when the label
        // is narrower than the text.
        String namespace = getNamespacePath(modelElement);
        namespaceLabel.setText(namespace);
        namespaceLabel.setToolTipText(namespace);
        namespaceLabel.setMinimumSize(new Dimension(100,10));
    }

    public List getElements()
    {
        List categoryDatalist = new ArrayList();

        ModelParameters parameters = createParameters();

        if (parameters != null){
            categoryDatalist.add(parameters);
        }

        return categoryDatalist;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public ModelParameters createParameters()
    {
        // The UPackage class is looked up by name only on the first call, then cached in the
        // static packageClass that all instances share.
        ModelParameters parameters
        = new ModelParameters(modelElement,1,(packageClass == null) ?
            (packageClass = loadClass("JP.co.obnevio.caddies.uml.ModelManagement.UPackage"))
            : packageClass);


        String name = nameField.getText();
        // Only a non-null name is written, under n0, the same key that loadParameters reads.
        if (name != null){
            parameters.put("n0",name);
        }
        return parameters;
    }

    public static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // A missing class becomes NoClassDefFoundError, an Error, so createParameters declares
            // no checked exception.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
