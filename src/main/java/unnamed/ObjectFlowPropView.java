/*
 * Detail panel for an object flow state that adds a role selector to the inherited object name,
 * state and base class fields. updateRoleSelection runs on each refresh. It lists the roles of the
 * business owning the active diagram and preselects the first role the element depends on.
 * getElements then stores the chosen role, or the unspecified marker, in the object flow's
 * parameters under "biz4". The role list therefore depends on the active diagram editor and
 * current project at refresh time.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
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

/**
 * 「オブジェクトフロー」の詳細設定パネルです。
 */
public class ObjectFlowPropView extends ObjectStateBasePanel {

    /**
     * ロールコンボボックス
     */
    public ModelComboBox roleComboBox = null;

    /**
     * ロールのプロパティ設定表示用ボタン
     */
    private JButton propertyRoleButton;

    /**
     * 新規ロール作成用ボタン
     */
    private JButton newRoleButton;

    /**
     * オブジェクトフロー詳細設定パネルを構築します。
     */
    public void initComponents() {
        // Controls are disabled while the panel is built; refreshContent enables them after
        // loading the model.
        setAllEnabled(false);

        // メインパネル
        JPanel dockPanel = new JPanel(new BorderLayout());
        JPanel contentPanel = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        contentPanel.setLayout(layout);

        // オブジェクト名
        objectNameField = new ModelUpdateTextField();
        objectNameField.setBackground(Color.white);
        addLabeledField(contentPanel, layout,
                "projectview.item.object_name.label", objectNameField);

        // ステート
        stateField = new ModelUpdateTextField();
        stateField.setBackground(Color.white);
        addLabeledField(contentPanel, layout,
                "projectview.item.state.label", stateField);

        // 基底クラス
        baseClassCombo = new ModelComboBox();
        // The unspecified entry is added before the classifiers so that it is the first choice.
        baseClassCombo.addItem("<<Unspecified>>");
        fillClassifiers(baseClassCombo);
        baseClassCombo.setBackground(Color.white);
        addLabeledField(contentPanel, layout,
                "projectview.item.base_class.label", baseClassCombo);

        // ボタンパネルの構築
        propertyButton =
                new JButton(getLocalizedString(
                "projectview.button.property.label"));
        propertyButton.setToolTipText(getLocalizedString(
                "projectview.button.property_base_class.tooltip"));
        propertyButton.addActionListener(new ToolAction(
                "OpenClassifierPropertyView"));
        newButton =
                new JButton(getLocalizedString("projectview.button.new.label"));
        newButton.setToolTipText(getLocalizedString(
                "projectview.button.new_base_class.tooltip"));
        newButton.addActionListener(new ToolAction("OpenNewClassifierPropertyView"));
        JPanel buttonPanel =
                new JPanel(new GridLayout(1, 0));
        buttonPanel.add(propertyButton);
        buttonPanel.add(newButton);

        // ボタンの配置
        JLabel labelSpace = new JLabel("");
        layout.addComponent(labelSpace, 1, false);
        contentPanel.add(labelSpace);
        layout.addComponent(buttonPanel, 2, true);
        contentPanel.add(buttonPanel);

        // ロールコンボボックス
        roleComboBox = new ModelComboBox();
        roleComboBox.setBackground(Color.WHITE);
        addLabeledField(contentPanel, layout, "Role", roleComboBox);

        // ボタンパネルの構築
        propertyRoleButton =
                new JButton(getLocalizedString("projectview.button.property.label"));
        propertyRoleButton.setToolTipText(
                "projectview.button.property_role.tooltip");
        propertyRoleButton.addActionListener(new ToolAction(
                "com.fenralia.judebiz.control.OpenRolePropertyView"));
        newRoleButton =
                new JButton(getLocalizedString("projectview.button.new.label"));
        newRoleButton.setToolTipText(
                "projectview.button.property_new_role.tooltip");
        newRoleButton
                .addActionListener(new ToolAction(
                "com.fenralia.judebiz.control.OpenNewRolePropertyView"));
        JPanel roleButtonPanel = new JPanel(new GridLayout(1, 0));
        roleButtonPanel.add(propertyRoleButton);
        roleButtonPanel.add(newRoleButton);

        // ボタンの配置
        JLabel labelSpaceRole = new JLabel("");
        layout.addComponent(labelSpaceRole, 1, false);
        contentPanel.add(labelSpaceRole);
        layout.addComponent(roleButtonPanel, 2, true);
        contentPanel.add(roleButtonPanel);

        // パネルの配置
        dockPanel.add(BorderLayout.NORTH, contentPanel);
        this.add(dockPanel);
    }

    /**
     * プロパティ・ビューより編集した情報をモデルエレメントに適用します。
     * 
     * @return 変更されたモデルエレメントのパラメータリスト
     */
    public List getElements() {

        // オブジェクトフローのパラメータを検索
        ModelParameters objectFlowParam = null;

        List paramList = super.getElements();
        Iterator itr = paramList.iterator();
        while (itr.hasNext()) {
            ModelParameters param = (ModelParameters) itr.next();
            // If several parameters hold an object flow state, the last one found is used.
            if (param.getModel() instanceof UObjectFlowState) {
                objectFlowParam = param;
            }
        }
        if (objectFlowParam == null) {
            // Without an object flow parameter, the inherited list is returned unchanged.
            return paramList;
        }

        //「ロール」コンボボックスの選択内容
        Object item = roleComboBox.getSelectedItem();
        List before = new ArrayList();
        if (item instanceof Role) {
            // The role goes in as a one-element list. Anything that is not a Role, including the
            // unspecified string or no selection, is stored as "<<Unspecified>>".
            before.add(0, item);
        } // ロール以外は未指定
        else {
            before.add(0, "<<Unspecified>>");
        }
        objectFlowParam.put("biz4", before);

        return paramList;
    }

    /**
     * プロパティ・ビューの情報を更新する
     */
    public void refreshContent() {

        ensureInitialized();

        setAllEnabled(false);

        // 表示される情報をモデルより更新
        refreshFromModel();

        setAllEnabled(true);
    }

    /**
     * プロパティ・ビューの情報をモデルから更新する
     */
    public void refreshFromModel() {
        // The inherited fields are refreshed first, then the role combo.
        super.refreshFromModel();
        updateRoleSelection();
    }

    /**
     * ロールコンボボックスで選択されてるアイテムを取得します。
     * @return 選択されているロールのアイテム
     */
    public Role getSelectedRole() {

        Object roleItem = roleComboBox.getSelectedItem();

        // The unspecified entry is a String, so it gives null here.
        if (roleItem instanceof Role) {
            return (Role) roleItem;
        } else {
            return null;
        }
    }

    /**
     * 「ロール」コンボボックスの選択肢の表示を更新
     */
    private void updateRoleSelection() {

        // 未選択状態に
        roleComboBox.setSelectedItem("<<Unspecified>>");
        // The buttons start in the no-role state, with new role enabled and role properties
        // disabled. A matching dependency below swaps them.
        newRoleButton.setEnabled(true);
        propertyRoleButton.setEnabled(false);

        // ロールの一覧を表示
        roleComboBox.removeAllItems();

        // The roles come from the Business that owns the diagram in the active editor.
        Business bProcess = (Business)toSimpleDiagram(getCurrentDiagram()).getParent();
                
        // The list is rebuilt with the unspecified entry first, then each role in the order the
        // business returns them.
        roleComboBox.addItem("<<Unspecified>>");

        Iterator itor = bProcess.getRoles().iterator();
        while(itor.hasNext()){
            roleComboBox.addItem(itor.next());
        }

        // 既に選択状態にある場合は選択状態に
        // 依存関係を使い、オブジェクトフローとロールの関係を取得
        Iterator iterator = modelElement.getClientDependencys().iterator();
        // Each client dependency is viewed through its simple wrapper. The first one whose
        // supplier is a Role is selected and the loop stops, so later role dependencies are
        // ignored.
        while (iterator.hasNext()) {
            SimpleDependency usage = (SimpleDependency) SimpleUmlUtil.getSimpleUml((UModelElement) iterator.next());
            UModelElement supplier = usage.getSupplier();
            if (supplier instanceof Role) {
                roleComboBox.setSelectedItem(supplier);
                newRoleButton.setEnabled(false);
                propertyRoleButton.setEnabled(true);
                break;
            }
        }
    }

    /**
     * 現在のダイアグラム取得．
     */
    private UDiagram getCurrentDiagram() {
        // The diagram comes from the active editor at call time, not from one stored with this
        // panel.
        return AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }

    /**
     * シンプルUMLのアクティビティ図に変換する．
     */
    private SimpleActivityDiagram toSimpleDiagram(UDiagram diagram){
        // A new wrapper is built on every call around the current project's document and the given
        // diagram.
        return new SimpleActivityDiagram(AppContext.recentHistory.getCurrentProject().doc,diagram);
    }
    
}
