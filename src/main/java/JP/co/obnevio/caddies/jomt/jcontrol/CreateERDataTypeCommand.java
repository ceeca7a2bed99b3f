package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

/**
 * A command to create a datatype and set its properties.
 */
public class CreateERDataTypeCommand extends BaseCommand {

    /**
     * name of the new datatype
     */
    public String dataTypeName = null;

    private UClassifier dataType = null;
    private String dataTypeLength = null;
    private String precision = null;
    private String defaultLength = null;
    private String definition = null;

    /**
     * Create a datatype.
     */
    public void execute() {

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        // Without a document, the command returns without opening a transaction.
        if (doc == null) {
            return;
        }

        try {
            doc.startTransaction();
            // The store is registered before the wrapper lookup in updateDataTypeProperties.
            SimpleUmlUtil.setEntityStore(doc);

            UNamespace namespace = getNamespace();
            dataType = createDataType(doc, namespace);
            // Properties are applied after creation, and the name is set again from dataTypeName.
            updateDataTypeProperties();

            // 整合性チェック
            namespace.ensureWellFormed();
            // Both checks run before the commit. A semantics failure rolls back without showing
            // any message.
            dataType.ensureWellFormed();

            doc.commitTransaction();
        } catch (UMLSemanticsException umlsex) {
            doc.rollbackTransaction();
        } catch (BadTransactionException btex) {
            MessageView.reportException(btex);
            doc.rollbackTransaction();
        } catch (ERException erex) {
            // ER rule violations are shown to the user with their own message.
            MessageView.showError("er", erex.getMessage());
            doc.rollbackTransaction();

        } catch (Exception er) {
            // Other exceptions are reported and the transaction is rolled back.
            MessageView.reportException(er);
            doc.rollbackTransaction();
        }
    }

    /**
     * Create a classifier.
     * 
     * @param doc
     *            EntityStore
     * @param namespace
     *            a target namespace of an <code>Element</Code>
     * @return the created datatype
     */
    private UClassifier createDataType(EntityStore doc, UNamespace namespace) {
        return ClassifierFactory.createDataTypeClass(doc, namespace, dataTypeName);
    }

    /**
     * Returns the namespace that will own the new datatype.
     * 
     * @return Namespace
     */
    private UNamespace getNamespace() {
        // The new data type is owned by whatever the current ER datatype lookup returns.
        return ElementUtil.getCurrentERDatatype();
    }

    /**
     * @param string
     *            string
     */
    public void setDataTypeName(String string) {
        this.dataTypeName = string;
    }

    /**
     * @return new dataType
     */
    public UClassifier getDataType() {
        return dataType;
    }

    /**
     * Update a new datatype properties.
     */
    private void updateDataTypeProperties() {
        // Fields never set are passed to the setters as null.
        SimpleClassifier sClass = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(dataType);
        sClass.setName(dataTypeName);
        sClass.setERDataTypeLength(dataTypeLength);
        sClass.setERDataTypePrcision(precision);
        sClass.setERDefaultLength(defaultLength);
        sClass.setDefinition(definition);
    }

    /**
     * @param string string
     */
    public void setDefaultLength(String string) {
        defaultLength = string;
    }

    /**
     * @param string string
     */
    public void setDefinition(String string) {
        definition = string;
    }

    /**
     * @param string string
     */
    public void setDataTypeLength(String string) {
        dataTypeLength = string;
    }

    /**
     * @param string string
     */
    public void setPrecision(String string) {
        precision = string;
    }

}
