/*
 * Property tab for a state's entry, do and exit actions, each edited in one text field.
 * refreshContent copies each action's name string into its field, or an empty string when the
 * state has no such action. getElements packs the three texts into a single ModelParameters for
 * the state, tagged with the UState class. initComponents builds the fields and must have run
 * before getElements reads them.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 *Stateの詳細設定画面
 */
public class StateActionsPanel
        extends PropertyPanel {

    public ModelUpdateTextField entryField = null;
    public ModelUpdateTextField doField = null;
    public ModelUpdateTextField exitField = null;

    /**
     * Loaded by name on first use in getElements and reused afterwards; being static, it is shared
     * by all instances.
     */
    public static Class uStateClass;

    /**
     * StateActionsPanelのコンストラクタです。
     */
    public StateActionsPanel() {
    }

    /**
     * 部品の初期化を行います。
     */
    public void initComponents() {
        // The rows sit in a column layout placed in the north area of a border layout, so they
        // keep their preferred height at the top.
        JPanel content = new JPanel(new BorderLayout());
        JPanel north = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        north.setLayout(layout);
        entryField = new ModelUpdateTextField();
        entryField.setBackground(Color.white);
        addLabeledField(north, layout,
                        "projectview.item.entry.label", entryField);
        doField = new ModelUpdateTextField();
        doField.setBackground(Color.white);
        addLabeledField(north, layout,
                        "projectview.item.do.label", doField);
        exitField = new ModelUpdateTextField();
        exitField.setBackground(Color.white);
        addLabeledField(north, layout,
                        "projectview.item.exit.label", exitField);
        content.add("North", north);
        add(content);
    }

    /**
     * モデルエレメントの変更を司るポリシークラスのリストを返します。
     * @return ModelParamListに含まれる各モデルエレメントのポリシークラス
     */
    public List getElements() {
        List elems = new ArrayList();
        // The assignment inside the conditional stores the loaded class, so later calls skip the
        // lookup by name.
        ModelParameters parms = new ModelParameters(modelElement,
                1,
                uStateClass == null ?
                uStateClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState") :
                uStateClass);
        // The field texts are stored under the three keys as read, with no null check.
        parms.put("e7", entryField.getText());
        parms.put("d5", doField.getText());
        parms.put("e9", exitField.getText());
        elems.add(parms);
        return elems;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.entry_do_exit.label");
    }

    /**
     * パネルの表示更新を行います。
     */
    public void refreshContent() {
        ensureInitialized();
        // Fields are disabled while they are refilled and are enabled again at the end.
        setAllEnabled(false);
        UState state = (UState) modelElement;
        if (state.getEntry() != null) {
            entryField.setText(state.getEntry().getNameString());
        } else {
            entryField.setText("");
        }
        if (state.getDoActivity() != null) {
            doField.setText(state.getDoActivity().getNameString());
        } else {
            doField.setText("");
        }
        if (state.getExit() != null) {
            exitField.setText(state.getExit().getNameString());
        } else {
            exitField.setText("");
        }
        setAllEnabled(true);
    }

    public static Class loadClass(String className) {
        try {
            // A missing class becomes a NoClassDefFoundError carrying the original message, so
            // callers need not handle the checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
