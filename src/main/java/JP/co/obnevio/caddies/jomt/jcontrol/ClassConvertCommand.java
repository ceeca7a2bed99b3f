/*
 * Shared base for commands that work relative to the diagram in the active editor. It captures the
 * current document and that diagram when constructed. It finds the namespace that serves as the
 * target and checks whether a name is still free there. execute does nothing in this class.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;

public abstract class ClassConvertCommand extends BaseCommand {
    /**
     * Initialized at its declaration, which runs before the constructor body reads the active
     * diagram.
     */
    private EntityStore doc = AppContext.recentHistory.
            getCurrentProject().doc;
    private UDiagram diagram;

    public void execute() {
    }

    public ClassConvertCommand() {
        this.diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }

    /**
     * 作成されるクラスの配置先として選択されたNamespaceを返します。
     * @return Namespace 配置先のNamespace
     */
    public UNamespace getOwningPackage() {
        SimpleDiagram diagramInfo = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(this.diagram);
        UNamespace targetPackage = null;
        targetPackage = diagramInfo.getNamespace();
        // Interaction diagrams use their own namespace as it is. Other diagrams climb to the
        // nearest enclosing package, or give null if there is none.
        if (!(this.diagram instanceof UInteractionDiagram)) {
            while (targetPackage != null && !(targetPackage instanceof UPackage)) {
                targetPackage = targetPackage.getNamespace();
            }
        }
        return targetPackage;
    }

    /**
     * 同名のクラスが配置先として選択されたパッケージ内に存在していないかをチェックします。<br>
     * 直下にサブシステムとモデルも見ます。
     * @param name String チェックする名前
     * @return boolean 一意な場合true
     */
    public boolean isNameAvailable(String name) {
        // When the target is null, no namespace equals it, so every name is reported as available.
        UNamespace targetNamespace = getOwningPackage();
        Iterator i = this.doc.entityIterator();
        while (i.hasNext()) {
            Object elementObject = i.next();
            if (!(elementObject instanceof UModelElement)) {
                continue;
            }
            UModelElement element = (UModelElement) elementObject;
            // Only classifiers, subsystems and models can clash. Elements without a namespace are
            // skipped.
            if (!(element instanceof UClassifier || element instanceof USubsystem || element instanceof UModel)) {
                continue;
            }
            if (element.getNamespace() == null) {
                continue;
            }
            // Names are compared exactly, and the first match inside the target namespace returns
            // false.
            if (element.getNamespace().equals(targetNamespace)) {
                String elementName = element.getNameString();
                if (name.equals(elementName)) {
                    return false;
                }
            }
        }
        return true;
    }
}
