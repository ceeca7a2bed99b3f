/*
 * Converts the single selected ER entity into UML through ERToUmlConverter, inside a transaction
 * when the command is transactional. Logical names are used only when the entity has an alias and
 * a message lookup agrees. Semantic and transaction errors are shown and rolled back. Runtime
 * errors are rolled back and passed to the outer handler to be reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ERToUmlConverter;
import unnamed.EntityStore;
import unnamed.LanguageAliasUtil;
import unnamed.MessageView;

public class ConvertEntityToClassFromPrjCommand extends BaseCommand {

	/**
	 * When set, it takes precedence over the editor's current model as the element to convert.
	 */
	private UModelElement targetElement = null;

	public void execute() {

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        UModelElement selected = getSelectedElement();
		if (doc == null || selected == null) {
			return;
		}

		try {
	
	        try {
	        	
	        	try {
					if (useTransaction) {
						doc.startTransaction();
					}
		            ERToUmlConverter converter = new ERToUmlConverter(doc, shouldUseLogicalName(selected));
					// A selection that is not an EREntity fails this cast; the RuntimeException
					// branch then rolls back and rethrows the exception to the outer handler.
					converter.convert((EREntity) selected);
					if (useTransaction) {
						doc.commitTransaction();
					}
				} catch (UMLSemanticsException e) {
					MessageView.showError("uml", e.getMessage());
					if (useTransaction) {
						doc.rollbackTransaction();
					}
				} catch (BadTransactionException e) {
					MessageView.reportException(e);
					if (useTransaction) {
						doc.rollbackTransaction();
					}
				} catch (RuntimeException e) {
					if (useTransaction) {
						doc.rollbackTransaction();
					}
					throw e;
				}
	        	
	        } catch(Throwable t) {
	            throw t;
	        }

		} catch (Throwable t) {
			MessageView.reportException(t);
		}
	}

	/**
	 * Returns true only when getAlias3 gives a non-empty alias and the countErrors lookup returns
	 * exactly 1; an empty alias skips the lookup.
	 */
	private boolean shouldUseLogicalName(UModelElement entity) {
		String alias = LanguageAliasUtil.getAlias3(entity);
		if (!alias.equals("") && MessageView.countErrors("app", "jude_use_logical_name.message") == 1) {
			return true;
		}
		return false;
	}

	public UModelElement getSelectedElement() {
		if (targetElement != null) {
			return targetElement;
		}
		return AppContext.modelEditorUtils.getCurrentModel();
	}
}
