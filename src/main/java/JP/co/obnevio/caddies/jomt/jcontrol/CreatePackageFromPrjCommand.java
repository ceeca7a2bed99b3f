/*
 * Creates a package under a chosen owner package, retrying up to 100 times when the model reports
 * a semantic error. The owner defaults to the model currently selected in the editor, and nothing
 * is done unless that owner is a package.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.ResourceManager;

public class CreatePackageFromPrjCommand  extends BaseCommand {

	public UModelElement owner;

	public UPackage createdPackage;

	public void execute() {
		EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
		for (int i = 0; i < 100; i++) {
			try {
				if (this.owner == null) {
					// The owner is chosen only once; later attempts keep it in the field.
					chooseOwner();
				}
				if (this.needsPackageOwner()) {
					return;
				}
				UPackage owner = (UPackage)this.owner;

				try {
					doc.startTransaction();
					createPackage(doc, owner);
					// The editor utility is set active just around the commit and set inactive
					// again after a successful one.
					AppContext.modelEditorUtils.setActive(true);
					doc.commitTransaction();
					AppContext.modelEditorUtils.setActive(false);
					return;
				} catch (UMLSemanticsException e) {
					// A semantic error rolls back, and the loop tries again with the next package
					// number.
					doc.rollbackTransaction();
				} catch (BadTransactionException e) {
					MessageView.reportException(e);
					doc.rollbackTransaction();
					return;
				} catch (RuntimeException e) {
					MessageView.reportException(e);
					doc.rollbackTransaction();
					return;
				}
			} catch (Exception e) {
				MessageView.reportException(e);
			}
		}
	}

	/**
	 * 所有パッケージの下にパッケージを作成する。
	 * @param doc ドキュメント
	 * @param owner 所有パッケージ
	 */
	public void createPackage(EntityStore doc, UPackage owner) {
		// execute calls this inside an open transaction. The counter is raised on each call, and
		// both the owner and the new package get ensureWellFormed afterwards.
		SimplePackage smpPkg = new SimplePackage(doc);
		this.createdPackage = smpPkg.createPackage(owner);
		smpPkg.setName(ResourceManager.getProjectViewMessages().getString("uml.package.label")
				+ AppContext.sessionManager.getCurrentProject().packageNum++);

		owner.ensureWellFormed();
		this.createdPackage.ensureWellFormed();
	}

	public boolean needsPackageOwner() {

		// True when there is no owner or the owner is not a package; execute then returns without
		// opening a transaction.
		return (this.owner == null) ||
				!(this.owner instanceof UPackage);
	}

	public void chooseOwner() {
		this.owner = AppContext.modelEditorUtils.getCurrentModel();
	}

}
