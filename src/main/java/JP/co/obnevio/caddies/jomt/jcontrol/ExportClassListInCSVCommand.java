/*
 * Lists the classes under the packages chosen in the base export command, one CSV row each with
 * class label, namespace path and definition. collectElements walks each package's owned elements
 * depth first. It adds every classifier that passes the class filter and then the classifiers
 * nested in it. hasVisibility is not overridden here, so labels are written without any visibility
 * handling.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UDataType;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceManager;

/**
 * 選択した要素のクラスリストをCSV形式で出力するようにします。
 */
public class ExportClassListInCSVCommand extends ExportElementListInCSVCommand {
    
    /**
     * {@inheritDoc}
     */
    public StringBuffer buildHeader() {
        StringBuffer buffer = new StringBuffer();
        String className = ResourceManager.getProjectViewMessages().
                getString("projectview.item.class.label");
        // The three columns follow the order in which appendRows writes them: label, namespace
        // path, definition.
        buffer.append(className + ",");
        String namespaceName = ResourceManager.getProjectViewMessages().
                getString("projectview.item.namespace.label");
        buffer.append(namespaceName + ",");
        String definition = ResourceManager.getProjectViewMessages().
                getString("projectview.item.definition.label");
        buffer.append(definition + "\n");
        return buffer;
    }
    
    /**
     * {@inheritDoc}
     */
    public List collectElements(List packages) {
        List elements = new ArrayList();
        for (Iterator i = packages.iterator(); i.hasNext();) {
            UPackage pkg = (UPackage) i.next();
            this.collectClasses(pkg.getAllOwnedElements(), elements);
        }
        return elements;
    }
    
    /**
     * Fills and returns the caller's list, so each recursive call adds to the same result.
     */
    private List collectClasses(List packageContents, List classes) {
        for (Iterator i = packageContents.iterator(); i.hasNext();) {
            Object element = i.next();
            // A nested package among the contents is neither listed nor entered by this method.
            if ((element instanceof UNamespace) && !(element instanceof UPackage)) {
                // Use cases, artifacts, classifier roles, classifiers-in-state, data types,
                // components, nodes, signals and collaborations are not listed, and their contents
                // are not searched.
                if (element instanceof UClassifier &&
                        !(element instanceof UUseCase) &&
                        !(element instanceof UArtifact) &&
                        !(element instanceof UClassifierInState) &&
                        !(element instanceof UClassifierRole) &&
                        !(element instanceof UDataType) &&
                        !(element instanceof UComponent) &&
                        !(element instanceof UNode) &&
                        !(element instanceof USignal) &&
                        !(element instanceof UCollaboration)) {
                    // Each class is added before its nested classifiers, giving pre-order: an
                    // outer class Order with an inner class Item yields Order, then Item.
                    classes.add(element);
                    
                    List nestedElements = ((UClassifier) element).getAllOwnedElements();
                    // A null owned-element list ends the descent for that classifier.
                    if (nestedElements != null) {
                        this.collectClasses(nestedElements, classes);
                    }
                }
            }
        }
        return classes;
    }
}
