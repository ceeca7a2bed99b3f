/*
 * Shows and edits one end of an association, or the association end behind a connector end, as a
 * column of labeled widgets. initComponents builds the widgets, and refreshContent clears them,
 * rebuilds them and fills them from a SimpleAssociationEnd view of the end. canEdit and then
 * buildParameters turn the widgets back into one ModelParameters keyed by short codes. canEdit
 * must run first, since it can replace typed type text with a parsed classifier or set the
 * inherited invalid flag that buildParameters reads and clears. The panel observes the classifier
 * that types the end, and refresh and removeObserver move or drop that observer.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 関連端点のプロパティパネルです。
 *
 */
public class AssociationEndPanel extends PropertyPanel {
    
    /**
     * 名前テキスト フィールドです。
     */
    public ModelUpdateTextField   nameField          = null;
    /**
     * ナビゲータ コンボ ボックスです。
     */
    public ModelComboBox  navigationBox      = null;
    /**
     * 集約タイプ コンボ ボックスです。
     */
    public ModelComboBox  aggregationBox     = null;
    /**
     * 多重度コンボ ボックスです。
     */
    public ModelComboBox  multiplicityBox    = null;
    /**
     * 定義テキスト フィールドです。
     */
    public EditorTextArea     definitionField    = null;
    /**
     * 初期値テキスト フィールドです。
     */
    public ModelUpdateTextField  initialValueField  = null;
    /**
     * 可視性コンボ ボックスです。
     */
    public ModelComboBox  visibilityBox      = null;
    /**
     * 静的コンボ ボックスです。
     */
    public ModelComboBox  staticBox          = null;
    /**
     * ファイナルコンボ ボックスです。
     */
    public ModelComboBox  finalBox           = null;
    /**
     * 派生コンボ ボックスです。
     */
    public ModelComboBox  derivedBox         = null;
    /**
     * デフォルトコンボ ボックスです。
     */
    public ModelComboBox  defaultBox         = null;
    /**
     * 種類のコンボ ボックスです。
     */
    public ModelComboBox  typeBox         = null;
    /**
     * 型です。
     */
    public UClassifier classifier;
    /**
     * パネルです。
     */
    public JPanel panel = new JPanel();
    /**
     * Columnレイアウトです。
     */
    public ColumnLayout layout = new ColumnLayout();
    
    
    /**
     * 役割のインデックスです。
     */
    private int roleIndex = -1;
    
    
    /**
     * コンポーネントを生成します。
     *
     */
    public void initComponents(){
        //再描画を行わない。
        setAllEnabled(false);
        if(modelElement != null) {
            // A connector end takes its type from the property playing its role, while a plain
            // association end carries the type itself; the casts assume the element is one of
            // these two kinds.
            if ( modelElement instanceof UConnectorEnd ) {
                classifier
                    = ((UProperty)((UConnectorEnd) modelElement).getRole()).getType();
            } else {
                classifier
                    = ((UAssociationEnd) modelElement).getType();
            }
            // The observer is attached only when the end has a type, and refresh and
            // removeObserver detach it from this same classifier later.
            if(classifier != null) {
                classifier.addObserver(observer);
            }
            JPanel mainPanel = new JPanel(new BorderLayout());
            // Each create call appends one labeled row to the ColumnLayout, so the order of the
            // calls below is the order of the rows on screen.
            panel.setLayout(layout);
            // Type
            createTypeBox();
            // Name
            createNameField();
            // Navigation
            createNavigationBox();
            // Aggregation
            createAggregationBox();
            // Initial value
            createInitialValueBox();
            // UVisibilityKind
            createVisibilityBox();
            // Static
            createStaticBox();
            // Final
            createFinalBox();
            // Multiplicity
            createMultiplicityBox();
            // Derived
            createDerivedBox();
            // Definition
            addLabeledField(
                panel,
                layout,
                "projectview.item.definition.label",
                null);
            // The definition row above has a label and no field, because the definition text area
            // is placed under mainPanel by createScrollTextArea and takes the space below the
            // column panel.
            mainPanel.add("North", panel);
            definitionField = createScrollTextArea(mainPanel);
            add(mainPanel);
        } else {
            // With no element, only a notice row is shown.
            JPanel mainPanel = new JPanel(new BorderLayout());
            JLabel dummyLabel = new JLabel();
            addLabeledField(
                 panel,
                 layout, 
                 "projectview.item.connector_no_type.label",
                 dummyLabel);
            mainPanel.add("North", panel);
            add(mainPanel);
            // Every editing widget is nulled so that later code can tell no editor exists: canEdit
            // returns false when multiplicityBox is null, and the null checks in refreshContent
            // and buildParameters skip the missing widgets.
            nameField          = null;
            navigationBox      = null;
            aggregationBox     = null;
            multiplicityBox    = null;
            definitionField    = null;
            initialValueField  = null;
            visibilityBox      = null;
            staticBox          = null;
            finalBox           = null;
            derivedBox         = null;
            defaultBox         = null;
            typeBox = null;
        }
        //再描画を行う。
        setAllEnabled(true);
    }
    
    
    /**
     * 派生のためのコンボ ボックスを作成します。
     */
    private void createDerivedBox(){
        // Items are Boolean objects, and buildParameters passes the selected Boolean straight
        // through.
        derivedBox = new ModelComboBox();
        derivedBox.addItem(Boolean.TRUE);
        derivedBox.addItem(Boolean.FALSE);
        derivedBox.setBackground(Color.white);
        addLabeledField(
            panel, layout,
            "projectview.item.derived.label",
            this.derivedBox);
    }
    
    
    /**
     * 多重度のためのコンボ ボックスを作成します。
     */
    private void createMultiplicityBox(){
        multiplicityBox = new ModelComboBox();
        // Editable so a range outside the list can be typed; the list also offers an empty entry,
        // and whatever ends up in the editor is validated by canEdit through
        // UMultiplicityRange.checkMultiplicityRange.
        multiplicityBox.setEditable(true);
        multiplicityBox.addItem("1");
        multiplicityBox.addItem("0..1");
        multiplicityBox.addItem("0..*");
        multiplicityBox.addItem("*");
        multiplicityBox.addItem("1..*");
        multiplicityBox.addItem("");
        multiplicityBox.setBackground(Color.white);
        addLabeledField(
            panel, layout,
            "projectview.item.multiplicity.label",
            this.multiplicityBox);
    }
    
    
    /**
     * ファイナルのためのコンボ ボックスを作成します。
     */
    private void createFinalBox(){
        // TRUE stands for UChangeableKind.FROZEN both when refreshContent reads the end and when
        // buildParameters writes it; FALSE maps to NONE on write.
        finalBox = new ModelComboBox();
        finalBox.addItem(Boolean.TRUE);
        finalBox.addItem(Boolean.FALSE);
        finalBox.setBackground(Color.white);
        addLabeledField(
            panel, layout,
            "projectview.item.final.label",
            finalBox);
    }
    
    
    /**
     * 静的のためのコンボ ボックスを作成します。
     */
    private void createStaticBox(){
        // TRUE stands for UScopeKind.CLASSIFIER target scope and FALSE for INSTANCE;
        // buildParameters casts the selection to Boolean, which relies on these two items.
        staticBox = new ModelComboBox();
        staticBox.addItem(Boolean.TRUE);
        staticBox.addItem(Boolean.FALSE);
        staticBox.setBackground(Color.white);
        addLabeledField(
            panel, layout,
            "projectview.item.static.label",
            staticBox);
    }
    
    
    /**
     * 可視性のためのコンボ ボックスです。
     */
    private void createVisibilityBox(){
        // The items are the UVisibilityKind constants themselves, so refreshContent can select the
        // model value directly and buildParameters can cast the selection back.
        visibilityBox = new ModelComboBox();
        visibilityBox.addItem(UVisibilityKind.PUBLIC);
        visibilityBox.addItem(UVisibilityKind.PROTECTED);
        visibilityBox.addItem(UVisibilityKind.PACKAGE);
        visibilityBox.addItem(UVisibilityKind.PRIVATE);
        visibilityBox.setBackground(Color.white);
        addLabeledField(
            panel, layout,
            "projectview.item.visibility.label",
            visibilityBox);
    }
    
    
    /**
     * 初期値テキスト フィールドです。
     */
    private void createInitialValueBox(){
        initialValueField = new ModelUpdateTextField(10);
        addLabeledField(
            panel, layout, 
            "projectview.item.initial_value.label", 
            initialValueField);
    }
    
    
    /**
     * 集約のためのコンボ ボックスです。
     */
    private void createAggregationBox(){
        aggregationBox = new ModelComboBox();
        aggregationBox.addItem(UAggregationKind.NONE);
        aggregationBox.addItem(UAggregationKind.AGGREGATE);
        aggregationBox.addItem(UAggregationKind.COMPOSITE);
        aggregationBox.setBackground(Color.white);
        addLabeledField(
            panel, layout,
            "projectview.item.aggregation.label",
            aggregationBox);
    }
    
    
    /**
     * ナビゲーションのためのコンボ ボックスです。
     */
    private void createNavigationBox(){
        // The items are plain strings, and refreshContent selects String.valueOf of the end's
        // navigable type, so a match depends on that text equalling one of these three strings.
        navigationBox = new ModelComboBox();
        navigationBox.addItem("navigable");
        navigationBox.addItem("non navigable");
        navigationBox.addItem("unspecified navigable");
        navigationBox.setBackground(Color.white);
        addLabeledField(
             panel, layout,
             "projectview.item.navigation.label", 
             navigationBox);
    }
    
    
    /**
     * 名前テキスト フィールドを作成します。
     */
    private void createNameField(){
        nameField = new ModelUpdateTextField(10);
        addLabeledField(
            panel, layout,
            "projectview.item.name.label",
            nameField);
    }
    
    
    /**
     * タイプです。
     */
    private void createTypeBox(){
        typeBox = new ModelComboBox();
        // Editable with a TypeExpressionComboEditor so a type can be entered as text, which
        // canEdit later parses; the list holds the classifiers from fillClassifiers with the
        // unknown-type placeholder last.
        typeBox.setEditable(true);
        fillClassifiers(typeBox);
        addUnknownType();
        typeBox.setBackground(Color.white);
        typeBox.setEditor(new TypeExpressionComboEditor());

        addLabeledField(
                panel,
                layout,
                "projectview.item.end_model.label", // 種類
                typeBox);
    }

    /**
     * "UnknownType"を追加します。
     */
    private void addUnknownType() {
        // The placeholder is always the last item, both here and after resetTypeBox.
        typeBox.addItem(getUnknownTypeName());
    }

    /**
     * <<UnknownType>>を返します。
     * 
     * @return Returns the unknownTypeName.
     */
    private String getUnknownTypeName() {
        // The placeholder is compared with equals in selectType, canEdit and buildParameters;
        // canEdit swaps it for "UnknownType" before parsing.
        return "<<UnknownType>>";
    }

    /**
     * 更新します。
     */
    public void refresh() {
        if(modelElement == null) {
            return;
        }
        // The old classifier's observer is removed before the type is read again, so a changed
        // type does not leave the panel observing the previous classifier.
        if(classifier != null) {
            classifier.deleteObserver(observer);
        }
        if ( modelElement instanceof UConnectorEnd ) {
            classifier
                = ((UProperty)((UConnectorEnd) modelElement).getRole()).getType();
        } else {
            classifier
                = ((UAssociationEnd) modelElement).getType();
        }
        if(classifier != null) {
            classifier.addObserver(observer);
        }
        // The superclass refresh runs only after the observer has moved to the current type.
        super.refresh();
    }
    
    
    /**
     * コンテントを更新します。
     */
    public void refreshContent(){
        if(modelElement != null) {
            if( modelElement instanceof UConnectorEnd ) {
                classifier
                    = ((UProperty)((UConnectorEnd) modelElement).getRole()).getType();
            } else {
                classifier
                    = ((UAssociationEnd) modelElement).getType();
            }
	        // An end with no type returns before clearPanel, so the existing widgets stay as they
	        // are; with no element the code goes on and rebuilds the notice-only panel.
	        if(classifier == null)
	        {
	        	return;
	        }
        }
        // Each refresh starts from freshly built widgets: clearPanel empties everything and resets
        // the flag, then ensureInitialized builds the components again.
        clearPanel();	
        ensureInitialized();	
        
        if ( this.modelElement != null ) {
            // Filling happens between setAllEnabled(false) and setAllEnabled(true), as in
            // initComponents.
            setAllEnabled(false);
            UAssociationEnd associationEnd 
                = null;
            // A connector end is mapped to an end of its base association, and every value shown
            // is read from that association end rather than from the connector end.
            if ( modelElement instanceof UConnectorEnd ) {
                associationEnd = findAssociationEnd(
                    (UConnectorEnd) modelElement);
            } else if ( modelElement instanceof UAssociationEnd ) {
                associationEnd = (UAssociationEnd) modelElement;
            }
            SimpleAssociationEnd simpleAssocEnd =
                new SimpleAssociationEnd(null, associationEnd);
            
            // Type
            UClassifier type = simpleAssocEnd.getType();
            
            // The type list is rebuilt before selecting, so classifiers added since the last
            // refresh appear; resetTypeBox already selects through selectType, and the lines below
            // select again from the wrapped end.
            resetTypeBox();
            
            // A defined type selects the classifier object and an undefined one the placeholder; a
            // null type leaves whatever resetTypeBox selected.
            if (type !=null){
                if ( !simpleAssocEnd.isTypeUndefined() ) {
                    typeBox.setSelectedItem(type);
                } else {
                    typeBox.setSelectedItem(getUnknownTypeName());
                }
            }
            
            // Name
            String name = simpleAssocEnd.getName(); 
            if (name !=null){
                nameField.setText(name);
            }
            
            // Navigation
            navigationBox.setSelectedItem(
                String.valueOf(simpleAssocEnd.getNavigableType()));
            
            // Aggregation
            UAggregationKind aggregation =
                simpleAssocEnd.getAggregation();
            if (aggregation !=null && aggregationBox != null){
                aggregationBox.setSelectedItem(aggregation);
            }
            
            // Initial value
            String initialValue
                = simpleAssocEnd.getInitialValue();
            if(initialValue != null) {
                initialValueField.setText(initialValue);
            }
            
            
            // Visibility
            UVisibilityKind visibility =
                simpleAssocEnd.getVisibility();
            if (visibility!=null){
                visibilityBox.setSelectedItem(visibility);
            }
            
            // Final
            UChangeableKind changeable =
                simpleAssocEnd.getChangeable();
            if (changeable !=null) {
                if (changeable.equals(UChangeableKind.FROZEN)) {
                    finalBox.setSelectedItem(Boolean.TRUE);
                } else {
                    finalBox.setSelectedItem(Boolean.FALSE);
                }
            }
            
            // Static
            UScopeKind targetScope =
                simpleAssocEnd.getTargetScope();
            // A null target scope counts as not static, so the box always gets an explicit value.
            if ( targetScope !=null &&
                targetScope.equals(UScopeKind.CLASSIFIER) ) {
                staticBox.setSelectedItem(Boolean.TRUE);
            } else {
                staticBox.setSelectedItem(Boolean.FALSE);
            }
            
            // Multiplicity
            String multiplicityRange =
                simpleAssocEnd.getMultiplicityRangeString();             
            if (multiplicityRange !=null && multiplicityBox != null) {
                multiplicityBox.setSelectedItem(multiplicityRange);
            }
            
            // Derived element
            if ( simpleAssocEnd.isDerivedElement() ) {
                derivedBox.setSelectedItem(Boolean.TRUE);
            } else {
                derivedBox.setSelectedItem(Boolean.FALSE);
            }
            
            // Definition
            String definition =
            simpleAssocEnd.getDefinition();
            if (definition !=null && definitionField != null) {
                // Line wrapping is configured on the text area before the text is set.
                configureLineWrap(definitionField);
                definitionField.setText(definition);
            }
            // canEdit and buildParameters read the multiplicity from the editor's item, not from
            // the selection, so what the editor holds after this refresh is what later gets
            // validated and sent.
            if ( this.multiplicityBox != null ) {
                this.multiplicityBox.setEditable(false);
                this.multiplicityBox.setEditable(true);
            }
            setAllEnabled(true);
        }
    }
    
    
    /**
     * 関連エンドを検索します。
     * @param connectorEnd コネクタエンド
     * @return 関連エンドが見つかった場合関連エンド、見つからなかった場合nullを返します。
     */
    private UAssociationEnd findAssociationEnd(
        UConnectorEnd connectorEnd ) {
        // The connector's association is cast to UConnector, and its base association supplies the
        // ends that are searched.
        UAssociation association =
            ((UConnector)connectorEnd.getAssociation()).getBase();
        UAssociationEnd result = null;
        if ( association != null ) {
            List associationEnds =
                association.getConnections();
            // End 0 is kept when its type is the same object as the connector role's type (an
            // identity check with !=); otherwise end 1 is taken, so a second end must exist
            // whenever the first does not match. Example: ends typed A and B with the role typed B
            // gives end 1.
            if ( !associationEnds.isEmpty() ) {
                result =
                    (UAssociationEnd)associationEnds.get(0);
                if ( result.getType() 
                    != ((UProperty)connectorEnd.getRole()).getType() ) {
                    result =
                        (UAssociationEnd)associationEnds.get(1);
                }
            }
        }
        // Null when the connector has no base association or the base has no ends.
        return result;
    }
    
    
    /**
     * TypeのComboBoxの項目をリセットします。<br>
     * TypeのComboBoxに項目を全て削除し、リビルトします。
     */
    private void resetTypeBox() {
        // Refilled in the same order as createTypeBox, with classifiers first and the placeholder
        // last, before the current type is selected.
        typeBox.removeAllItems();
        fillClassifiers(typeBox);
        addUnknownType();
        this.selectType();
        typeBox.doLayout();
        return;
    }
    
    
    /**
     * クラスを返します。
     * @return クラスを返す
     */
    public List getClassifiers() {
        // An association end owned by a UComponent is offered the document-wide classifier list;
        // every other case uses the superclass list.
        if ( this.modelElement instanceof UAssociationEnd
            && ((UAssociationEnd)modelElement).getOwner() instanceof UComponent ) {
            return this.getDocument().getClassifiers();
        }
        return super.getClassifiers();
    }
    
    
    /**
     * パネルをリセットします。
     */
    private void clearPanel(){
        // Resets the initialization flag so ensureInitialized() builds the components again.
        this.removeAll();
        // Both this panel and the inner column panel are emptied, and a new ColumnLayout is made
        // so that initComponents, which calls panel.setLayout(layout), installs a fresh layout
        // when it runs again.
        this.panel.removeAll();
        this.layout = new ColumnLayout();
        setInitialized(false);
    }
    
    
    /**
     * オブザーバを削除します。
     */
    public void removeObserver() {
        // The classifier observer is registered by this class, so it is removed here in addition
        // to the superclass cleanup.
        super.removeObserver();
        if (classifier != null) {
            classifier.deleteObserver(observer);
        }
    }
    
    
    /**
     * タイトルを返します。<br>
     * 役割のインデックスに応じたラベルを返します。
     * @return タイトル
     */
    public String getTitle(){
        // roleIndex starts at -1, so until setRoleIndex sets 0 or 1 the generic role title is
        // returned.
        if (roleIndex == 0) {
            return getLocalizedString("projectview.tab.role_a.label");
        } else if (roleIndex == 1) {
            return getLocalizedString("projectview.tab.role_b.label");
        } else {
            return getLocalizedString("projectview.tab.role.label");
        }
    }
    
    
    /**
     * エレメントを返します。
     * @return エレメントを返す
     */
    public List getElements(){
        // The list holds at most one ModelParameters and is empty when no element is set.
        List   list = new ArrayList();
        ModelParameters para = buildParameters();
        if(para != null) {
            list.add(para);
        }
        return list;
    }
    
    
    /**
     * ModelParametersを作成します。
     * @return ModelParameters ModelParameters
     */
    public ModelParameters buildParameters() {
        if(this.modelElement == null) {
            return null;
        }
        // The element's SimpleUml view is cast to SimpleAssociationEnd, so this method expects an
        // association end.
        SimpleAssociationEnd simpleAssocEnd
            = (SimpleAssociationEnd)
            SimpleUmlUtil.getSimpleUml(this.modelElement);
        // The UAssociationEnd class is loaded on the first build only and then reused from the
        // static associationEndClass.
        ModelParameters para =
            new ModelParameters (
                this.modelElement,
                1,
                associationEndClass != null
                    ? associationEndClass
                    : (associationEndClass =
                        loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd")));

        // Name
        String name = nameField.getText();
        if (name !=null) {
            para.put("n0", name);
        }
        
        // Type
        Object type = this.typeBox.getSelectedItem();
        // A String selection is either a name that canEdit confirmed as a new class, the
        // placeholder, or other text.
        if ( type instanceof String ) {
            // invalid is set by canEdit when the user agreed to a new class; the name goes under
            // "t2" and the flag is cleared so the next build does not reuse it.
            if ( invalid ) {
                para.put("t2", type);
                invalid = false;
            } else {
                SimpleProperty simpleProperty
                    = (SimpleProperty)SimpleUmlUtil.getSimpleUml(this.modelElement);
                // For other text, the selection is reset to the end's real type and the end's
                // current undefined flag is sent, with no "t2"; for the placeholder, "t2" gets the
                // owner of the end's SimpleProperty.
                if ( !this.getUnknownTypeName().equals(type) ) {
                    this.selectType();
                    para.put("i52",
                             simpleAssocEnd.isTypeUndefined());
                } else {
                    para.put("t2",
                             simpleProperty.getOwner());
                }
            }
        } else if ( type instanceof UClassifier ) {
            UAssociationEnd associationEnd = (UAssociationEnd)this.modelElement;
            // Primitive types are refused: after the error the selection goes back to the end's
            // current type, and that same type is sent under "t2".
            if (type instanceof JUPrimitive) {
                // プリミティブ型は関連端の型として許可されない。
                MessageView.showError(
                    "uml",
                    "associationend_forbid_pimitive_type.message");
                typeBox.setSelectedItem(associationEnd.getType());
                para.put("t2",
                         associationEnd.getType());
            } else {
                // タイプが変わった場合
                if ( !type.equals(associationEnd.getType()) ) {
                    // A question is shown when the chosen type differs from the current one, or
                    // when it is the same but currently undefined; its answer is not read, and the
                    // chosen type is put under "t2" either way.
                    MessageView.showQuestion(
                        "uml",
                        "change_associationend_type.message");
                } else {
                    SimpleAssociationEnd simpleEnd
                        = (SimpleAssociationEnd)
                        SimpleUmlUtil.getSimpleUml(associationEnd);
                    if ( simpleEnd.isTypeUndefined() ) {
                        MessageView.showQuestion(
                            "uml",
                            "change_associationend_type.message");
                    }
                }
                para.put("t2", type);
            }
        } else {
            ErrorReporter.reportImpossibleAction();
        }

        // When "i52" is still unset, it is TRUE only if the selection equals the placeholder.
        // Example: choosing "<<UnknownType>>" gives "t2" as the owner and "i52" TRUE, while
        // choosing a class gives "t2" as that class and "i52" FALSE.
        if ( para.get("i52") == null ) {
            if ( !this.getUnknownTypeName().equals(type) ) {
                para.put("i52",
                         Boolean.FALSE);
            } else {
                para.put("i52",
                         Boolean.TRUE);
            }
        }
        
        // Aggregation
        if (aggregationBox != null){
            para.put("a3",
                     aggregationBox.getSelectedItem());
        }
        
        // Navigation
        if (navigationBox != null){
            para.put("n2",
                     navigationBox.getSelectedItem());
        }
        
        // Initial value
        String initialValue = initialValueField.getText();
        if (initialValue != null) {
            para.put("i4", initialValue);
        }
        
        // Visibility
        UVisibilityKind visibility
            = (UVisibilityKind)visibilityBox.getSelectedItem();
        if (visibility != null) {
            para.put("v1", visibility);
        }
        
        // Scope
        UScopeKind targetScope = null;
        // The cast relies on the Boolean items from createStaticBox; TRUE maps to CLASSIFIER and
        // FALSE to INSTANCE.
        if (((Boolean)staticBox.getSelectedItem()).booleanValue()) {
            targetScope = UScopeKind.CLASSIFIER;
        } else {
            targetScope = UScopeKind.INSTANCE;
        }
        para.put("t1", targetScope);
        
        // Changeable kind
        if (((Boolean) finalBox.getSelectedItem()).equals(Boolean.TRUE)) {
            para.put("c0", UChangeableKind.FROZEN);
        } else {
            para.put("c0", UChangeableKind.NONE);
        }
        
        // Multiplicity
        if (multiplicityBox != null) {
            // The editor's item is used, so the text typed but never committed to the list is
            // sent; this is the same text canEdit validated.
            para.put("m1",
            multiplicityBox.getEditor().getItem());
        }
        
        // Derived element
        para.put("i44",
                 derivedBox.getSelectedItem());
        
        // Definition
        if (definitionField != null) {
            // definitionField exists only when initComponents ran with an element.
            String definition = definitionField.getText();
            if (definition !=null){
                para.put("d0", definition);
            }
        }
        
        return para;
    }
    
    
    /**
     * 型コンボ ボックスで関連端の現在の型を選択します。
     */
    public void selectType() {
        
        // The casts assume the element is an association end.
        UAssociationEnd associationEnd = (UAssociationEnd)this.modelElement;
        SimpleAssociationEnd simpleAssocEnd
            = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(associationEnd);
        UClassifier classifier = associationEnd.getType();
        boolean isUndefined = simpleAssocEnd.isTypeUndefined();
        if ( classifier != null ) {
            UPrimitive primitive = 
                JUPrimitive.getPrimitive(classifier.getNameString());
            if ( primitive == null ) {
                if ( !isUndefined ) {
                    typeBox.setSelectedItem(classifier);
                } else {
                    typeBox.setSelectedItem(getUnknownTypeName());
                }
            } else {
                typeBox.setSelectedItem(primitive);
            }
        }
    }
    
    
    /**
     * Indicates whether the editing is OK.
     * @return {@code true} if it is OK to edit, {@code false} otherwise
     */
    public boolean canEdit() {
        // With no element there is nothing to check, so editing is allowed.
        if (modelElement == null) {
            return true;
        }
        
        // A missing multiplicityBox means the notice-only panel is shown, so editing is refused.
        if (multiplicityBox == null) {
            return false;
        }
        // The multiplicity is checked from the editor text; a bad range shows an error and stops
        // the edit.
        if (!UMultiplicityRange.checkMultiplicityRange(
                (String) multiplicityBox.getEditor().getItem())) {
            MessageView.showError(
                    "uml",
                    "invalid_multiplicity.message");
            return false;
        }
        
        Object type = this.typeBox.getSelectedItem();
        // Only text that is neither a listed classifier nor the placeholder is parsed.
        if ( !(type instanceof UClassifier)
            && !(this.getUnknownTypeName().equals(type)) ) {
            String typeName =
                (String) this.typeBox.getEditor().getItem();
            // Placeholder text in the editor is parsed as the plain name "UnknownType".
            if(this.getUnknownTypeName().equals(typeName)) {
                typeName = "UnknownType";
            }
            // Empty or missing text is refused, since an association end needs a type.
            if (typeName == null ||typeName.equals("")) {
                MessageView.showError(
                        "uml",
                        "association_end_requires_type.message");
                return false;
            } else {
                TypeExpression exp = parseTypeExpression(typeName);
                // A null parse result changes nothing, and the method still returns true.
                if ( exp != null ) {
                    // For an end typed by a component whose parsed type is not a component, the
                    // user is asked whether to make a new class; a yes sets invalid and selects
                    // the name string, which buildParameters then sends under "t2".
                    if (isComponentType() && !( exp.getClassifier() instanceof UComponent ) ) {
                        typeName = exp.getClassifier().getNameString();
                        invalid = IconLoader.confirmNewClassForType( typeName );
                        if ( invalid ) {
                            typeBox.setSelectedItem(typeName);
                        }
                    } else {
                        typeBox.setSelectedItem(exp.getClassifier());
                    }
                }
            }
        }

        return true;
    }
    
    
    /**
     * 役割のインデックスを設定します。
     * @param index index
     */
    public void setRoleIndex(int index) {
        roleIndex = index;
    }
    
    
    /**
     * コンポーネントタイプかどうかを判断します。
     * @return boolean コンポーネントタイプの場合はtrueを返す
     */
    private boolean isComponentType() {
        
        // The cast assumes the element is an association end.
        UAssociationEnd assoc = (UAssociationEnd)getModelElement();
        
        if(assoc.getType() instanceof UComponent) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * クラスをロードし、クラスを返します。
     * @param className クラス名
     * @return クラスを返します。
     * @throws NoClassDefFoundError 指定されたクラスが見つからなかった場合に発生する
     */
    public static Class loadClass(String className) {
        try{
            // ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so
            // callers such as buildParameters need no catch.
            return Class.forName(className);
        }catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Caches the UAssociationEnd class for buildParameters; it stays null until the first build.
     */
    public static Class associationEndClass;
}
