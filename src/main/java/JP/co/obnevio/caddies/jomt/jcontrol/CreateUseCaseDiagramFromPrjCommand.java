/*
 * Creates a new use case diagram from the project. isValidTarget accepts classifiers other than ER
 * entities, and packages that are neither schemas nor ER models. buildDiagram places the diagram
 * in the given namespace and tags it "UseCase Diagram". computeDiagramName appends the project's
 * running use-case-diagram counter to a localized label. createModel adds nothing, so this diagram
 * type imposes no model restriction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * 新しくユースケース図を作成するコマンドクラスです。
 * 
 */
public class CreateUseCaseDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

    /**
     * オブジェクトの追加可能判定を行います。
     * <br>
     * 以下のオブジェクトは追加が可能です。
     * <br>
     * 1. UClassifier(EREntityを除く)
     * <br>
     * 2. UPackage(スキーマとERモデルを除く)
     * <br>
     * <br>
     * 以下のオブジェクトは追加が不可能です。
     * <br>
     * 1. その他
     * <br>
     * 
     * @param element
     *            NodeまたはEdgeに変換可能な要素
     * @return 結果
     */
    public boolean isValidTarget(Object element) {
        if (element instanceof UClassifier) {
            if (!(element instanceof EREntity)) {
                return true;
            }
        }
        if (element instanceof UPackage) {
            // The simple wrapper of any UPackage is cast to SimplePackage, and the schema and
            // ER-model checks read that wrapper.
            SimplePackage pack = (SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage) element);
            if (pack.isSchema()) {
                return false;
            }
            // Only a SimpleModel can be rejected as an ER model; every other non-schema package is
            // accepted.
            if (pack instanceof SimpleModel && ((SimpleModel) pack).isERModel()) {
                return false;
            } else {
                return true;
            } 
        }
        // Everything else, including null, is rejected.
        return false;
    }

    public UModelElement createElement() {
        // The new diagram's namespace is the current model.
        return ElementUtil.getCurrentModel();
    }

    public UDiagram buildDiagram(EntityStore doc, UModelElement namespace) {
        SimpleDiagram simpleDiagram = new SimpleDiagram(doc);
        UDiagram diagram = simpleDiagram.createDiagram((UNamespace) namespace);
        simpleDiagram.setDiagramType("UseCase Diagram");
        return diagram;
    }
    
    public void createModel() throws IllegalModelTypeException  {
      //ユースケース図には制限なし
    }

    // 通し番号を他のユースケース図の数から取得する
    public String computeDiagramName() {
        // The counter is post-incremented. For example, with useCaseDiagramNum at 2 the name is
        // the label followed by "2" and the counter becomes 3, so every call uses up one number.
        return ResourceManager.getInstance().getString("uml.usecase_diagram.label")
                + AppContext.recentHistory.getCurrentProject().useCaseDiagramNum++;
    }
}
