package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.AppContext;
import unnamed.ResourceManager;

/**
 * Creates a schema package under an ER model.
 */
public class CreateSchemaFromPrjCommand extends
		CreatePackageFromPrjCommand {

	// whether the new schema is marked as the default schema
	private boolean defaultSchema = false;

	// whether execute() opens and commits its own transaction
	private boolean transactional = true;

	public CreateSchemaFromPrjCommand() {
	}

	/**
	 * @param model
	 *            the ER model that owns the new schema
	 */
	public void setModel(UModel model) {
		owner = model;
	}
	
	public void setDefaultSchema(boolean defaultSchema) {
		this.defaultSchema = defaultSchema;
	}
	
	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

	public void execute() {
		EntityStore em = AppContext.recentHistory.getCurrentProject().doc;
		
		// Up to 100 attempts. A UMLSemanticsException rolls back and loops again; any other
		// exception is reported and ends the command.
		for(int tryCount = 100; tryCount-- > 0;){
			
			try{
				if (owner == null) {
					chooseOwner();
				}
	
				// Stops without creating anything when no ER model could be found as owner.
				if (needsPackageOwner()) {
					return;
				}
	
				UModel model = (UModel) owner;
				try {
					// When transactional is false, no transaction is begun, committed or rolled
					// back here.
					if(transactional){
						em.startTransaction();
					}
	
					createPackage(em, model);
	
					// The updating flag is raised before the commit and cleared only after it
					// succeeds.
					AppContext.modelEditorUtils.setActive(true);
	
					if(transactional){
						em.commitTransaction();
					}
	
					AppContext.modelEditorUtils.setActive(false);
					return;
					
				} 
				catch (UMLSemanticsException e) {
					// rollback and try again
					if(transactional){
						em.rollbackTransaction();
				    }
				}
				catch (BadTransactionException e) {
					AppContext.modelEditorUtils.setActive(false);
					MessageView.reportException(e);
					// rollback
					if(transactional){
						em.rollbackTransaction();
					}
					// A BadTransactionException ends the command with no further attempt.
					return;
				}
				catch (RuntimeException e) {
					AppContext.modelEditorUtils.setActive(false);
					MessageView.reportException(e);
					// rollback; any other exception ends the command with no further attempt
					if(transactional){
						em.rollbackTransaction();
					}
					return;
				}
			}
			catch (Exception e) {
				MessageView.reportException(e);
				return;
			}
			
		}
	}

	/**
	 * Returns true when the owner is not an ER model and no schema can be created.
	 */
	public boolean needsPackageOwner() {

		SimpleModel sModel = (SimpleModel)SimpleUmlUtil.getSimpleUml(owner);
		
		return owner == null || !(owner instanceof UModel)|| !sModel.isERModel();
	}

	
	/**
	 * Takes the owner from the current selection if it is an ER model.
	 */
	public void chooseOwner() {
		UModelElement ume = AppContext.modelEditorUtils.getCurrentModel();

		SimpleModel sModel = (ume instanceof UModel) ? (SimpleModel)SimpleUmlUtil.getSimpleUml(ume) : null;

		if (ume instanceof UModel
				&& sModel.isERModel()) {
			this.owner = (UModel) ume;
		}
	}
	
	/**
	 * Creates the schema package and names it.
	 * 
	 * @param em 
	 * @param umlPkg the package that owns the new schema
	 */
	public void createPackage(EntityStore em, UPackage umlPkg) {

		SimplePackage sPkg = new SimplePackage(em);
		createdPackage = sPkg.createPackage(umlPkg);
	
		// mark the new package as a schema
		SimplePackage newPkg = (SimplePackage)SimpleUmlUtil.getSimpleUml(createdPackage);
		newPkg.setTaggedValue("jude.er.schema", "true");
		String name = "";

		// The default schema gets a fixed name and does not use the counter. Other schemas take
		// the label plus schemaNum, which is incremented after use, so a counter of 3 gives label
		// + "3" and leaves 4.
		if(defaultSchema){
			newPkg.setTaggedValue("jude.er.default_schema", "true");
			name = "Default Schema";
		} else {
			name = ResourceManager.getInstance().getString("uml.schema.label") + AppContext.recentHistory.getCurrentProject().schemaNum++;
		}
		sPkg.setName(name);
		// Both the owner and the new package are checked only after the name is set.
		umlPkg.ensureWellFormed();
		createdPackage.ensureWellFormed();
	}


}
