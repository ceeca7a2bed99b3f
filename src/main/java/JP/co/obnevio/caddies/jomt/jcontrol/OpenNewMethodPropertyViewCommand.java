/*
 * Adds a new operation from a message property tab. createOperation builds the operation on the
 * given classifier with a name and a void return parameter, and getActiveClassifier reports the
 * message's receiver classifier. openPropertyView refreshes the tab's operation list, selects the
 * new operation and opens its property dialog. Every helper goes through getSelectedMethodItem,
 * which yields null unless the active tab is a MessagePropertyPanel.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import unnamed.MessagePropertyPanel;
import unnamed.ResourceManager;
import unnamed.PropertyPanel;
import unnamed.AppContext;
import unnamed.EntityStore;

/**
 * プロパティ・ビュー上から新しくメソッドモデルを作るためのコマンドクラスです。
 */
public class OpenNewMethodPropertyViewCommand extends CreateMethodFromPropViewCommand {

    /**
     * コンストラクタです。
     */
    public OpenNewMethodPropertyViewCommand() {
        super();
    }

    /**
     * 新しくオペレーションを作成します。
     * @param factory Entity Store。
     * @param parent 目的の名前空間。
     * @return 新しく作られたオペレーション。
     */
    public UFeature createOperation(EntityStore factory,
            UClassifier parent) {

        // The operation is created on the parent first, then named through the same wrapper that
        // created it.
        SimpleOperation simple = new SimpleOperation(factory);
        UOperation op = simple.createOperation(parent);

        simple.setName(getMethodName());

        // Each new operation gets a return parameter of type void, marked with the RETURN
        // direction after it is attached to op.
        JSimpleParameter parJsample = new JSimpleParameter(factory);
        parJsample.createParameter(op, JUPrimitive.VOID);
        parJsample.setDirection(UParameterDirectionKind.RETURN);
        return op;
    }

    /**
     * 新しく作られるメソッドの名前を返します。<br>
     * 名前が指定されていない場合は連番付きの既定名を返します。
     * @return 新しくするメソッド名
     */
    private String getMethodName() {
        MessagePropertyPanel currentDialog = getSelectedMethodItem();
        if (currentDialog != null) {
            String methodName = currentDialog.getNameText();
            // A blank or all-space name falls back to the default; a non-blank name is returned as
            // typed, surrounding spaces included.
            if (methodName.trim().length() != 0) {
                return methodName;
            } else {
                // The project's methodNum counter is read and then incremented, so each default
                // name uses up one number: with a counter of 3 the name is the method label
                // followed by 3, and the next default uses 4.
                return "" + ResourceManager.getInstance().getString("uml.method.label") + AppContext.recentHistory.getCurrentProject().methodNum++;
            }
        } else {
            // With no message tab active, the same numbered default name is used and the counter
            // still advances.
            return "" + ResourceManager.getInstance().getString("uml.method.label") + AppContext.recentHistory.getCurrentProject().methodNum++;
        }
    }

    /**
     * 新しく作られたメソッドモデルのプロパティを開きます。
     */
    public void openPropertyView() {
        // Only an operation can be set in the message tab, so any other feature ends here.
        if (newFeature == null || !(newFeature instanceof UOperation)) {
            return;
        }
        MessagePropertyPanel panel = getSelectedMethodItem();
        if (panel == null) {
            return;
        }
        // Operations are refreshed before selection so the new one is among the choices.
        panel.refreshOperations();
        panel.setOperation((UOperation) newFeature);
        OpenMethodPropertyViewCommand cmd = new OpenMethodPropertyViewCommand();
        cmd.setModelElement(newFeature);
        executeCommand(cmd);
    }

    /**
     * 現在アクティブなクラスを返します。
     * @return アクティブクラス
     */
    public UClassifier getActiveClassifier() {
        MessagePropertyPanel panel = getSelectedMethodItem();
        if (panel == null) {
            return null;
        }
        // Returns whatever receiver the panel reports; without a message tab the result is null.
        return panel.getReceiverClassifier();
    }

    /**
     * 選択されたMessagePropertyPanelを返します。
     * @return メソッドの作成されたMessagePropertyPanel
     */
    public MessagePropertyPanel getSelectedMethodItem() {
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof MessagePropertyPanel) {
            MessagePropertyPanel mpPanel = (MessagePropertyPanel) panel;
            return mpPanel;
        }
        return null;
    }

    /**
     * プロパティダイアログで現在選択されている要素を返します。
     * @return プロパティダイアログで現在選択されている要素
     */
    public PropertyPanel getSelectedItem() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }
}
