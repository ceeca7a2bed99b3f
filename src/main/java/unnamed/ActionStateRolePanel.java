/*
 * Provides a property tab for an action state where the user picks a role from the business that
 * owns the current activity diagram, and can open that role's properties or create a new one.
 * initComponents builds the form once. refreshContent and reloadRoles refill the role combo, then
 * preselect the role that the action state already depends on. getElements later adds the chosen
 * role, or the "<<Unspecified>>" placeholder, to the action state's parameters under "biz4". Each
 * rebuild is wrapped in setAllEnabled(false) and setAllEnabled(true).
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Role;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ActionStateRolePanel extends StateBaseTabPanel {

    /**
     * Holds the "<<Unspecified>>" placeholder string followed by the Role objects of the current
     * business, so a selected item can be either a String or a Role.
     */
    public ModelComboBox roleCombo = null;
    private JButton propertyButton;
    private JButton newRoleButton;

    /**
     * パネルを作成します。
     */
    public void initComponents() {

        // Listening stays switched off while the fields are created and filled, and is switched
        // back on at the end of this method.
        setAllEnabled(false);

        JPanel panel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel();

        ColumnLayout layout = new ColumnLayout();
        innerPanel.setLayout(layout);
        nameField = new ModelUpdateTextField();
        nameField.setBackground(Color.white);
        addLabeledField(innerPanel, layout, "projectview.item.entry.label", nameField);
        roleCombo = new ModelComboBox();
        roleCombo.setBackground(Color.WHITE);
        addLabeledField(innerPanel, layout, "Role", roleCombo);
        propertyButton = new JButton(getLocalizedString("projectview.button.property.label"));
        propertyButton.setToolTipText("projectview.button.property_role.tooltip");
        // Each button gets an ActionCommand built from a command class name; the property button
        // is only enabled while a role is linked (see updateRoleControls).
        propertyButton.addActionListener(new ActionCommand("com.fenralia.judebiz.control.OpenRolePropertyView"));
        newRoleButton = new JButton(getLocalizedString("projectview.button.new.label"));
        newRoleButton.setToolTipText("projectview.button.property_new_role.tooltip");
        newRoleButton.addActionListener(new ActionCommand("com.fenralia.judebiz.control.OpenNewRolePropertyView"));
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(propertyButton);
        buttonPanel.add(newRoleButton);
        // An empty label is registered with ColumnLayout as a one-column cell before the button
        // row, which takes two columns with the flag set to true.
        JLabel label = new JLabel("");
        layout.addComponent(label, 1, false);
        innerPanel.add(label);
        layout.addComponent(buttonPanel, 2, true);
        innerPanel.add(buttonPanel);
        panel.add("North", innerPanel);
        add(panel);

        setAllEnabled(true);

    }

    /**
     * ロールの指定をパラメータに追加します。
     */
    public List getElements() {
        // Ends up as the last entry in the parent's list whose model is a UActionState; the loop
        // does not stop at the first match.
        ModelParameters params = null;

        List list = super.getElements();

        Iterator it = list.iterator();
        while (it.hasNext()) {
            ModelParameters mp = (ModelParameters) it.next();
            if (mp.getModel() instanceof UActionState) {
                params = mp;
            }
        }

        // When no action-state entry exists, the list is returned unchanged and no role is
        // recorded.
        if (params == null) {
            return list;
        }

        // ロールコンボ
        Object role = roleCombo.getSelectedItem();

        // Roleリスト
        List rlist = new ArrayList();
        // The role is passed as a one-element list: for example, a selected Role r gives [r],
        // while the placeholder gives ["<<Unspecified>>"].
        if (role instanceof Role) {
            rlist.add(0, role);
        } else {
            rlist.add(0, "<<Unspecified>>");
        }
        // Changes the ModelParameters object inside the returned list in place, so the caller sees
        // the role through that list.
        params.put("biz4", rlist);

        return list;
    }

    public String getTabLabel() {
        return getLocalizedString("projectview.tab.base.label");
    }

    public void refreshContent() {
        // Builds the components on first use before they are refreshed.
        ensureInitialized();
        setAllEnabled(false);

        reloadRoles();

        setAllEnabled(true);
    }

    public void reloadRoles() {
        super.refreshContent();
        // The base refresh switches listening back on when it ends; it stays off while the
        // combo is repopulated.
        setAllEnabled(false);

        updateRoleControls();
    }

    /** 現在開いている図を取得します。 */
    private UDiagram getCurrentDiagram() {
        // Reads the diagram of the session's active diagram editor, so the result depends on which
        // editor is focused when the refresh runs.
        return AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }

    /**
     * アクティビティ図ラッパクラスに変換します。
     * @param diagram 変換対象
     * @return 変換後のアクティビティ図
     */
    private SimpleActivityDiagram toActivityDiagram(UDiagram diagram) {
        // Wraps the diagram with the current project's document so that its parent model element
        // can be reached.
        return new SimpleActivityDiagram(AppContext.recentHistory.getCurrentProject().doc, diagram);
    }

    /**
     * ロールコンボボックスを更新します。
     */
    private void updateRoleControls() {
        // Resets both buttons to the "no role linked" state; the loop below changes them if a
        // linked role is found.
        roleCombo.setSelectedItem("<<Unspecified>>");
        newRoleButton.setEnabled(true);
        propertyButton.setEnabled(false);

        // コンボの内容更新
        roleCombo.removeAllItems();

        SimpleActivityDiagram diagram = toActivityDiagram(getCurrentDiagram());
        // The cast requires the diagram's parent to be a Business; any other parent type throws
        // ClassCastException.
        Business business = (Business) diagram.getParent();

        // The placeholder is added first, so it sits at index 0 ahead of every role.
        roleCombo.addItem("<<Unspecified>>");

        Iterator roles = business.getRoles().iterator();
        while (roles.hasNext()) {
            roleCombo.addItem(roles.next());
        }

        // このActionState にリンクされているRoleがあるなら。
        Iterator dit = modelElement.getClientDependencys().iterator();
        while (dit.hasNext()) {
            UModelElement d = (UModelElement) dit.next();
            UModelElement supplier = ((SimpleDependency) SimpleUmlUtil.getSimpleUml(d)).getSupplier();
            if (supplier instanceof Role) {
                roleCombo.setSelectedItem(supplier);
                // With a role linked, creating a new role is disabled and opening the linked
                // role's properties is enabled.
                newRoleButton.setEnabled(false);
                propertyButton.setEnabled(true);
                break;
            }
        }
    }

    public Role getSelectedRole() {
        Object obj = roleCombo.getSelectedItem();

        // Returns null when the placeholder string is selected.
        return (obj instanceof Role) ? (Role) obj : null;
    }
}
