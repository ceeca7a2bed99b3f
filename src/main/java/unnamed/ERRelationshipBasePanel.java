package unnamed;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Base tab of an ER relationship: logical and physical name, the verb phrases of both ends, the
 * relationship type, whether the parent is required, the child cardinality and the definition.
 * All values go back in one ModelParameters, as SimpleERRelationship.setParameters needs them
 * together.
 */
public class ERRelationshipBasePanel extends PropertyPanel {
    public ModelUpdateTextField logicalNameField = null; // 論理名
    public ModelUpdateTextField physicalNameField = null; // 物理名
    public ModelUpdateTextField parentVerbPhraseField = null; // 親から子への動詞句
    public ModelUpdateTextField childVerbPhraseField = null; // 子から親への動詞句
    public ModelComboBox typeCombo = null; // 種別
    public ModelUpdateCheckBox parentRequiredCheck = null; // 親の必須
    public ModelUpdateTextField childCardinalityField = null; // 子のカーディナリティ
    public EditorTextArea definitionArea = null; // 定義
    /**
     * This is static, so it is shared by all panels; createParameters loads it on first use and
     * reuses it after that.
     */
    public static Class relationshipClass;

    /**
     * パネルを初期設定する。
     */
    public void initComponents() {
        // disable all listeners
        setAllEnabled(false);

        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel fieldsPanel = new JPanel();
        ColumnLayout fieldsLayout = new ColumnLayout();
        fieldsPanel.setLayout(fieldsLayout);

        logicalNameField = new ModelUpdateTextField(10);
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_logical_name.label", logicalNameField);

        physicalNameField = new ModelUpdateTextField(10);
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_physical_name.label", physicalNameField);

        parentVerbPhraseField = new ModelUpdateTextField(10);
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_verb_phrase_parent.label", parentVerbPhraseField);

        childVerbPhraseField = new ModelUpdateTextField(10);
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_verb_phrase_child.label", childVerbPhraseField);

        typeCombo = new ModelComboBox();
        // The combo holds only these two values; refreshContent selects the item stored under
        // "t2".
        typeCombo.addItem(SimpleERRelationship.IDENTIFYING);
        typeCombo.addItem(SimpleERRelationship.NON_IDENTIFYING);
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_relationship_type.label", typeCombo);

        parentRequiredCheck = new ModelUpdateCheckBox();
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_parent_required.label", parentRequiredCheck);

        childCardinalityField = new ModelUpdateTextField(10);
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_child_cardinality.label", childCardinalityField);

        // This adds a label row with no field. The definition area is placed below the field
        // panel.
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.definition.label", null);
        // "North" is the string form of BorderLayout.NORTH; the fields stay at the top.
        topPanel.add("North", fieldsPanel);
        definitionArea = createScrollTextArea(topPanel);
        add(topPanel);

        // enable all listeners
        setAllEnabled(true);
    }

    /**
     * すべてのコンポーネントのコンテントを表示する。
     */
    public void refreshContent() {
        // The fields are created lazily, so they must exist before any setText below.
        ensureInitialized();
        // disable all listeners
        setAllEnabled(false);

        // The cast requires the element to be an ERRelationship; any other element throws
        // ClassCastException.
        ERRelationship relationship = (ERRelationship) modelElement;
        SimpleERRelationship srelationship = new SimpleERRelationship(null, relationship);
        Map params = srelationship.getParameters();

        logicalNameField.setText(srelationship.getName());
        physicalNameField.setText(LanguageAliasUtil.getAlias3(modelElement));
        // These keys match the ones createParameters writes, so a value read here goes back under
        // the same key.
        parentVerbPhraseField.setText((String) params.get("v5"));
        childVerbPhraseField.setText((String) params.get("v6"));
        typeCombo.setSelectedItem(params.get("t2"));
        // An identifying relationship always has a required parent, whatever the box says.
        parentRequiredCheck.setSelected(srelationship.isParentNeeded());
        childCardinalityField.setText((String) params.get("e35"));
        // Line wrap is set before the text, while listeners are still off.
        configureLineWrap(definitionArea);
        definitionArea.setText(srelationship.getDefinition());

        // enable all listeners
        setAllEnabled(true);
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public List getElements() {
        List list = new ArrayList();
        // All fields go in one ModelParameters, so the list always has exactly one entry.
        list.add(createParameters());
        return list;
    }

    /**
     * "t2" and "e34" are always put, as SimpleERRelationship.setParameters requires them.
     */
    public ModelParameters createParameters() {
        // The first call loads the class and stores it through the assignment inside the
        // condition; later calls reuse the stored value.
        ModelParameters param = new ModelParameters(modelElement, 1,
                (relationshipClass == null)
                ? (relationshipClass = loadClass("JP.co.obnevio.caddies.er.ERRelationship"))
                : relationshipClass);

        // 論理名
        String logicalName = logicalNameField.getText();
        // A null text leaves the key out of the parameters entirely, but an empty text is still
        // put.
        if (logicalName != null) {
            param.put("n0", logicalName);
        }
        // 物理名
        String physicalName = physicalNameField.getText();
        if (physicalName != null) {
            param.put("alias3", physicalName);
        }
        // 動詞句
        String verbPhrase = parentVerbPhraseField.getText();
        if (verbPhrase != null) {
            param.put("v5", verbPhrase);
        }
        verbPhrase = childVerbPhraseField.getText();
        if (verbPhrase != null) {
            param.put("v6", verbPhrase);
        }
        // 種別・親の必須
        param.put("t2", typeCombo.getSelectedItem());
        // "t2" and "e34" are put with no null check, unlike the text fields.
        param.put("e34", parentRequiredCheck.isSelected());
        // 子のカーディナリティ: an empty value is reported by the relationship and left unchanged.
        param.put("e35", childCardinalityField.getText() == null ? "" : childCardinalityField.getText());
        // 定義
        String definition = definitionArea.getText();
        if (definition != null) {
            param.put("d0", definition);
        }
        return param;
    }

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClass(String className) {
        try {
            // Class.forName resolves through the caller's class loader and initializes the class.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message carries over; the original exception is not attached as the cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
