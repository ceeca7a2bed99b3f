/*
 * Creates a new class from a property-view tab and feeds it back into that tab. The parent
 * namespace comes from the element shown in the active tab, which must be one of four panel types.
 * createClassifier then makes the class there. afterExecute refreshes that tab's classifier
 * choices, selects the new class and opens its own property dialog through
 * OpenClassifierPropertyViewCommand. Each step reads the active tab again through getSelectedItem,
 * so the namespace lookup and the later refresh each use whatever tab is current when they run.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObject;

import unnamed.ClassifierRolePanel;
import unnamed.PropertyPanel;
import unnamed.CorePlugin;
import unnamed.ElementUtil;
import unnamed.PortPropertyPanel;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ObjectStateBasePanel;
import unnamed.ClassifierFactory;

/**
 * 「新規クラス」コマンドクラスです。
 */
public class OpenNewClassifierPropertyViewCommand extends CreateClassifierFromPrjCommand {

    /**
     * コンストラクタです。
     */
    public OpenNewClassifierPropertyViewCommand() {
        super();
    }

    /**
     * @return 親パッケージ
     */
    public UNamespace getCurrentNamespace() {
        // Dispatches on the panel type. A panel of any other type falls through to the null at the
        // end, as does a role, object or port panel with no element.
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof ClassifierRolePanel) {
            UClassifierRole role = (UClassifierRole) panel.getModelElement();
            if (role != null) {
                return new SimpleClassifierRole(null, role).getParentPackage();
            }
        } else if (panel instanceof CorePlugin) {
            UObject obj = (UObject) panel.getModelElement();
            if (obj != null) {
                return new SimpleObject(null, obj).getParentPackage();
            }
        } else if (panel instanceof PortPropertyPanel) {
            UPort port = (UPort) panel.getModelElement();
            if (port != null) {
                // A port with no owning classifier puts the new class in the current model instead
                // of a package.
                UClassifier classifier = port.getOwner();
                if (classifier != null) {
                    return SimpleModelElement.getParentPackage(classifier);
                } else {
                    return ElementUtil.getCurrentModel();
                }
            }
        } else if (panel instanceof ObjectStateBasePanel) {
            UObjectFlowState objectState = (UObjectFlowState) panel.getModelElement();
            if (objectState == null) {
                return null;
            }
            // An object flow state's namespace is found through its first presentation's activity
            // diagram and the context of that diagram's activity graph.
            IUPresentation pres = (IUPresentation) objectState.getPresentations().get(0);
            UActivityDiagram activityDiagram = (UActivityDiagram) pres.getDiagram();
            UModelElement context = activityDiagram.getActivityGraph().getContext();
            // A context that is itself a namespace, such as a class, receives the new class
            // directly; any other context yields its parent package.
            if (context instanceof UNamespace) {
                return (UNamespace) context;
            } else {
                return SimpleModelElement.getParentPackage(context);
            }
        }
        return null;
    }

    /**
     * プロパティダイアログで現在選択されている要素を返します。
     * @return プロパティダイアログで現在選択されている要素
     */
    public PropertyPanel getSelectedItem() {
        // Reads the current tab of the shared property view on every call rather than keeping it.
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
        return ClassifierFactory.createClass(factory, parent, null);
    }

    /**
     * コマンドが完了した後に処理されます。
     */
    public void afterExecute() {
        // Nothing was created, so the tab is left untouched and no dialog opens.
        if (createdClassifier == null) {
            return;
        }
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof ClassifierRolePanel) {
            ClassifierRolePanel crPanel = (ClassifierRolePanel) panel;
            // The choices are reloaded first so the new class is among them when it is selected;
            // every branch below keeps the same reload-then-select order.
            crPanel.reloadBaseClasses();
            crPanel.setBaseClass(createdClassifier);
        } else if (panel instanceof CorePlugin) {
            CorePlugin cPlugin = (CorePlugin) panel;
            cPlugin.reloadClassifiers();
            cPlugin.setClassifier(createdClassifier);
        } else if (panel instanceof PortPropertyPanel) {
            PortPropertyPanel ppPanel = (PortPropertyPanel) panel;
            ppPanel.resetTypeBox();
            ppPanel.setType(createdClassifier);
        } else if (panel instanceof ObjectStateBasePanel) {
            ObjectStateBasePanel osbPanel = (ObjectStateBasePanel) panel;
            osbPanel.resetBaseClasses();
            osbPanel.setSelectedClassifier(createdClassifier);
        } else {
            // Any other tab type ends here without opening a property dialog for the new class.
            return;
        }
        // The new element is set explicitly, so the opened command does not look it up from the
        // selection.
        OpenClassifierPropertyViewCommand cmd = new OpenClassifierPropertyViewCommand();
        cmd.setModelElement(createdClassifier);
        executeCommand(cmd);
    }

}
