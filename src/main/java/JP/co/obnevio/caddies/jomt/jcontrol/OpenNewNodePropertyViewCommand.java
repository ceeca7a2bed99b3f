/*
 * Creates a new node from a node-instance editor tab and feeds it back into that editor.
 * getSelectedNode narrows the active property-view tab to a NodeInstanceEditor or null.
 * getCurrentNamespace places the node in the parent package of the shown node instance, and
 * createClassifier builds it there. afterExecute then refreshes the editor's type list, selects
 * the node and opens its property dialog through OpenNodePropertyViewCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNodeInstance;

import unnamed.PropertyPanel;
import unnamed.NodeInstanceEditor;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ClassifierFactory;

/**
 * ノード・プロパティパネルのメニューから、新規ノードを作成するためのコマンドクラスです。
 */
public class OpenNewNodePropertyViewCommand extends CreateNodeFromPrjCommand {

    /**
     * コンストラクタです。
     */
    public OpenNewNodePropertyViewCommand() {
        super();
    }

    /**
     * 選択されている要素が所属する親パッケージを返します。
     * @return 親となるUNamespace
     */
    public UNamespace getCurrentNamespace() {
        // Null when the tab is not a node-instance editor or shows no instance; otherwise the
        // instance's parent package.
        PropertyPanel panel = getSelectedNode();
        if (panel != null && panel instanceof NodeInstanceEditor) {
            UNodeInstance obj = (UNodeInstance) panel.getModelElement();
            if (obj != null) {
                return new SimpleNodeInstance(null, obj).getParentPackage();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 現在選択されているエディタを取得します。
     * @return エディタ
     */
    public PropertyPanel getSelectedNode() {
        // Any other tab yields null, which getCurrentNamespace and afterExecute treat as nothing
        // to do.
        PropertyPanel view = getSelectedItem();
        if (view instanceof NodeInstanceEditor) {
            return view;
        } else {
            return null;
        }
    }

    /**
     * プロパティダイアログで現在選択されている要素を返します。
     * @return プロパティダイアログで現在選択されている要素
     */
    public PropertyPanel getSelectedItem() {
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }

    /**
     * 新しい Classifier を作成します。
     * @param factory Entity Store。
     * @param parent 目的の名前空間。
     * @return 新しく作られた Classifier
     */
    public UClassifier createClassifier(EntityStore factory,
            UNamespace parent) {
        return ClassifierFactory.createNode(factory, parent);
    }

    /**
     * コマンドが完了した後に処理されます。
     */
    public void afterExecute() {
        if (createdClassifier == null) {
            return;
        }
        // The panel is non-null only for a NodeInstanceEditor, so the check below always holds
        // when it is reached.
        PropertyPanel panel = getSelectedNode();
        if (panel == null) {
            return;
        }
        if (panel instanceof NodeInstanceEditor) {
            NodeInstanceEditor niEditor = (NodeInstanceEditor) panel;
            // Type items are reset before selecting so the new node is among the choices.
            niEditor.resetTypeItems();
            // The cast relies on createdClassifier being a UNode.
            niEditor.selectType((UNode) createdClassifier);
        }
        // The new node is set directly on the command, so that command's findModelElement lookup
        // is not used.
        OpenNodePropertyViewCommand cmd = new OpenNodePropertyViewCommand();
        cmd.setModelElement(createdClassifier);
        executeCommand(cmd);
    }
}
