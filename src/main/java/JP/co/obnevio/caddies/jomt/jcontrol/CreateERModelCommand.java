/*
 * Builds the project's ER model structure, once per project. It creates the ER model under the
 * current root model, then a domain model filled from the domain property template and a data type
 * model filled from the data type template, and finally a default schema. execute returns early
 * when there is no project, no document, or an ER model already exists. All steps share one
 * transaction, which is opened here unless useTransaction is off; in that case the caller's
 * transaction is used. Semantics and transaction failures are shown to the user and rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERDataTypeProperty;
import JP.co.obnevio.caddies.er.ERDomainProperty;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

public class CreateERModelCommand extends BaseCommand {

  public void execute() {
    Project project = AppContext.recentHistory.getCurrentProject();
    if (project == null) {
      return;
    }
    EntityStore ctx = project.doc;
    if (ctx == null) {
      return;
    }
    // This guard stops a second run from adding another ER model, so callers can invoke the
    // command whenever they are unsure whether one exists.
    if (ElementUtil.getCurrentERModel() != null) {
      return;
    }
    try {
      try {
        // With useTransaction off, as CreateERDiagramFromPrjCommand sets it, the caller owns the
        // start and commit.
        if (useTransaction) {
          ctx.startTransaction();
        }
        // The ER model must exist first because both sub-models and the schema are created inside
        // it.
        UModel erModel = createERModel();
        UModel domainModel = createDomainModel(erModel);
        createDomains(domainModel);
        UModel dataTypeModel = createERDataTypeModel(erModel);
        createDataTypes(dataTypeModel);
        // The schema command runs after the domain and data type models exist and targets the new
        // ER model; it runs inside this command's transaction and makes the default schema, which
        // takes a fixed name instead of the schema counter.
        CreateSchemaFromPrjCommand cmd = new CreateSchemaFromPrjCommand();
        cmd.setTransactional(false);
        cmd.setDefaultSchema(true);
        cmd.setModel(erModel);
        executeCommand(cmd);
        if (useTransaction) {
          ctx.commitTransaction();
        }
      } catch (UMLSemanticsException ex) {
        MessageView.showError("uml", ex.getMessage());
        ctx.rollbackTransaction();
      } catch (BadTransactionException ex) {
        MessageView.reportException(ex);
        ctx.rollbackTransaction();
      }
    } catch (Exception ex) {
      MessageView.reportException(ex);
    }
  }

  /**
   * The new model is created under the current root model and tagged with "jude.er.model" set to
   * "true". Its name is then chosen so that both the model and the root pass their well-formedness
   * checks.
   */
  private UModel createERModel() {
    ModelDocument man = AppContext.recentHistory.getCurrentProject().doc;
    UModel root = ElementUtil.getCurrentModel();
    SimpleModel simple = new SimpleModel(man);
    UModel erModel = simple.createModel(root);
    simple.setTaggedValue("jude.er.model", "true");

    String base = ResourceManager.getInstance().getString(
      "uml.ermodel.label");
    // retry with numbered names until the model is well formed
    for (String name = base; true; name = nextERModelName()) {

      try {

        simple.setName(name);
        erModel.ensureWellFormed();
        root.ensureWellFormed();
        // The loop breaks only after both the new model and its root accept the current name.
        break;

      } catch (UMLSemanticsException ex) {
      }
    }
    return erModel;
  }

  /**
   * Only one name is tried here. A semantics error is ignored, and the model is returned with the
   * bare label anyway.
   */
  private UModel createERDataTypeModel(UModel parent) {
    ModelDocument man = AppContext.recentHistory.getCurrentProject().doc;
    SimpleModel simple = new SimpleModel(man);
    UModel dataTypeModel = simple.createModel(parent);
    simple.setTaggedValue("jude.er.datatype.model", "true");

    String base = ResourceManager.getInstance().getString(
      "uml.er_datatype_model.label");
    String name = base;
    try {
      simple.setName(name);
      dataTypeModel.ensureWellFormed();
      parent.ensureWellFormed();
    } catch (UMLSemanticsException ex) {
    }
    return dataTypeModel;
  }

  /**
   * The retry pattern is the same as for the ER model, but it draws numbered names from the
   * project's erDomainNum counter.
   */
  private UModel createDomainModel(UModel parent) {
    ModelDocument man = AppContext.recentHistory.getCurrentProject().doc;
    SimpleModel simple = new SimpleModel(man);
    UModel domainModel = simple.createModel(parent);
    simple.setTaggedValue("jude.er.domain.model", "true");
    String base = ResourceManager.getInstance().getString(
      "uml.domain_model.label");
    for (String name = base; true; name = nextDomainModelName()) {

      try {

        simple.setName(name);
        domainModel.ensureWellFormed();
        parent.ensureWellFormed();
        break;

      } catch (UMLSemanticsException ex) {
      }
    }
    return domainModel;
  }

  private String nextERModelName() {
    StringBuffer sb = new StringBuffer();
    sb.append(ResourceManager.getInstance().getString("uml.ermodel.label"));
    sb.append(AppContext.recentHistory.getCurrentProject().erModelNum++);
    return sb.toString();
  }

  private String nextDomainModelName() {
    StringBuffer sb = new StringBuffer();
    sb.append(ResourceManager.getInstance().getString("uml.domain_model.label"));
    sb.append(AppContext.recentHistory.getCurrentProject().erDomainNum++);
    return sb.toString();
  }

  /**
   * For each item key of the current domain template, a new domain named by the item's label is
   * created. It receives the template's id, type, length and precision, default length, an
   * optional not-null constraint and a description. An empty item array creates no domains.
   */
  private void createDomains(UModel domainModel) {
    ERDomainProperty domainProp = ERDomainProperty.getInstance();
    String templateName = domainProp.getTemplateName();
    String[] items = domainProp.getDataTypeItems(templateName);
    for (int i = 0; i < items.length; i++) {

      String itemKey = items[i];
      String id = domainProp.getId(itemKey);
      String name = domainProp.getLabel(itemKey);
      String type = domainProp.getType(itemKey);
      String lengthAndPrecision = domainProp.getLengthAndPrecision(itemKey);
      String defaultLength = domainProp.getDomainDefaultValue(itemKey);
      boolean useNotNull = domainProp.getNotNull(itemKey);
      String description = domainProp.getExplanation(itemKey);
      UClassifier domain = findDomain(name, itemKey, domainModel);

      SimpleClassifier data = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(domain);
      domain.setId(id);
      data.setERDomainType(type);
      data.setERDomainLengthAndPrecision(lengthAndPrecision);
      data.setERDefaultLength(defaultLength);
      // The not-null constraint is added only when the template flag is true. Otherwise no
      // constraint is added.
      if (useNotNull) {
        data.addNotNullConstraint();
      }
      data.setDefinition(description);

    }
  }

  /**
   * For each item key of the current data type template, a new data type named by the item's label
   * is created, with its length, precision, default length, default value and description. An
   * empty item array creates none.
   */
  private void createDataTypes(UModel dataTypeModel) {
    ERDataTypeProperty dataTypeProp = ERDataTypeProperty.getInstance();
    String templateName = dataTypeProp.getTemplateName();
    String[] items = dataTypeProp.getDataTypeItems(templateName);
    for (int i = 0; i < items.length; i++) {

      String itemKey = items[i];
      String name = dataTypeProp.getLabel(itemKey);
      String length = dataTypeProp.getLength(itemKey);
      String precision = dataTypeProp.getPrecision(itemKey);
      String defaultLength = dataTypeProp.getDefaultLength(itemKey);
      String description = dataTypeProp.getExplanation(itemKey);
      String def = dataTypeProp.getDefault(itemKey);
      UClassifier dataType = findDataType(name, dataTypeModel);
      SimpleClassifier data = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(dataType);
      data.setERDataTypeLength(length);
      data.setERDataTypePrcision(precision);
      data.setERDefaultLength(defaultLength);
      data.setERDefault(def);
      data.setDefinition(description);

    }
  }

  /**
   * This method does not search for an existing data type. Each call creates a new one through the
   * factory, in the current project's document.
   */
  private UClassifier findDataType(String name, UModel dataTypeModel) {
    EntityStore ctx = AppContext.recentHistory.getCurrentProject().doc;
    return ClassifierFactory.createDataTypeClass(ctx, dataTypeModel, name);
  }

  /**
   * Each call creates a new domain named by the label. The item key is passed in but does not
   * affect the result.
   */
  private UClassifier findDomain(String name, String itemKey,
                                 UModel domainModel) {
    EntityStore ctx = AppContext.recentHistory.getCurrentProject().doc;
    return ClassifierFactory.createDomain(ctx, domainModel, name);
  }
}
