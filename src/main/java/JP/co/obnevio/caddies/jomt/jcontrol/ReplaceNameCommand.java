/*
 * Finds and replaces text in the selected item, or in all items of a selection handler created
 * from the diagram window, inside one model transaction. prepare collects the targets and reads
 * the search text, the replacement and the case flag from the handler. execute then rewrites
 * presentation text, definition bodies, and model element names together with the m7 parameter,
 * each through replaceAllFrom.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.EditableItem;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ReadOnlyElementsDialog;
import unnamed.ResourceManager;

/**
 * 名前を置換するコマンド。
 */
public class ReplaceNameCommand extends BaseCommand {
	
	/**
	 * Set to true by setParameter("all") in any letter case; nothing sets it back to false.
	 */
	private boolean replaceAll = false;
	private EditableItem selection = null;
	private String findText = null;
	private String replaceText = null;
	private boolean caseSensitive = false;
	private List targets = null;

	public void setParameter(String scope) {
		if ( scope != null && scope.equalsIgnoreCase("all") ) {
			replaceAll = true;
		}
	}

	public void prepare() {
		selection = AppContext.sessionManager.getDiagramWindow().createSelectionHandler();
		if ( replaceAll ) {
			// In replace-all mode, read-only items are dropped from the targets and listed to the
			// user in a dialog.
			List items = selection.getItems();
			List readonlyItems = filterReadOnly(items);
			targets = new ArrayList();
			for (Object item : items) {
				if ( !readonlyItems.contains(item) ) {
					targets.add(item);
				}
			}
			if ( readonlyItems.size() > 0 ) {
				if ( !confirm(readonlyItems) )
				return;
			}
		}
		else {
			Object value = selection.getValue();
			targets = new ArrayList();
			targets.add(value);
		}
		findText = selection.getName();
		replaceText = selection.getLabel();
		caseSensitive = selection.isEditable();
	}

	private boolean confirm(List readonlyItems) {
		JFrame owner = (JFrame)((ElementKey)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
		ReadOnlyElementsDialog dlg = new ReadOnlyElementsDialog(owner, readonlyItems);
		dlg.setLocationRelativeTo(owner);
		dlg.show();
		return dlg.isOk();
	}

	private List filterReadOnly(List items) {
		List readonlyList = new ArrayList();
		for (Object obj : items) {
			// An item counts as read-only when it is a read-only model element or a presentation
			// on a read-only diagram; other objects are never filtered out.
			if ( obj instanceof UModelElement && ((UModelElement)obj).isReadOnly() ) {
				readonlyList.add(obj);
			}
			else if ( obj instanceof IUPresentation && ((IUPresentation)obj).getDiagram().isReadOnly() ) {
				readonlyList.add(obj);
			}
		}
		return readonlyList;
	}

	public void execute() {

		// prepare runs on every execute, so the targets and texts are rebuilt from the current
		// selection each time.
		prepare();
		// In edition J, topic presentations are removed from the targets before any replacement.
		if(ResourceManager.getEdition().equals("J")){
			removeTopicPresentations();
		}

		ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

		// An empty find text matches at every position, and with an empty replacement
		// replaceAllFrom would recurse without advancing, so the command stops here.
		if ( findText == null || findText.equals("") || targets == null || targets.size() == 0) {
			return;
		}

		try {
			doc.startTransaction();

			for (Object object : targets) {
				String error = null;

				if ((error = checkTarget(object)) != null) {
					MessageView.showInfo("uml", error);
					continue;
				}

				// Presentation 名前
				if ( object instanceof ITextPresentation ) {
					ITextPresentation textPresentation = (ITextPresentation)object;
					String replaced = replaceAllFrom(textPresentation.getText(), 0);
					textPresentation.setText(replaced);
				}
				// Diagram 定義
				else if ( object instanceof UUninterpreted ) {
					// For a definition body, the owner is reached through getDefinitionInv, and
					// the replaced body is written through that owner's SimpleUml wrapper.
					UModelElement ume = ((UUninterpreted)object).getDefinitionInv();
					SimpleUmlUtil.setEntityStore(doc);
					SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(ume);
					String replaced = replaceAllFrom(((UUninterpreted)object).getBody(), 0);
					simpleUml.setDefinition(replaced);
				}
				// ModelElement 名前/パラメーター
				else if ( object instanceof UModelElement ) {
					UModelElement element = (UModelElement)object;
					SimpleUmlUtil.setEntityStore(doc);
					SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(element);
					if ( simpleUml != null ) {
						// ER domain models are left unchanged.
						if ( simpleUml instanceof SimpleModel &&
							 ((SimpleModel)simpleUml).isERDomainModel() ) {
						}
						else {
							String replaced = replaceAllFrom(simpleUml.getName(), 0);
							simpleUml.setName(replaced);
							Map params = simpleUml.getParameters();
							// Only the parameter under key m7 is rewritten, and the map is written
							// back only when that key has a value.
							String paramStr = (String)params.get("m7");
							if ( paramStr != null ) {
								replaced = replaceAllFrom(paramStr, 0);
								params.put("m7", replaced);
								simpleUml.setParameters(params);
							}
							// A UMLSemanticsException thrown by these checks rolls back every
							// replacement made in this run.
							element.ensureWellFormed();
							UNamespace namespace = element.getNamespace();
							if ( namespace != null ) {
								namespace.ensureWellFormed();
							}
						}
					}
				}
			}

			doc.commitTransaction();
			if ( !replaceAll ) {
				selection.reset();
			}
		}
        catch (UMLSemanticsException e)
        {
            MessageView.showInfo("uml", e.getMessage());
            doc.rollbackTransaction();
        }
		catch (BadTransactionException ex) {
			MessageView.reportException(ex);
			doc.rollbackTransaction();
		}
		catch (Exception e) {
			MessageView.reportException(e);
			doc.rollbackTransaction();
		}
	}
	
	private void removeTopicPresentations(){
    	
    	if(targets == null || targets.size() < 1){
    		return;
    	}
    	
    	List removedPresentations = new ArrayList();
    	// Matches are collected first and removed afterwards, because removing from targets while
    	// iterating over it would throw ConcurrentModificationException.
    	for (Object object : targets) {
			if(object instanceof IMMTopicPresentation){
				removedPresentations.add(object);
			}
		}
    	
    	targets.removeAll(removedPresentations);
    }
	
	private String checkTarget(Object target) {
		String error = null;
		return error;
	}

	private String replaceAllFrom(String target, int from) {
		// Example: find "ab", replace "x", target "abcab": the match at 0 gives "xcab" and the
		// search resumes at 1; the match at 2 gives "xcx" and resumes at 3, where nothing is left
		// to match.
		int index = indexOfFindText(target, from);
		if ( index == -1 ) {
			return target;
		}
		String before = target.substring(0, index);
		String after = target.substring(index+findText.length(), target.length());
		String replaced = before + replaceText;
		// Resuming after the inserted text keeps the replacement itself out of the search, so
		// replacing "a" with "aa" ends.
		return replaceAllFrom(replaced + after, replaced.length());
	}

	private int indexOfFindText(String target, int fromIndex) {
		String tmp = findText;
		// When the flag is false, both strings are upper-cased, and the index found is then
		// applied to the original target.
		if ( !caseSensitive ) {
			target = target.toUpperCase();
			tmp = tmp.toUpperCase();
		}
		return target.indexOf(tmp, fromIndex);
	}
}
