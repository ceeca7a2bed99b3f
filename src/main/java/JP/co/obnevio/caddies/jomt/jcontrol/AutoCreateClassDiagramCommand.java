/*
 * Builds a new class diagram for a target element. prepare must run first: it sets the target to
 * the current model when none is set, and findTargetDiagrams reads it. findTargetDiagrams creates
 * the diagram, collects the target or its package contents (recursively if so set), adds related
 * elements and creates their presentations. Unless detailed, it hides attributes and operations,
 * then resizes labels, adds generalization presentations and auto-lays out everything.
 * setParameter sets the recursive or detailed flag, and the result is a list holding only the new
 * diagram.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.AtlieTags;
import unnamed.ModelDocument;
import unnamed.ModelEditorUtils;

/**
 * モデルが選択状態の時にクラス図を自動生成するコマンドです。
 */
public class AutoCreateClassDiagramCommand extends AutoCreateDiagramCommand {

    private boolean recursive = false;

    private boolean detailed = false;

    public AutoCreateClassDiagramCommand() {

    }

    /**
     * The whole string is compared, ignoring case, so one call sets at most one flag. For example,
     * "Recursive" sets recursive, while "recursive,detailed" sets neither. Flags are never reset
     * to false.
     */
    public void setParameter(String options) {
        if (options != null && options.equalsIgnoreCase("recursive")) {
            recursive = true;
        }
        if (options != null && options.equalsIgnoreCase("detailed")) {
            detailed = true;
        }
    }

    /**
     * Stays null until prepare or another assignment; findTargetDiagrams uses it as both the
     * diagram owner and the element source.
     */
    private UModelElement targetElement = null;

    /**
     * このコマンドを実行するための準備を行います。
     */
    public void prepare() {
        // A target that is already set is kept; only a null one is replaced by the current model.
        if (targetElement == null) {
            targetElement = getDefaultTarget();
        }
    }

    /**
     * returns a model element to create class diagram.
     */
    public UModelElement getDefaultTarget() {
        return ModelEditorUtils.getInstance().getCurrentModel();
    }

    /**
     * クラス図を作成し、要素を配置します。
     * @return 新しく作られたクラス図のリスト
     * @throws IllegalModelTypeException
     */
    public List findTargetDiagrams() throws IllegalModelTypeException {

        List result = new ArrayList();

        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

        CreateClassDiagramFromPrjCommand command = new CreateClassDiagramFromPrjCommand();
        UDiagram newDiagram = command.createDiagram(doc, targetElement);

        result.add(newDiagram);
        List relatedElems = collectElements(targetElement);
        AddDependedPresentationsCommand.addRelatedElements(relatedElems);
        // Presentations are created on the new diagram only after relatedElems has been passed to
        // addRelatedElements.
        List pres = AddDependedPresentationsCommand.createPresentations(doc, newDiagram, relatedElems);

        if (!detailed) {
            // classPres is the same list as pres, not a copy.
            List classPres = pres;
            Iterator itr = classPres.iterator();
            while (itr.hasNext()) {
                IUPresentation item = (IUPresentation) itr.next();
                // Only ClassifierPresentation items have their attributes and operations hidden;
                // other presentations keep theirs.
                if (item instanceof ClassifierPresentation) {
                    ((ClassifierPresentation)item).setAllAttributeVisibility(false);
                    ((ClassifierPresentation)item).setAllOperationVisibility(false);
                }
            }
        }

        // AUTO RESIZE
        AddDependedPresentationsCommand.resizeLabels(pres);

        List relationPres = AddDependedPresentationsCommand.createGeneralizationPresentations(pres, newDiagram);
        // Generalization presentations are added to pres so that the auto layout below places them
        // with the classes.
        pres.addAll(relationPres);

        PartialLayoutCommand.applyAutoLayout(pres);

        return result;
    }


    /**
     * A non-package target yields a one-element list. For a package, every owned element that
     * isExcluded does not reject is kept. With recursive set, the contents of each sub-package
     * from getSubPackages are added as well.
     */
    private List collectElements(UModelElement targetElement) {
        List result = new ArrayList();
        if (!(targetElement instanceof UPackage)) {
            result.add(targetElement);
            return result;
        }
        UPackage packge = (UPackage) targetElement;
        List children = packge.getAllOwnedElements();
        Iterator itr = children.iterator();
        while (itr.hasNext()) {
            UModelElement elem = (UModelElement) itr.next();
            if (!isExcluded(elem)) {
                result.add(elem);
            }
        }
        if (recursive) {
            Iterator subPackIt = getSubPackages(packge).iterator();
            while (subPackIt.hasNext()) {
                UPackage subpack = (UPackage) subPackIt.next();
                result.addAll(collectElements(subpack));
            }
        }
        return result;
    }


    /**
     * Returns the packages among getAllOwnedElements, except ER models. collectElements recurses
     * into each of them.
     */
    private List getSubPackages(UPackage packge) {
        List result = new ArrayList();
        List elements = packge.getAllOwnedElements();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            UModelElement elem = (UModelElement) i.next();
            if (elem instanceof UPackage
                    && !(elem instanceof UModel && SimpleModel.isERModel((UModel) elem))) {
                result.add(elem);
            }
        }
        return result;
    }


    private boolean isExcluded(UModelElement elem) {

        // In recursive mode packages are dropped as elements, because collectElements adds their
        // contents instead.
        if (recursive) {
            if (elem instanceof UPackage) {
                return true;
            }
        }
        // ER models are always excluded, recursive or not.
        if (elem instanceof UModel) {
            UModel model = (UModel) elem;
            if (SimpleModel.isERModel(model)) {
                return true;
            }
        }
        // Artifacts, ports, use cases, components, nodes, association ends, association classes,
        // and elements tagged as activity classes or sub-processes are never collected.
        return (elem instanceof UArtifact)
                || (elem instanceof UPort)
                || (elem instanceof UUseCase)
                || (elem instanceof UComponent)
                || (elem instanceof UNode)
                || (elem instanceof UAssociationEnd)
                || (elem instanceof UAssociationClass)
                || (AtlieTags.isActivityClass(elem))
                || (AtlieTags.isSubProcess(elem));
    }



}
