/*
 * Shows and edits the properties of a UML message in a property tab. initComponents builds the
 * form once, refreshContent copies the message's action, operation, guard, return values, sender,
 * receiver and asynchrony into the widgets, and getModelParameters reads them back into a
 * ModelParameters for the model update. The operation combo box holds a placeholder entry followed
 * by the receiver classifier's operations, and updateNameField keeps the name field and the New
 * and Property buttons in step with the selected entry. updateEnabledState reapplies those button
 * rules together with the read-only and lost-message restrictions.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * メッセージプロパティパネルです。
 * 
 */
public class MessagePropertyPanel extends PropertyPanel {

    /**
     * 名前フィールドです。
     */
    private ModelUpdateTextField nameField = null;

    /**
     * 引数フィールドです。
     */
    private ModelUpdateTextField argumentField = null;

    /**
     * ガードフィールドです。
     */
    private ModelUpdateTextField guardField = null;

    /**
     * ソースラベルです。
     */
    private JLabel sourceLabel = null;

    /**
     * ターゲットラベルです。
     */
    private JLabel targetLabel = null;

    /**
     * 戻り値変数フィールドです。
     */
    private ModelUpdateTextField returnVariableField = null;

    /**
     * 戻り値フィールドです。
     */
    private ModelUpdateTextField returnValueField = null;

    /**
     * オペレーションコンボボックスです。
     */
    private ModelComboBox operationComboBox = null;

    /**
     * 非同期チェックボックスです。
     */
    private ModelUpdateCheckBox asynchronousCheckBox = null;

    /**
     * 新規ボタンです。
     */
    private JButton newButton = null;

    /**
     * プロパティボタンです。
     */
    private JButton propertyButton = null;

    /**
     * コラムレイアウトです。
     */
    public ColumnLayout layout = null;

    /**
     * クラスオブジェクトです。
     */
    public static Class class$jp$co$esm$caddies$uml$BehavioralElements$Collaborations$UMessage;

    /**
     * コンストラクタです。
     */
    public MessagePropertyPanel() {
        super();
        // The single ColumnLayout is created here and shared by initComponents, which registers
        // each component with it before adding that component to the inner panel.
        layout = new ColumnLayout();
    }

    /**
     * コンポーネントを初期化します。<br>
     */
    public void initComponents() {
        // Building runs between setAllEnabled(false) and setAllEnabled(true), the same bracket
        // refreshContent uses while it fills the fields.
        setAllEnabled(false);

        JPanel panel = new JPanel(new BorderLayout());
        JPanel inset1 = new JPanel();
        inset1.setLayout(layout);

        // Name
        nameField = new ModelUpdateTextField(10);
        nameField.setBackground(Color.white);
        addLabeledField(inset1, layout, "projectview.item.name.label", nameField);

        // Argument
        argumentField = new ModelUpdateTextField();
        argumentField.setBackground(Color.white);
        addLabeledField(inset1, layout,
                "projectview.item.argument.label", argumentField);

        // Guard
        guardField = new ModelUpdateTextField();
        guardField.setBackground(Color.white);
        addLabeledField(inset1, layout, "projectview.item.guard.label", guardField);

        // Return Value Variable
        returnVariableField = new ModelUpdateTextField();
        returnVariableField.setBackground(Color.white);
        addLabeledField(inset1, layout,
                "projectview.item.return_value_variable.label",
                returnVariableField);

        // Return Value
        returnValueField = new ModelUpdateTextField();
        returnValueField.setBackground(Color.white);
        addLabeledField(inset1, layout, "projectview.item.return_value.label",
                returnValueField);

        // Operation
        operationComboBox = new ModelComboBox();
        // The placeholder string is the first item and is also what setOperation selects for a
        // null operation; any selection that is not a UOperation counts as no operation.
        operationComboBox.addItem("<<Unspecified>>");
        operationComboBox.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

            // Re-syncing when the popup closes makes picking an operation lock the name field to
            // that operation's name, and picking the placeholder restore the action's own name.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                updateNameField();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {}

        });
        operationComboBox.setBackground(Color.white);
        addLabeledField(inset1, layout, "projectview.item.operation.label",
                operationComboBox);

        propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        propertyButton.setToolTipText(getLocalizedString("projectview.button.property_operation.tooltip"));
        propertyButton.addActionListener(new ToolAction("OpenMethodPropertyView"));
        limitMinimumSize(propertyButton);

        newButton = new JButton(getLocalizedString("projectview.button.new.label"));
        newButton.setToolTipText(getLocalizedString("projectview.button.new_method.tooltip"));
        newButton.addActionListener(new ToolAction("OpenNewMethodPropertyView"));
        limitMinimumSize(newButton);
        // GridLayout(1, 0) puts both buttons in one row, with one equal-width column per button.
        JPanel inset2 = new JPanel(new GridLayout(1, 0));
        inset2.add(propertyButton);
        inset2.add(newButton);

        // blank label
        JLabel blank = new JLabel("");
        // The blank label stands where a caption would, so the button row is laid out in the same
        // way as the labeled fields around it.
        layout.addComponent(blank, 1, false);
        inset1.add(blank);

        layout.addComponent(inset2, 2, true);
        inset1.add(inset2);

        // Source
        sourceLabel = new JLabel("");
        addLabeledField(inset1, layout, "projectview.item.message_source.label",
                sourceLabel);

        // Target
        targetLabel = new JLabel("");
        addLabeledField(inset1, layout, "projectview.item.message_target.label",
                targetLabel);

        // Rows added by an override of addExtraItems land after source and target and before the
        // asynchronous check box; here the hook adds nothing.
        addExtraItems(inset1);

        // Asynchronous
        asynchronousCheckBox = new ModelUpdateCheckBox(getLocalizedString(
                "projectview.item.asynchronous.label"));
        layout.addComponent(asynchronousCheckBox, 3, true);
        inset1.add(asynchronousCheckBox);

        panel.add("North", inset1);
        add(panel);

        setAllEnabled(true);
    }

    public void addExtraItems(JPanel panel) {}

    /**
     * @see PropertyPanel#refreshContent()
     */
    public void refreshContent() {
        ensureInitialized();

        SimpleMessage message = null;
        UAction action = null;

        setAllEnabled(false);

        // SimpleMessage wraps the message so its sender and receiver can be read below, as
        // getReceiverClassifier also does.
        message = new SimpleMessage(null, (UMessage) modelElement);
        action = ((UMessage) modelElement).getAction();

        // With no action the widgets are re-enabled but keep whatever the previously shown element
        // left in them.
        if (action == null) {
            setAllEnabled(true);
            return;
        }

        // The items are rebuilt from the current receiver before setOperation selects the action's
        // operation, so the selection is made among this message's operations rather than those
        // left from the last one.
        refreshOperations();
        setOperation(action.getOperation());

        // Argument
        if (action.getActualArguments().size() > 0) {
            // Only the first actual argument is shown, and an action with no arguments clears the
            // field.
            String strCode = ((UArgument) action.getActualArguments().get(0)).getValue().getBody()
                    .getBody();
            argumentField.setText(strCode);
        } else {
            argumentField.setText("");
        }

        // Guard
        UGuard guard = ((UMessage) modelElement).getGuard();
        if (guard != null) {
            guardField.setText(guard.getNameString());
        } else {
            guardField.setText("");
        }

        // Return Value Variable
        String retVar = ((UMessage) modelElement).getReturnValueVariable();
        // A null return value variable or return value shows as empty text.
        if (retVar != null) {
            returnVariableField.setText(retVar);
        } else {
            returnVariableField.setText("");
        }

        // Return Value
        String retValue = ((UMessage) modelElement).getReturnValue();
        if (retValue != null) {
            returnValueField.setText(retValue);
        } else {
            returnValueField.setText("");
        }

        // Source
        if (message.getSender() != null) {
            // A missing sender or receiver is shown as a dash.
            sourceLabel.setText(message.getSender().getNameString());
        } else {
            sourceLabel.setText("-");
        }

        // Target
        if (message.getReceiver() != null) {
            targetLabel.setText(message.getReceiver().getNameString());
        } else {
            targetLabel.setText("-");
        }

        // Asynchronous
        UAction messageAction = ((UMessage) modelElement).getAction();
        // An action type of 2 disables the check box while it still shows the action's
        // asynchronous flag; any other type leaves it editable.
        if (messageAction.getActionType() == 2) {
            asynchronousCheckBox.setEnabled(false);
        } else {
            asynchronousCheckBox.setEnabled(true);
        }

        asynchronousCheckBox.setSelected(messageAction.isAsynchronous());

        setAllEnabled(true);
    }

    /**
     * @see PropertyPanel#getElements()
     */
    public List getElements() {
        List ret = new ArrayList();

        ret.add(getModelParameters());

        return ret;
    }

    /**
     * @see PropertyPanel#getModelParameters()
     */
    public ModelParameters getModelParameters() {
        // The UMessage class is looked up by name on the first call and cached in the static
        // field, so later calls reuse it; a missing class surfaces as NoClassDefFoundError from
        // loadClass.
        ModelParameters param = new ModelParameters(
                modelElement, 1,
                class$jp$co$esm$caddies$uml$BehavioralElements$Collaborations$UMessage != null
                        ? class$jp$co$esm$caddies$uml$BehavioralElements$Collaborations$UMessage
                        : (class$jp$co$esm$caddies$uml$BehavioralElements$Collaborations$UMessage =
                                loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage")));

        String strName = nameField.getText();
        // Only the name is checked for null; the other text fields are stored as returned, even
        // when empty.
        if (null != strName) {
            param.put("n0", strName);
        }

        param.put("a9", argumentField.getText());

        param.put("m7", guardField.getText());

        param.put("m9", returnVariableField.getText());

        param.put("m15", returnValueField.getText());

        if (operationComboBox != null) {
            if (operationComboBox.getSelectedItem() != null) {
                // The stored value may be a UOperation or the placeholder string.
                param.put("o7", operationComboBox.getSelectedItem());
            }
        }

        // Asynchrony is always sent, as one of the two spellings below, whether or not the check
        // box is enabled.
        if (asynchronousCheckBox.isSelected()) {
            param.put("a10", "ASYNCRONOUS");
        } else {
            param.put("a10", "SYNCRONOUS");
        }

        return param;
    }

    /**
     * @see PropertyPanel#getTitle()
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public UOperation getSelectedOperation() {
        Object opera = operationComboBox.getSelectedItem();
        UOperation ret = null;
        // The placeholder string fails the instanceof test, so it maps to null, just as an empty
        // selection does.
        if (opera instanceof UOperation) {
            ret = (UOperation) opera;
        }
        return ret;
    }

    public void refreshOperations() {
        UMessage um = (UMessage) modelElement;
        UOperation operation = um.getAction().getOperation();

        // Lost messages get a disabled combo box; updateEnabledState applies the same rule after
        // the base class has run.
        operationComboBox.setEnabled(!um.isLostMessage());

        // Clearing and re-adding the placeholder keeps it at index 0 on every rebuild.
        operationComboBox.removeAllItems();
        operationComboBox.addItem("<<Unspecified>>");

        UClassifier classifier = getReceiverClassifier();
        if (classifier != null) {
            fillOperations(operationComboBox, classifier);
            // The action's operation is reselected only when the receiver has a classifier;
            // otherwise only the placeholder remains.
            if (operation != null) {
                operationComboBox.setSelectedItem(operation);
            }
            operationComboBox.doLayout();
        }

        updateNameField();
    }

    public UClassifier getReceiverClassifier() {
        UClassifier classifier = null;
        SimpleMessage msg = new SimpleMessage(null, (UMessage) modelElement);
        // Only a receiver that is a classifier role yields a classifier, namely its base; any
        // other receiver, or none, gives null, and null turns the New button off in
        // updateNameField and updateEnabledState.
        if (msg.getReceiver() != null
                && msg.getReceiver() instanceof UClassifierRole) {
            classifier = ((UClassifierRole) msg.getReceiver()).getBase();
        }
        return classifier;
    }

    public void setOperation(UOperation ope) {
        if (ope != null) {
            operationComboBox.setSelectedItem(ope);
        } else {
            // A null operation selects the placeholder, which updateNameField treats as no
            // operation.
            operationComboBox.setSelectedItem("<<Unspecified>>");
        }
        updateNameField();
    }

    public void updateNameField() {
        // With an operation selected, the name mirrors the operation and is read-only and greyed,
        // with Property on and New off; with the placeholder, the name comes from the action and
        // is editable, with New on and Property off. Example: choosing an operation named run
        // shows run greyed out.
        if (operationComboBox.getSelectedItem() instanceof UOperation) {
            nameField.setText(((UOperation) operationComboBox.getSelectedItem())
                    .getNameString());
            nameField.setEditable(false);
            nameField.setBackground(Color.LIGHT_GRAY);
            newButton.setEnabled(false);
            propertyButton.setEnabled(true);
        } else {
            UAction action = ((UMessage) modelElement).getAction();
            nameField.setText(action.getNameString());
            nameField.setEditable(true);
            nameField.setBackground(Color.WHITE);
            propertyButton.setEnabled(false);
            newButton.setEnabled(true);
        }
        // This check runs last, so New stays off whenever the receiver has no classifier,
        // overriding the branch above.
        if (getReceiverClassifier() == null) {
            newButton.setEnabled(false);
        }
    }

    public String getNameText() {
        return nameField.getText();
    }

    /**
     * @see PropertyPanel#updateEnabledState()
     */
    public void updateEnabledState() {
        super.updateEnabledState();
        // The buttons exist only after initComponents, so both the buttons and a model element
        // must be present before these rules apply.
        if (propertyButton != null && getModelElement() != null) {
            Object value = operationComboBox.getSelectedItem();
            // For a read-only element, only the Property button can be switched on, and only when
            // an operation is selected; nothing is switched off in this branch.
            if (getModelElement().isReadOnly()) {
                if (value instanceof UOperation) {
                    propertyButton.setEnabled(true);
                }
            } else {
                if (value instanceof UOperation) {
                    newButton.setEnabled(false);
                } else {
                    propertyButton.setEnabled(false);
                    newButton.setEnabled(true);
                }
                if (getReceiverClassifier() == null) {
                    newButton.setEnabled(false);
                }
            }
        }

        // This runs after the base class update, so a lost message always ends with the combo box
        // disabled.
        if (((UMessage) modelElement).isLostMessage()) {
            operationComboBox.setEnabled(false);
        }

    }

    /**
     * The checked ClassNotFoundException is rethrown as an Error, so the lookup can sit inside the
     * expression in getModelParameters without a throws clause.
     */
    public static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
