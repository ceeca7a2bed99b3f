/*
 * Flips the name direction setting of each applicable presentation inside one transaction on the
 * current project's store. Presentations may be assigned to the public field before execute;
 * otherwise the first execute takes all presentations of the active editor and keeps them for
 * later calls. With no editor and nothing assigned, execute returns without a transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.NameDirectionSettings;

/**
 * 関連線の名前方向を切り替えるコマンド。
 * 
 *
 */
public class SetBinaryRelationNameDirectionReverseCommand extends BaseCommand {

	public IUPresentation[] presentations=null;

	/**
	 * 関連線の名前方向を反転させる。
	 */
	public void execute() {
		EntityStore doc=AppContext.sessionManager.getCurrentProject().doc;

		try { 
			if(presentations==null){
				DiagramEditorView editor= AppContext.sessionManager.getActiveDiagramEditor();
				if(editor != null){
					presentations=editor.getPresentations();
				}
			}
				
			if (presentations==null || presentations.length == 0) {
				return;
			}

			try {
				doc.startTransaction();
				// Presentations that are not NameDirectionSettings are skipped, so a diagram with
				// none of them still commits an empty transaction.
				for(int i=0;i <presentations.length;i++){
					if(isApplicable(presentations[i])){
						NameDirectionSettings setting=
							(NameDirectionSettings)presentations[i];
						// 0 becomes 1, and any other value, such as 1 or 2, becomes 0.
						if(setting.getNameDirectionReverse()==0){
							setting.setNameDirectionReverse(1);
						}else{
							setting.setNameDirectionReverse(0);
						}
					}
				}
				
				doc.commitTransaction();
			} catch (BadTransactionException ex) {
				MessageView.reportException(ex);
				doc.rollbackTransaction();
			}
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}

	public boolean isApplicable(IUPresentation presentation){
		return presentation instanceof NameDirectionSettings;
	}
}
