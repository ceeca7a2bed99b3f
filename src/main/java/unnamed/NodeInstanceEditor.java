/*
 * Property panel for a node instance, editing its name, its node type and a free-text definition.
 * initComponents builds the fields, refreshContent loads them from the element through
 * SimpleNodeInstance, and createParameters reads them back into a ModelParameters. The type combo
 * box starts with a placeholder string followed by the document's usable classifiers. The property
 * and new buttons are switched by whether the instance already has classifiers.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNodeInstance;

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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class NodeInstanceEditor extends PropertyPanel {
    public ModelUpdateTextField nameField = null;
    public ModelComboBox typeComboBox = null;
    public EditorTextArea definitionField = null;
    private JButton propertyButton;
    private JButton newButton;
    /**
     * Loaded on first use by createParameters and then reused; because it is static, all editors
     * share it.
     */
    public static Class nodeInstanceClass;
    
    //  コンストラクタ
    public NodeInstanceEditor() {
    }
    
    //  コンポーネントの初期化
    public void initComponents() {
        // コンポーネントを無効化
        setAllEnabled(false) ;
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        JPanel infoPanel = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        infoPanel.setLayout(layout);
        
        // 名前フィールドを加える
        nameField = new ModelUpdateTextField(10);
        addLabeledField(infoPanel, layout,
                "projectview.item.name.label", nameField);

        // タイプコンボボックス
        typeComboBox = new ModelComboBox();
        // The placeholder goes in first so that it sits at index 0, ahead of the classifiers;
        // resetTypeItems keeps the same order.
        typeComboBox.addItem("<<Unspecified>>");
        fillClassifiers(typeComboBox);
        typeComboBox.addPopupMenuListener(
            new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent event) {}
                public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}
                public void popupMenuCanceled(PopupMenuEvent event) {}
            });
        typeComboBox.setBackground(Color.white);
        addLabeledField(infoPanel, layout,
                "projectview.item.type.label", typeComboBox);
        
	// プロパティボタンを加える
        propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        propertyButton.setToolTipText(getLocalizedString("projectview.button.property_base_node.tooltip"));
        propertyButton.addActionListener(new ToolAction("OpenNodePropertyView"));
        limitMinimumSize(propertyButton);
	// 追加ボタンを加える
        newButton = new JButton(getLocalizedString("projectview.button.new.label"));
        newButton.setToolTipText(getLocalizedString("projectview.button.new_base_node.tooltip"));
        newButton.addActionListener(new ToolAction("OpenNewNodePropertyView"));
        limitMinimumSize(newButton);
        // 上記をまとめてパネルに
        JPanel plPanel = new JPanel(new GridLayout(1,0));
        plPanel.add(propertyButton);
        plPanel.add(newButton);
        
        JLabel bnLabel = new JLabel("");
        layout.addComponent(bnLabel, 1, false);
        infoPanel.add(bnLabel);
        
        layout.addComponent(plPanel, 2, true);
        infoPanel.add(plPanel);

        //  定義ラベルと定義フィールドを加える
        addLabeledField(infoPanel, layout,
                "projectview.item.definition.label", null);
        mainPanel.add("North", infoPanel);

        // 定義タブを加える
        definitionField = createScrollTextArea(mainPanel);
        
        add(mainPanel);

        // コンポーネントを有効化
        setAllEnabled(true) ;
    }

    /**
     * modelElement must be a UNodeInstance, or the cast below throws ClassCastException.
     * ensureInitialized is called before any field is touched, since the fields are null until
     * initComponents runs.
     */
    public void refreshContent() {
        // 初期化をチェック
        ensureInitialized() ;

        // コンポーネントを無効化
        setAllEnabled(false);

        // プロパティボタン・追加ボタン
        resetTypeItems();

        SimpleNodeInstance node = new SimpleNodeInstance(
            null, (UNodeInstance)modelElement);

        // 名前フィールド
        nameField.setText(node.getName());

        // 定義タブ
        configureLineWrap(definitionField);
        definitionField.setText(node.getDefinition());

        // コンポーネントを有効化
        setAllEnabled(true) ;
    }

    /**
     * Rebuilding the list from scratch picks up classifiers added to the document since the last
     * refresh; updateTypeState then selects the instance's current type.
     */
    public void resetTypeItems() {
        // タイプコンボボックス
        typeComboBox.removeAllItems();
        typeComboBox.addItem("<<Unspecified>>");
        fillClassifiers(typeComboBox);
        updateTypeState();
        typeComboBox.doLayout(); // update layout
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
     * The name and definition go in only when their fields return non-null text, while the type
     * always goes in as a one-element list.
     */
    public ModelParameters createParameters() {
        ModelParameters params = new ModelParameters(
                modelElement, 1,
                nodeInstanceClass == null ? (nodeInstanceClass = loadClass(
                        "JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance")) : nodeInstanceClass);        

        if (nameField.getText() != null) {
            params.put("n0", nameField.getText());
        }
        // A selection that is not a UNode, including the placeholder, is sent as the placeholder
        // string.
        Object obj = typeComboBox.getSelectedItem();
        ArrayList classifiers = new ArrayList();
        if (obj instanceof UNode) {
            classifiers.add(0, obj);
        } else {
            classifiers.add(0, "<<Unspecified>>");
        }
        params.put("c19", classifiers);

        if (definitionField.getText() != null) {
            params.put("d0", definitionField.getText());
        }
        return params;
    }


    /**
     * Classifiers come from the document already sorted for this element. The box is not cleared
     * here, so resetTypeItems empties it before calling.
     */
    public void fillClassifiers(JComboBox comboBox) {
        List classifiers = getDocument().getSortedUsableClassifiers(modelElement);
        Iterator it = classifiers.iterator();
        while (it.hasNext()) {
            comboBox.addItem(it.next());
        }
    }

    public void selectType(UNode classifier) {
        typeComboBox.setSelectedItem(classifier);
    }

    /**
     * Returns null for the placeholder or any item that is not a UNode.
     */
    public UClassifier getSelectedType() {
        Object item = typeComboBox.getSelectedItem();
        if (item instanceof UNode) {
            return (UNode) item;
        } else {
            return null;
        }
    }

    /**
     * The null check skips the button logic before initComponents has created the buttons. With
     * classifiers, new is disabled and property is enabled; without them, only the property button
     * is disabled and the new button keeps its state.
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        if (propertyButton != null) {
            if (!((UNodeInstance) modelElement).getAllClassifiers().isEmpty()) {
                newButton.setEnabled(false);
                propertyButton.setEnabled(true);
            } else {
                propertyButton.setEnabled(false);
            }
        }
    }

    /**
     * Only the first classifier is shown; for example, an instance with classifiers [A, B] selects
     * A. With none, the placeholder is selected and only the new button is active.
     */
    private void updateTypeState() {
        UNodeInstance target = (UNodeInstance) modelElement;
        List classifiers = target.getAllClassifiers();
        if (!classifiers.isEmpty()) {
            typeComboBox.setSelectedItem(classifiers.get(0));
            newButton.setEnabled(false);
            propertyButton.setEnabled(true);
        } else {
            typeComboBox.setSelectedItem("<<Unspecified>>");
            newButton.setEnabled(true);
            propertyButton.setEnabled(false);
        }
    }

    /**
     * 指定された名前のクラスをロードします。
     */
    public static Class loadClass(String name) {
        // The checked ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so
        // callers such as createParameters need no throws clause; the message is kept.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
