/*
 * Template for converting a selection of classifiers and diagrams from one notation to another in
 * a single transaction. Callers set the selected elements and the target namespace before execute.
 * execute filters the selection by type and by the subclass's isConvertible, asks the subclass for
 * a converter, and drives it through elements, relations, diagrams and finishing, in that order,
 * with one shared presentations map. Elements that the converter reports as unconverted are listed
 * in an error message. The transaction is rolled back unless the commit is reached.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.LabelFormatter;
import unnamed.MessageView;
import unnamed.UmlConverterBase;

public abstract class ConvertCommand extends BaseCommand {

    /**
     * Set through setSelectedElements; a null value is treated as an empty selection by both
     * filters.
     */
    private Collection selectedElements;
    private UNamespace namespace;
    private EntityStore document;
    private UmlConverterBase converter;

    public void execute() {

        Project project = AppContext.recentHistory.getCurrentProject();
        if (project == null) {
            return;
        }
        document = project.doc;
        if (document == null) {
            return;
        }

        // Both filters return HashSets, so a duplicated selection collapses to one entry and the
        // converter receives elements in hash order rather than selection order.
        Collection clsfs = filterClassifiers(selectedElements);
        Collection dgms = filterDiagrams(selectedElements);
        // With nothing convertible, no transaction is opened and SimpleUmlUtil is left unchanged.
        if (clsfs.isEmpty() && dgms.isEmpty()) {
            return;
        }

        SimpleUmlUtil.setEntityStore(document);
        // committed becomes true only after commitTransaction returns, so a UMLSemanticsException,
        // a BadTransactionException or any other exception leaves it false and triggers the
        // rollback in finally.
        boolean committed = false;
        try {
            try {
                document.startTransaction();

                converter = createConverter(document, namespace);

                // Each later stage receives the map produced here, so relations, diagrams and
                // finishing run only after element conversion has filled it.
                Map presentations = converter.convertElements(clsfs);

                converter.convertRelations(presentations);

                converter.convertDiagrams(dgms, presentations);

                converter.finishConversion(presentations);

                // Unconverted elements are only reported; the commit still follows, so the
                // conversion of the other elements is kept.
                Collection errors = converter.getUnconvertedElements(presentations);
                if (errors != null && !errors.isEmpty()) {
                    String label = formatElementNames(errors);
                    MessageView.showErrorWithArg("app", "tell_not_convert_element_in_er_uml_convert.message", label);
                }

                document.commitTransaction();
                committed = true;
            } catch (UMLSemanticsException e) {
                MessageView.showError("uml", e.getMessage());
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
            } finally {
                if (!committed) {
                    document.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageView.reportException(e);
        }
    }

    /**
     * Puts a newline before each label, so two elements labelled A and B give a newline, A, a
     * newline, B; an empty collection gives an empty string.
     */
    private String formatElementNames(Collection elements) {
        StringBuffer sb = new StringBuffer();
        Object element;
        for (Iterator i = elements.iterator(); i.hasNext();) {
            element = i.next();
            sb.append("\n");
            sb.append(LabelFormatter.label(element, false));
        }
        return sb.toString();
    }

    public abstract UmlConverterBase createConverter(EntityStore doc, UNamespace space);

    private Collection filterClassifiers(Collection elements) {
        Collection ret = new HashSet();
        if (elements == null) {
            return ret;
        }

        Object element;
        for (Iterator i = elements.iterator(); i.hasNext();) {
            element = i.next();
            if (element instanceof UClassifier && isConvertible(element)) {
                ret.add(element);
            }
        }
        return ret;
    }

    private Collection filterDiagrams(Collection elements) {
        Collection ret = new HashSet();
        if (elements == null) {
            return ret;
        }

        Object element;
        for (Iterator i = elements.iterator(); i.hasNext();) {
            element = i.next();
            if (element instanceof UDiagram && isConvertible(element)) {
                ret.add(element);
            }
        }
        return ret;
    }

    /**
     * Called only after the UClassifier or UDiagram instanceof test, so subclasses narrow the
     * selection to the kinds they accept.
     */
    public abstract boolean isConvertible(Object element);

    public void setSelectedElements(Collection selectedElements) {
        this.selectedElements = selectedElements;
    }

    public void setNamespace(UNamespace namespace) {
        this.namespace = namespace;
    }
}
