/*
 * Edits an ER subtype relationship: logical and physical names, parent and child entity names, a
 * discriminator attribute, the complete flag and a definition. initComponents creates the widgets
 * and lays them out. refreshContent fills them from the relationship with listeners off, then
 * locks the two entity fields. createParameters reads them back into a ModelParameters keyed n0,
 * alias3, e32, e33 and d0. The entity fields are display only, since createParameters never reads
 * them.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * ERサブタイプ関係のプロパティ
 *
 */
public class RelationshipTab extends PropertyPanel {
    public ModelUpdateTextField logicalNameField = null; // 論理名
    public ModelUpdateTextField physicalNameField = null; // 物理名
    public ModelUpdateTextField parentEntityField = null; // サブタイプ親エンティティ
    public ModelUpdateTextField entityField = null; // サブタイプ子エンティティ
    public ModelComboBox identifierCombo = null; // 識別子
    public ModelUpdateCheckBox completeCheck = null; // 完全(complete)
    public EditorTextArea definitionArea = null; // 定義
    /**
     * Filled by createParameters on its first name lookup and shared by all instances afterwards.
     */
    public static Class relationshipClass;

    public RelationshipTab() {
    }

    /**
     * パネルを初期設定する。
     */
    public void initComponents() {
        // disable all listeners
        setAllEnabled(false);

        // Fields are created before addRows places them, and the definition area is added to
        // topPanel after the fields panel is set in its north.
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel fieldsPanel = new JPanel();
        ColumnLayout fieldsLayout = new ColumnLayout();
        fieldsPanel.setLayout(fieldsLayout);

        // create fields
        createFields();

        // add components to fieldsPanel
        addRows(fieldsPanel, fieldsLayout);

        // add fieldsPanel to topPanel
        topPanel.add("North", fieldsPanel);

        // description area
        definitionArea = createScrollTextArea(topPanel);

        // add componets to this panel
        add(topPanel);

        // enable all listeners
        setAllEnabled(true);

    }

    /**
     * フィールドを作成する。
     */
    private void createFields() {
        // 論理名
        logicalNameField = new ModelUpdateTextField(10);

        // 物理名
        physicalNameField = new ModelUpdateTextField(10);

        // サブタイプ親エンティティ
        parentEntityField = new ModelUpdateTextField(10);

        // サブタイプ子エンティティ
        entityField = new ModelUpdateTextField(10);

        // 識別子
        identifierCombo = new ModelComboBox();

        // 完全性
        completeCheck = new ModelUpdateCheckBox();
    }

    /**
     * 属性の識別子コンボボックスアイテムを設定する。
     */
    private void populateIdentifiers() {
        // The list is rebuilt on each load: the placeholder first, then the supertype's structural
        // features, so a changed supertype shows its own attributes.
        identifierCombo.removeAllItems();
        EREntity entity
        = (EREntity)((ERSubtypeRelationship)getModelElement()).getSupertype();
        // This placeholder is index 0, and it is also what loadFromModel selects and
        // createParameters writes when no attribute is chosen.
        identifierCombo.addItem("<<Unspecified>>");
        if (entity != null) {
            for (Iterator i = entity.getStructuralFeatures().iterator(); i.hasNext();) {
                identifierCombo.addItem(i.next());
            }
        }
    }


    /**
     * 行を追加する。
     * 
     * @param fieldsPanel フィールドのパネル
     * @param fieldsLayout フィールドのレイアウトマネージャ
     */
    private void addRows(
        JPanel fieldsPanel,
        ColumnLayout fieldsLayout) {

        // 論理名
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_logical_name.label", logicalNameField);

        // 物理名
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_physical_name.label", physicalNameField);

        // サブタイプ親エンティティ
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_parent_entity.label", parentEntityField);

        // サブタイプ子エンティティ
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_entity.label", entityField);

        // 識別子
        addLabeledField(
            fieldsPanel,
            fieldsLayout,
            "projectview.item.er_identifier_attribute.label",
            identifierCombo);

        // 完全性
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.er_complete.label", completeCheck);
        
        // Only a label row for the definition; the text area itself sits in topPanel, where
        // createScrollTextArea put it in initComponents.
        addLabeledField(fieldsPanel, fieldsLayout, "projectview.item.definition.label", null);
    }

    /**
     * すべてのコンポーネントのコンテントを表示する。
     */
    public void refreshContent() {
        ensureInitialized();
        // disable all listeners
        setAllEnabled(false);

        // 値をコンポーネントに設定
        loadFromModel();

        configureLineWrap(definitionArea);

        // enable all listeners
        setAllEnabled(true);

        // Runs after listeners are turned back on, so the parent and child entity fields end up
        // disabled after every refresh.
        disableParentFields();

    }

    /**
     * 必要であればコンポーネントを初期化する。
     */
    public void ensureInitialized() {
        super.ensureInitialized();
    }

    /**
     * 選択されたサブタイプ関係からコンポーネントへ値を設定する。
     */
    private void loadFromModel() {

        // Must come before the selection below, so the items exist before setSelectedItem picks
        // one.
        populateIdentifiers();

        ERSubtypeRelationship relationship
        = (ERSubtypeRelationship)modelElement;

        // SimpleERSubtypeRelationship supplies the name and the definition; the other values come
        // from the relationship directly.
        SimpleERSubtypeRelationship ssubtype = new SimpleERSubtypeRelationship(null,relationship);

        // 論理名
        logicalNameField.setText(ssubtype.getName());
        
        // 物理名
        physicalNameField.setText(LanguageAliasUtil.getAlias3(modelElement));
        
        // サブタイプ親エンティティ
        if (((ERSubtypeRelationship)modelElement).getSupertype() != null) {
            // Entity names are filled only when the entity is present; otherwise the field keeps
            // its previous text.
            parentEntityField.setText(((ERSubtypeRelationship)modelElement).getSupertype().getName().toString());
        }

        // サブタイプ子エンティティ
        if (((ERSubtypeRelationship)modelElement).getSubtype() != null) {
            entityField.setText(((ERSubtypeRelationship)modelElement).getSubtype().getName().toString());
        }

        // 識別子
        if (((ERSubtypeRelationship)modelElement).getDiscriminatorAttribute() != null) {
            // Selects the attribute object itself, which matches the feature objects that
            // populateIdentifiers added.
            identifierCombo.setSelectedItem(((ERSubtypeRelationship)modelElement).getDiscriminatorAttribute());
        } else {
            identifierCombo.setSelectedItem("<<Unspecified>>");
        }

        // 完全性
        completeCheck.setSelected(relationship.isConclusive());

        // 定義
        definitionArea.setText(ssubtype.getDefinition());
    }

    private void disableParentFields(){
        parentEntityField.setEnabled(false);
        entityField.setEnabled(false);
    }

    /**
     * タブの名前を表す文字列をリソースから取得して返す。
     * 
     * @return タブの名前
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * パラメータを作成し、List に登録して返す。
     */
    public List getElements() {
        List dataList = new ArrayList();

        ModelParameters param = createParameters();
        if (param != null){
            dataList.add(param);
        }
        
        return dataList;
    }

    /**
     * 各コンポーネントの値からパラメータを作成する。
     *
     * @return データを保持したパラメータ
     */
    public ModelParameters createParameters() {
        ModelParameters param
        = new ModelParameters(modelElement,1,(relationshipClass == null) ?
            (relationshipClass = loadClass("JP.co.obnevio.caddies.er.ERRelationship"))
            : relationshipClass);

        // 論理名
        String logicalName = logicalNameField.getText();
        // Each text value is written only when non-null, while e32 and e33 are always written.
        if (logicalName != null){
            param.put("n0",logicalName);
        }

        // 物理名
        String physicalName = physicalNameField.getText();
        if (physicalName != null){
            param.put("alias3",physicalName);
        }

        // 識別子
        Object identifierAttribute = identifierCombo.getSelectedItem();

        // Anything that is not an ERAttribute, including the placeholder string, is written as
        // <<Unspecified>>.
        if (identifierAttribute instanceof ERAttribute) {
            param.put("e32",(ERAttribute)identifierAttribute);
        } else {
            param.put("e32","<<Unspecified>>");
        }

        // 完全性
        param.put("e33",completeCheck.isSelected());

        // 定義
        String definition = definitionArea.getText();
        if (definition != null){
            param.put("d0",definition);
        }

        return param;

    }

    /**
     * 更新可能かどうかをセットする
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        // For a read-only element the base class's state is left as it is; otherwise the entity
        // fields are disabled after the base class has set the others.
        if (modelElement != null && modelElement.isReadOnly()) {
            return;
        }

        // サブタイプ親エンティティ
        if (parentEntityField != null && entityField != null) {
            // The null check covers calls made before initComponents has created the fields.
            disableParentFields();
        }

    }
    
    public static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // ClassNotFoundException is rethrown as NoClassDefFoundError with the same message.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
