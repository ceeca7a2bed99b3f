/*
 * Property panel with one text field that shows the name of a submachine state's submachine.
 * refreshContent fills the field from the current model element when that element is a
 * USubmachineState, and disables the panel while it writes the field. getElements wraps the
 * field's text under key "s9" in one ModelParameters for the element. That parameter is typed with
 * the UState class, which is loaded by name once and cached in a static field.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class LineTool extends PropertyPanel {
    // コンポーネント
    public ModelUpdateTextField submachineNameField = null;
    /**
     * UStateクラスのキャッシュ。
     */
    public static Class uStateClass;

    @Override
    public void initComponents() {
        JPanel body = new JPanel(new BorderLayout());
        JPanel message = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        message.setLayout(layout);

        // Created with a white background and registered under the sub-machine label key.
        // initComponents has to run before refreshContent or getElements touch this field.
        submachineNameField = new ModelUpdateTextField();
        submachineNameField.setBackground(Color.white);
        addLabeledField(
                message,
                layout,
                "projectview.item.sub_machine.label",
                submachineNameField);

        body.add("North", message);
        add(body);
    }


    /**
     * モデル要素をパラメータに設定して返します。
     *
     * @return List パラメータのリスト
     */
    @Override
    public List getElements() {
        List list = new ArrayList();
        // The class is loaded on the first call and stored in uStateClass, so later calls reuse
        // it. If it cannot be found, classForName raises NoClassDefFoundError.
        ModelParameters mp = new ModelParameters(
                modelElement, 1,
                uStateClass == null
                        ? (uStateClass = classForName("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState"))
                        : uStateClass
        );
        mp.put("s9", submachineNameField.getText());
        list.add(mp);
        return list;
    }

    @Override
    public String getTitle() {
        return getLocalizedString("projectview.tab.sub_machine.label");
    }

     /**
      * 名前をUIに反映させます。
      *
      */
    @Override
    public void refreshContent() {
        // Builds the components first if needed, so the field exists before it is written.
        ensureInitialized();

        // For any other element kind the field keeps its previous text.
        if (!(modelElement instanceof USubmachineState)) {
            return;
        }

        setAllEnabled(false);
        USubmachineState element =
                (USubmachineState) modelElement;
        // A submachine state without a submachine shows an empty field, not stale text.
        if (element.getSubmachine() != null) {
            submachineNameField.setText(
                    element.getSubmachine().getNameString());
        } else {
            submachineNameField.setText("");
        }

        setAllEnabled(true);
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error carrying the same message, so callers such
            // as the inline cache in getElements need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
