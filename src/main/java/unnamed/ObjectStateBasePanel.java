/*
 * Builds and fills a property tab for an object flow state: text fields for object and state
 * names, a combo of base classifiers with property and new buttons, and a definition area.
 * refreshContent and refreshFromModel copy values from modelElement, read as a UObjectFlowState,
 * into the fields. getElements turns the edited values back into ModelParameters entries. The
 * combo is rebuilt with an "<<Unspecified>>" string first, followed by the classifiers. Button
 * enabling follows whether the state's type currently has a classifier.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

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
 * 状態ベースタブペインコントローラ。
 */
public class ObjectStateBasePanel extends PropertyPanel {

    /** オブジェクト名 */
    public ModelUpdateTextField objectNameField = null;
    /** 状態名 */
    public ModelUpdateTextField stateField = null;
    /** 基底クラス */
    public ModelComboBox baseClassCombo = null;
    /** プロパティボタン */
    public JButton propertyButton;
    /** 新規ボタン */
    public JButton newButton;
    /** 定義 */
    public EditorTextArea definitionArea = null;

    /**
     * コンストラクタ
     */
    public ObjectStateBasePanel() {
        // 処理なし
    }

    /**
     * UI部品を作成する。
     */
    public void initComponents() {
        JPanel base = new JPanel(new BorderLayout());

        JPanel main = new JPanel();
        ColumnLayout mainLayout = new ColumnLayout();
        main.setLayout(mainLayout);

        // オブジェクト名
        objectNameField = new ModelUpdateTextField();
        objectNameField.setBackground(Color.white);
        addLabeledField(main, mainLayout, "projectview.item.object_name.label",
                objectNameField);

        // 状態名称
        stateField = new ModelUpdateTextField();
        stateField.setBackground(Color.white);
        addLabeledField(main, mainLayout, "projectview.item.state.label",
                stateField); // i15

        // 基底クラス
        baseClassCombo = new ModelComboBox();

        // 未指定を表す項目
        baseClassCombo.addItem("<<Unspecified>>");

        // Classifiers are appended after the placeholder, so "<<Unspecified>>" stays at index 0.
        fillClassifiers(baseClassCombo);
        baseClassCombo.setBackground(Color.white);
        addLabeledField(main, mainLayout, "projectview.item.base_class.label",
                baseClassCombo);



        // プロパティ
        propertyButton
                = new JButton(
                        getLocalizedString("projectview.button.property.label"));
        propertyButton.setToolTipText(
                getLocalizedString("projectview.button.property_base_class.tooltip"));
        propertyButton.addActionListener(
                new ActionCommand("OpenClassifierPropertyView"));

        // 新規
        newButton
                = new JButton(
                        getLocalizedString("projectview.button.new.label"));
        newButton.setToolTipText(
                getLocalizedString("projectview.button.new_base_class.tooltip"));
        newButton.addActionListener(
                new ActionCommand("OpenNewClassifierPropertyView"));

        // One row with zero columns lets GridLayout add a column per button, each of equal width.
        JPanel sub = new JPanel(new GridLayout(1, 0));
        sub.add(propertyButton);
        sub.add(newButton);

        JLabel spacer = new JLabel("");
        mainLayout.addComponent(spacer, 1, false);
        main.add(spacer);
        mainLayout.addComponent(sub, 2, true);
        main.add(sub);

        // 定義
        addLabeledField(main, mainLayout, "projectview.item.definition.label",
                null); // d0

        base.add("North", main);

        definitionArea = createScrollTextArea(base);

        add(base);
    }

    /**
     * modelElement の情報を集める。
     *
     * @return 入力情報
     */
    public List getElements() {
        List ret = new ArrayList();

        Class cls;
        // The class is looked up on the first call only and kept in the static field for all later
        // calls and instances.
        if (stateClass == null) {
            stateClass = loadClass(
                    "JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState");
            cls = stateClass;
        } else {
            cls = stateClass;
        }

        ModelParameters current
                = new ModelParameters(modelElement,
                1, cls);

        // オブジェクト名
        current.put("t9", objectNameField.getText());

        // 状態
        current.put("i15", stateField.getText());

        Object selCL = baseClassCombo.getSelectedItem();

        // modelElement must be a UObjectFlowState whose type is a UClassifierInState or null, or
        // these casts fail.
        UObjectFlowState activityState = (UObjectFlowState)modelElement;
        UClassifierInState orgIStat
                = (UClassifierInState)activityState.getType();

        // The comparison is by reference. If the type is null and the placeholder string is
        // selected, the test still succeeds and a child entry with FALSE is added. Without an
        // existing classifier-in-state, no child entry is made at all.
        if (orgIStat != null && orgIStat.getType() != selCL) {
            // 基底クラスが変わった場合のみ更新する

            Class clazz;
            if (classifierInStateClass == null) {
                classifierInStateClass = loadClass(
                        "JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState");
                clazz = classifierInStateClass;
            } else {
                clazz = classifierInStateClass;
            }

            ModelParameters child
                    = new ModelParameters(orgIStat,
                    1, clazz);
            // 分類子を更新
            if (selCL instanceof UClassifier) {
                child.put("t9", selCL);
                child.put("i23", Boolean.TRUE);
            } else {
                child.put("i23", Boolean.FALSE);
            }
            // The child entry, when present, precedes the entry for the state itself in the
            // returned list.
            ret.add(child);
        }

        // 定義情報
        String definition = definitionArea.getText();
        if (definition != null) {
            current.put("d0", definition);
        }

        ret.add(current);

        return ret;
    }

    /**
     * 現在の基底クラスを選択して得る。
     * 該当がなければ null。
     *
     * @return 分類子
     */
    public UClassifier getSelectedClassifier() {
        UClassifier baseClassifier = null;

        Object selCL = baseClassCombo.getSelectedItem();
        // Returns null while the "<<Unspecified>>" string is selected.
        if (selCL instanceof UClassifier) {
            baseClassifier = (UClassifier)selCL;
        }

        return baseClassifier;
    }

    /**
     * 現在の選択を設定する。
     *
     * @param classifier 分類子
     */
    public void setSelectedClassifier(UClassifier classifier) {
        baseClassCombo.setSelectedItem(classifier);
    }

    /**
     * ERのデータ型・ドメイン・エンティティを除いた分類子を追加する。
     *
     * @param combo コンボボックス
     */
    public void fillClassifiers(JComboBox combo) {
        List collection = getDocument().getSortedCompatibleElements(modelElement);

        for (Iterator iter = collection.iterator(); iter.hasNext(); ) {
            // Every element returned by the document must be a UClassifier, or this cast throws
            // ClassCastException.
            UClassifier classifier = (UClassifier)iter.next();

            // 除外
            if (!SimpleClassifier.isERDataType(classifier)
                    && !SimpleClassifier.isDomain(classifier)
                    && !(classifier instanceof EREntity)) {
                combo.addItem(classifier);
            }
        }
        // A new renderer is installed each time the combo is refilled.
        combo.setRenderer(new ClassifierRenderer(combo));
    }

    /**
     * 再生成。
     *
     */
    public void resetBaseClasses() {
        baseClassCombo.removeAllItems();

        baseClassCombo.addItem("<<Unspecified>>");

        fillClassifiers(baseClassCombo);

        // After refilling, the combo is set back to the model's current base classifier, since
        // removeAllItems loses the previous selection.
        updateButtons();

        baseClassCombo.doLayout();
    }

    private void updateButtons() {
        // 現在の基底クラスの有無からプロパティとNew切り替え
        UClassifierInState classifierInState
                = (UClassifierInState)
                ((UObjectFlowState)modelElement).getType();
        UClassifier selected = null;
        if (classifierInState != null) {
            selected = classifierInState.getType();
        }
        // Exactly one of the two buttons is enabled: property when a base classifier exists, new
        // otherwise.
        if (selected != null) {
            baseClassCombo.setSelectedItem(selected);
            newButton.setEnabled(false);
            propertyButton.setEnabled(true);
        } else {
            baseClassCombo.setSelectedItem("<<Unspecified>>");
            newButton.setEnabled(true);
            propertyButton.setEnabled(false);
        }
    }

    /**
     * タイトルラベルの本体を得る。
     *
     * @return タイトルに対応するラベル本体
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * 更新して得る
     *
     */
    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);

        resetBaseClasses(); // コンボボックス

        UObjectFlowState state = (UObjectFlowState)modelElement;

        if (state.getType() != null) {
            // This shows the name of the state's classifier-in-state, not of the base classifier
            // selected in the combo.
            objectNameField.setText(
                    state.getType().getNameString());
        } else {
            objectNameField.setText("");
        }

        UClassifierInState tp = (UClassifierInState)state.getType();

        if (tp != null && !tp.getInStates().isEmpty()) {
            // Only the first in-state is shown, as its toString text.
            stateField.setText(tp.getInStates().get(0).toString());
        } else {
            stateField.setText("");
        }

        // Line wrapping is configured before the text is set.
        configureLineWrap(definitionArea);
        definitionArea.setText(state.getDefinitionString());

        setAllEnabled(true);
    }

    /**
     * 更新する。
     *
     */
    public void refreshFromModel() {
        // updated from logical model

        resetBaseClasses(); // コンボボックス

        // Unlike refreshContent, this leaves the definition area and the enabled state of the
        // fields unchanged.
        UObjectFlowState state = (UObjectFlowState)modelElement;

        if (state.getType() != null) {
            objectNameField.setText(
                    state.getType().getNameString());
        } else {
            objectNameField.setText("");
        }

        UClassifierInState tp = (UClassifierInState)state.getType();

        if (tp != null && !tp.getInStates().isEmpty()) {
            stateField.setText(tp.getInStates().get(0).toString());
        } else {
            stateField.setText("");
        }

    }

    /**
     * ボタンの切替も制御する。
     *
     * @see PropertyPanel
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        // propertyButton is null until initComponents has run, so the button logic is skipped
        // before that.
        if (propertyButton != null) {
            // 現在の基底クラスの有無からプロパティとNew切り替え

            UClassifierInState classifierInState
                    = (UClassifierInState)
                    ((UObjectFlowState)modelElement).getType();
            UClassifier selected1 = null;
            if (classifierInState != null) {
                selected1 = classifierInState.getType();
            }
            if (selected1 != null) {
                newButton.setEnabled(false);
                propertyButton.setEnabled(true);
            } else {

                // Without a base classifier, newButton keeps whatever state the superclass call
                // gave it; only the property button is disabled.
                propertyButton.setEnabled(false);
            }

        }
    }

    /**
     * メタデータクラスを読み込むのに用いる。
     *
     * @param name クラス名
     * @return クラス
     */
    public static Class loadClass(String name) {
        try {
            return(Class.forName(name));
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so callers such as getElements need no catch
            // and fail at once if the class is absent.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static caches filled by getElements on first use and shared by every panel instance.
     */
    public static Class stateClass = null;
    public static Class classifierInStateClass = null;
}
