/*
 * Lists the attributes of classes under the packages chosen in the base export command, one CSV
 * row for each attribute. collectElements walks each package's owned elements. For every
 * classifier that passes the class filter, it adds the classifier's structural features and then
 * descends into the classifier's own owned elements. The header names attribute, class and
 * definition columns, while the shared row writer fills the second column with the namespace path.
 * Because hasVisibility returns true, the row writer turns the leading visibility mark into a
 * word.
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceManager;

/**
 * 選択した要素の属性をCSV形式で出力するようにする。
 */
public class ExportAttributeListInCSVCommand extends ExportElementListInCSVCommand {
    
    /**
     * {@inheritDoc}
     */
    public StringBuffer buildHeader() {
        StringBuffer buffer = new StringBuffer();
        String attribute = ResourceManager.getProjectViewMessages().
                getString("projectview.item.attribute.label");
        // The header columns must stay in the order in which appendRows writes its three fields.
        buffer.append(attribute + ",");
        String className = ResourceManager.getProjectViewMessages().
                getString("projectview.item.class.label");
        buffer.append(className + ",");
        String definition = ResourceManager.getProjectViewMessages().
                getString("projectview.item.definition.label");
        buffer.append(definition + "\n");
        return buffer;
    }
    
    /**
     * 先頭に可視性が付くので、trueを返します。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.ExportElementListInCSVCommand#hasVisibility()
     */
    public boolean hasVisibility() {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public List collectElements(List packages) {
        List elements = new ArrayList();
        for (Iterator i = packages.iterator(); i.hasNext();) {
            UPackage pkg = (UPackage) i.next();
            // The attributes of all chosen packages go into one list, in package order.
            this.collectAttributes(pkg.getAllOwnedElements(), elements);
        }
        return elements;
    }
    
    /**
     * Appends to the given list and returns that same list, so every recursive call shares one
     * accumulator.
     */
    private List collectAttributes(List packageContents, List attributes) {
        for (Iterator i = packageContents.iterator(); i.hasNext();) {
            Object element = i.next();
            // Packages found among the contents are skipped here and not entered.
            if (element instanceof UNamespace && !(element instanceof UPackage)) {
                // Only plain class-like classifiers pass this test: use cases, artifacts, data
                // types, components, nodes, signals, collaborations, classifier roles and
                // classifiers-in-state are all left out.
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
                    attributes.addAll(((UClassifier) element).getStructuralFeatures());
                    
                    // Nested classifiers are visited after the outer classifier's attributes, so
                    // an inner class's attributes follow those of its outer class.
                    List nestedElements = ((UClassifier) element).getAllOwnedElements();
                    if (nestedElements != null) {
                        this.collectAttributes(nestedElements, attributes);
                    }
                }
            }
        }
        return attributes;
    }
}
