package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base tab of an object: edits its name, its base class and its definition text, and hands the
 * edits back as one ModelParameters. The buttons open the base class's property view or create a
 * new base class.
 */
public class CorePlugin extends PropertyPanel {
    public ModelUpdateTextField nameField = null;
    public ModelComboBox classifierComboBox = null;
    public EditorTextArea definitionField = null;
    private JButton propertyButton;
    private JButton newButton;
    /**
     * It is loaded on first use by createParameters and cached for later calls.
     */
    public static Class objectClass;

    //  コンポーネントの初期化
    public void initComponents() {
        // コンポーネントを無効化
        setAllEnabled(false);

        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel infoPanel = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        infoPanel.setLayout(layout);

        // 名前フィールド
        nameField = new ModelUpdateTextField(10);
        addLabeledField(infoPanel, layout, "projectview.item.name.label", nameField);

        // ベースクラスコンボボックス: the placeholder comes first and means "no base class".
        classifierComboBox = new ModelComboBox();
        classifierComboBox.addItem(SimpleInstance.UNSPECIFIED);
        // reloadClassifiers repeats this same filling on each refresh.
        fillClassifiers(classifierComboBox);
        classifierComboBox.setBackground(Color.white);
        addLabeledField(infoPanel, layout, "projectview.item.base_class.label", classifierComboBox);

        // プロパティボタン・新規ボタン
        propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        propertyButton.setToolTipText(getLocalizedString("projectview.button.property_base_class.tooltip"));
        propertyButton.addActionListener(new ToolAction("OpenClassifierPropertyView"));
        limitMinimumSize(propertyButton);
        newButton = new JButton(getLocalizedString("projectview.button.new.label"));
        newButton.setToolTipText(getLocalizedString("projectview.button.new_base_class.tooltip"));
        newButton.addActionListener(new ToolAction("OpenNewClassifierPropertyView"));
        limitMinimumSize(newButton);
        JPanel plPanel = new JPanel(new GridLayout(1, 0));
        plPanel.add(propertyButton);
        plPanel.add(newButton);

        // The blank label takes one column, so the buttons line up under the fields.
        JLabel bnLabel = new JLabel("");
        layout.addComponent(bnLabel, 1, false);
        infoPanel.add(bnLabel);
        layout.addComponent(plPanel, 2, true);
        infoPanel.add(plPanel);

        //  定義ラベルと定義フィールド
        addLabeledField(infoPanel, layout, "projectview.item.definition.label", null);
        mainPanel.add("North", infoPanel);
        definitionField = createScrollTextArea(mainPanel);

        add(mainPanel);

        // コンポーネントを有効化
        setAllEnabled(true);
    }

    /**
     * Components stay disabled while fields are filled, then are enabled again at the end.
     */
    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);

        // This needs the buttons created by initComponents, which is why ensureInitialized runs
        // first.
        reloadClassifiers();

        SimpleObject object = new SimpleObject(null, (UObject) modelElement);
        nameField.setText(object.getName());
        configureLineWrap(definitionField);
        definitionField.setText(object.getDefinition());

        setAllEnabled(true);
    }

    /**
     * After all components are enabled, the buttons are set again from the base class.
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        // The buttons are null before initComponents has run, and then nothing is adjusted.
        if (propertyButton != null) {
            // super has just enabled every component. Without a base class, the new button stays
            // enabled as super left it.
            if (!((UObject) modelElement).getAllClassifiers().isEmpty()) {
                newButton.setEnabled(false);
                propertyButton.setEnabled(true);
            } else {
                propertyButton.setEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the base class list so classifiers added or removed since the last refresh show
     * up, then selects the object's base class again.
     */
    public void reloadClassifiers() {
        // The placeholder is removed and added again too, so it always stays first.
        classifierComboBox.removeAllItems();
        classifierComboBox.addItem(SimpleInstance.UNSPECIFIED);
        fillClassifiers(classifierComboBox);
        updateClassifierState();
        classifierComboBox.doLayout();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public List getElements() {
        List params = new ArrayList();
        params.add(createParameters());
        return params;
    }

    /**
     * The base class goes under "c19" as a one-entry list; the placeholder clears it.
     */
    public ModelParameters createParameters() {
        ModelParameters params = new ModelParameters(
                modelElement, 1,
                objectClass == null ? (objectClass = loadClass(
                        "JP.co.obnevio.caddies.uml.Foundation.Core.UObject")) : objectClass);

        // A null text leaves n0 out, and likewise d0 below; the parameters then carry no value
        // under that key.
        if (nameField.getText() != null) {
            params.put("n0", nameField.getText());
        }
        Object obj = classifierComboBox.getSelectedItem();
        ArrayList classifiers = new ArrayList();
        // The list always holds exactly one entry, never zero.
        if (obj instanceof UClassifier) {
            classifiers.add(0, obj);
        } else {
            classifiers.add(0, SimpleInstance.UNSPECIFIED);
        }
        params.put("c19", classifiers);

        if (definitionField.getText() != null) {
            params.put("d0", definitionField.getText());
        }
        return params;
    }

    public void fillClassifiers(JComboBox comboBox) {
        // The document supplies the list already sorted for this element, and it is added in that
        // order.
        List classifiers = getDocument().getSortedUsableClassifiers(modelElement);
        Iterator it = classifiers.iterator();
        while (it.hasNext()) {
            comboBox.addItem(it.next());
        }
    }

    public void setClassifier(UClassifier classifier) {
        // A non-editable JComboBox ignores an item that is not in its list, so the selection stays
        // unchanged.
        classifierComboBox.setSelectedItem(classifier);
    }

    /**
     * @return the selected base class, null for the placeholder
     */
    public UClassifier getSelectedClassifier() {
        Object item = classifierComboBox.getSelectedItem();
        if (item instanceof UClassifier) {
            return (UClassifier) item;
        }
        return null;
    }

    /**
     * With a base class, only the property button is on; without one, only the new button.
     */
    private void updateClassifierState() {
        List classifiers = ((UObject) modelElement).getAllClassifiers();
        if (!classifiers.isEmpty()) {
            // Only the first classifier is shown; any others are not selected.
            classifierComboBox.setSelectedItem(classifiers.get(0));
            newButton.setEnabled(false);
            propertyButton.setEnabled(true);
        } else {
            classifierComboBox.setSelectedItem(SimpleInstance.UNSPECIFIED);
            newButton.setEnabled(true);
            propertyButton.setEnabled(false);
        }
    }

    /**
     * 指定された名前のクラスをロードします。
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Only the message survives; the ClassNotFoundException is not kept as the cause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
