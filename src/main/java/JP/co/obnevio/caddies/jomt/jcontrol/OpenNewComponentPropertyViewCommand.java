/*
 * Creates a new component from a component-instance editor tab and feeds it back into that editor.
 * getSelectedComponent narrows the active property-view tab to a ComponentInstanceEditor or null.
 * getCurrentNamespace uses that editor to place the component in the parent package of the shown
 * instance, and createClassifier builds the component there. afterExecute then refreshes the
 * editor's type list, selects the new component and opens its property dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance;

import unnamed.PropertyPanel;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ComponentInstanceEditor;
import unnamed.ClassifierFactory;

/**
 * コンポーネント・プロパティパネルのメニューから、新規コンポーネントを作成するための
 * コマンドクラスです。
 */
public class OpenNewComponentPropertyViewCommand extends CreateComponentFromPrjCommand {

    /**
     * コンストラクタです。
     */
    public OpenNewComponentPropertyViewCommand() {
        super();
    }

    /**
     * 選択されている要素が所属する親パッケージを返します。
     * @return 親となるUNamespace
     */
    public UNamespace getCurrentNamespace() {
        // Returns null when the tab is not a component-instance editor or shows no instance.
        PropertyPanel panel = getSelectedComponent();
        if (panel != null && panel instanceof ComponentInstanceEditor) {
            UComponentInstance obj = (UComponentInstance) panel.getModelElement();
            if (obj != null) {
                return new SimpleComponentInstance(null, obj).getParentPackage();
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
    public PropertyPanel getSelectedComponent() {
        // Any other tab type yields null, which both getCurrentNamespace and afterExecute treat as
        // nothing to do.
        PropertyPanel view = getSelectedItem();
        if (view instanceof ComponentInstanceEditor) {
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
        return ClassifierFactory.createComponent(factory, parent);
    }

    /**
     * コマンドが完了した後に処理されます。
     */
    public void afterExecute() {
        if (createdClassifier == null) {
            return;
        }
        // The panel is non-null here only when it is a ComponentInstanceEditor, so the type check
        // below always passes when it is reached.
        PropertyPanel panel = getSelectedComponent();
        if (panel == null) {
            return;
        }
        if (panel instanceof ComponentInstanceEditor) {
            ComponentInstanceEditor ciEditor = (ComponentInstanceEditor) panel;
            // Type items are reset before selecting so the new component is among the choices.
            ciEditor.resetTypeItems();
            // The cast relies on createdClassifier being a UComponent.
            ciEditor.selectType((UComponent) createdClassifier);
        }
        // Opens the component's own property dialog with the new element set directly, so no
        // lookup from the selection is needed.
        OpenComponentPropertyViewCommand cmd = new OpenComponentPropertyViewCommand();
        cmd.setModelElement(createdClassifier);
        executeCommand(cmd);
    }
}
