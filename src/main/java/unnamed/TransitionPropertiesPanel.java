/*
 * A property panel for a state-machine transition. It shows the source and target state names in
 * read-only labels, and the event, guard and action in editable fields. refreshContent copies
 * names from a SimpleTransition view of the element into these widgets. createModelParameters
 * gathers the three editable texts into a ModelParameters under "t7", "g1" and "e11", and
 * getElements wraps it in a one-item list. The transition class object is loaded by name on first
 * use and cached statically.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 遷移のプロパティパネル
 */
public class TransitionPropertiesPanel extends PropertyPanel
{
    /** ソースの状態ラベル */
    public JLabel sourceLabel = null;

    /** ターゲットの状態ラベル */
    public JLabel targetLabel = null;

    /** イベントフィールド */
    public ModelUpdateTextField eventField = null;

    /** ガードフィールド */
    public ModelUpdateTextField guardField = null;

    /** アクションフィールド */
    public ModelUpdateTextField actionField = null;

    /**
     * A static cache shared by every instance, null until the first createModelParameters call.
     */
    public static Class transitionClass;

    /**
     * コンストラクタ
     */
    public TransitionPropertiesPanel()
    {
        super();
    }

    /**
     * コンストラクタ
     * @param element モデル要素
     */
    public TransitionPropertiesPanel(UModelElement element)
    {
        super(element);
    }

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents()
    {
        JPanel comp = new JPanel(new BorderLayout());
        JPanel ctrl = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        ctrl.setLayout(layout);
        // Source and target are plain labels, so they are displayed but never written back into
        // the parameters.
        sourceLabel = new JLabel("");
        addLabeledField(ctrl, layout, "projectview.item.source.label", sourceLabel);
        targetLabel = new JLabel("");
        addLabeledField(ctrl, layout, "projectview.item.target.label", targetLabel);
        eventField = new ModelUpdateTextField();
        // The three editable fields get an explicit white background.
        eventField.setBackground(Color.white);
        addLabeledField(ctrl, layout, "projectview.item.event.label", eventField);
        guardField = new ModelUpdateTextField();
        guardField.setBackground(Color.white);
        addLabeledField(ctrl, layout, "projectview.item.guard.label", guardField);
        actionField = new ModelUpdateTextField();
        actionField.setBackground(Color.white);
        addLabeledField(ctrl, layout, "projectview.item.action.label", actionField);
        comp.add(BorderLayout.NORTH, ctrl);
        add(comp);
    }

    public List getElements()
    {
        java.util.List list = new ArrayList();
        // The list always holds exactly one entry, because createModelParameters never returns
        // null as written.
        list.add(createModelParameters());
        return list;
    }

    /**
     * @return モデルパラメータ
     */
    public ModelParameters createModelParameters()
    {
        // Safe to call before initComponents: a null field contributes an empty string instead of
        // throwing. The class lookup happens only on the first call.
        ModelParameters param = new ModelParameters(
                modelElement,
                1,
                transitionClass == null ? transitionClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition") : transitionClass);

        //イベント
        param.put("t7", eventField == null ? "" : eventField.getText());
        //ガード
        param.put("g1", guardField == null ? "" : guardField.getText());
        //アクション
        param.put("e11", actionField == null ? "" : actionField.getText());
        return param;
    }

    /**
     * @return タブのタイトル
     */
    public String getTitle()
    {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * コンテントを更新する。
     */
    public void refreshContent()
    {
        ensureInitialized();
        // The widgets are disabled while being filled and re-enabled at the end. If something
        // throws in between, they stay disabled.
        setAllEnabled(false);
        // modelElement must be a UTransition, otherwise this cast throws ClassCastException.
        SimpleTransition simpleTransition = new SimpleTransition(null, (UTransition)modelElement);

        if(simpleTransition.getSource() != null)
        {
            sourceLabel.setText(simpleTransition.getSource().getNameString());
        }
        else
        {
            sourceLabel.setText("");
            // Each missing end shows its own error, so a transition missing both its source and
            // target produces two messages; the label is cleared either way.
            MessageView.showError("app", "correct_model.message");
        }

        if(simpleTransition.getTarget() != null)
        {
            targetLabel.setText(simpleTransition.getTarget().getNameString());
        }
        else
        {
            targetLabel.setText("");
            MessageView.showError("app", "correct_model.message");
        }

        //イベント
        if(eventField != null)
        {
            // Trigger, guard and effect each fall back to empty text when absent. The null checks
            // on the fields mirror createModelParameters.
            if(simpleTransition.getTrigger() != null)
            {
                eventField.setText(simpleTransition.getTrigger().getNameString());
            }
            else
            {
                eventField.setText("");
            }

        }
        //ガード
        if(guardField != null)
        {
            if(simpleTransition.getGuard() != null)
            {
                guardField.setText(simpleTransition.getGuard().getNameString());
            }
            else
            {
                guardField.setText("");
            }
        }

        //アクション
        if(actionField != null)
        {
            if(simpleTransition.getEffect() != null)
            {
                actionField.setText(simpleTransition.getEffect().getNameString());
            }
            else
            {
                actionField.setText("");
            }
        }
        setAllEnabled(true);

    }

    /**
     * クラス名からクラスを読み込む。
     */
    public static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // As in the generalization panel, a missing class is rethrown as the unchecked
            // NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
