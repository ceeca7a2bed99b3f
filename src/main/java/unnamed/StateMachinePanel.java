/*
 * Property tab that shows the state machine name of a state chart diagram. initComponents builds a
 * single labelled name field, refreshContent fills it from the diagram's state machine, and
 * getElements wraps the field text in a ModelParameters for the model update. The diagram class
 * passed to ModelParameters is loaded on first use and cached in a static field shared by all
 * instances.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 状態遷移図のステートマシンのプロパティ画面を表わすクラス。
 *
 *
 */
public class StateMachinePanel extends PropertyPanel {
    /**
     * 名前
     */
    public ModelUpdateTextField nameField = null;

    /**
     *  ダイアグラムクラスの設定
     */
    public static Class diagramClass;

    /**
     * コンストラクタ。
     */
    public StateMachinePanel() {
        super();
    }
    
    /**
     * プロパティ項目を初期化する。
     */
    public void initComponents() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel generalPanel = new JPanel();
        final ColumnLayout layout = new ColumnLayout();
        generalPanel.setLayout(layout);
        nameField = new ModelUpdateTextField();
        nameField.setBackground(Color.white);
        addLabeledField(generalPanel, layout, "projectview.item.statemachine.label",
                        nameField);
        panel.add(BorderLayout.NORTH, generalPanel);
        add(panel);
    }

    /**
     * プロパティ情報を作成する。
     *
     * @return プロパティ情報の一覧
     */
    public List getElements() {
        final List list = new ArrayList();
        // The diagram class is resolved by name only while the static field is null, then reused
        // on later calls.
        final ModelParameters params = new ModelParameters(modelElement,
                                                           1,
                                                           (diagramClass == null) ?
                                                           (diagramClass =
                                                            loadClassByName("JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram")) :
                                                           diagramClass);
        // The name field text is the only value put into the parameters.
        params.put("s16", nameField.getText());
        list.add(params);
        return list;
    }

    /**
     * タブのタイトルを返す。
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.statemachine.label");
    }

    /**
     * 表示中の図のステートマシン名を名前欄に反映する。
     */
    public void refreshContent() {
        // ensureInitialized runs before nameField is read or written.
        ensureInitialized();
        // For any element that is not a state chart diagram the field keeps its previous text.
        if (!(modelElement instanceof UStateChartDiagram)) {
            return;
        }
        setAllEnabled(false);
        final UStateChartDiagram diagram = (UStateChartDiagram)modelElement;
        // A diagram without a state machine shows an empty name.
        if (diagram.getStateMachine() != null) {
            nameField.setText(diagram.getStateMachine().getNameString());
        } else {
            nameField.setText("");
        }
        setAllEnabled(true);
    }
    
    /**
     * 指定した文字列のクラスをロードする。
     *
     * @param className クラスの名前
     * @return ロードしたクラス
     */
    public static Class loadClassByName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so callers
            // such as getElements need no checked exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
