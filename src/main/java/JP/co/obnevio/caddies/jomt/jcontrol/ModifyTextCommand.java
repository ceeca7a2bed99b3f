/*
 * Replaces the text of a text presentation, such as a label or a mind-map topic, inside a document
 * transaction. Callers can supply the text and the target through the setters. If either is unset,
 * execute takes the text from the active figure's editor and the target from that figure's owner.
 * Unchanged text, an empty topic name or a read-only mind map ends the command before any
 * transaction starts. For a root topic with the synchronize-root preference on, the new text also
 * renames the diagram's UML element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationRef;

/**
 * [機 能] presentationのテキストを変更する。
 *         ラベルも含める。
 */
public class ModifyTextCommand extends BaseCommand {

	/**
	 * 変更後のテキスト。
	 */
	private String newText;

	/**
	 * テキストを変更するラベルpresentation
	 */
	private ITextPresentation presentation;

	/**
	 * トピックに関するルールをチェックしても問題の無い場合 true に設定される。<br>
	 * 名前を空欄にできないなど、ユーザー入力がルールに違反する場合は false に設定される。
	 */
	private boolean valid = true;

	/**
	 * 新しいテキストを設定する。
	 * @param newText 新しいテキスト
	 */
	public void setNewText(String newText) {
		this.newText = newText;
	}

	/**
	 * テキストを変更するラベルpresentationを設定する。
	 * @param presentation テキストを変更するラベルpresentation
	 */
	public void setPresentation(ITextPresentation presentation) {
		this.presentation = presentation;
	}

	/**
	 * トピックに関しての入力ルールをクリアしているなら true を返す。<br>
	 * 何か別の理由で変更されなかった場合も true を返す。
	 * execute()呼び出し後に有効。
	 * @return 入力がルールに違反して変更できなかった場合は false。
	 */
	public boolean isValid() {
		return this.valid;
	}

	/**
	 * setNewText(),setPresentation()で設定されたテキストでpresentationのテキストを変更する。
	 * 未設定の場合は、編集中状態のActiveFigureのテキストを
	 * そのownerのpresentationに書き戻す。
	 */
	public void execute() {
		ModelDocument doc = AppContext.sessionManager.getCurrentProject().doc;
		try {
			DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
			view.getSelectionModel().validateView();
            
            
			// If either field is missing, both are replaced from the figure being edited. A figure
			// whose owner is not a text presentation ends the command.
			if (this.newText == null ||
				this.presentation == null) {
				ActiveFigure activeFigure = view.getActiveFigure();
				if (activeFigure == null) {
					return;
				}
                
				this.newText = activeFigure.getEditor().getText2();

				PresentationRef owner;
				IUPresentation ownerPresentation;
				owner = (PresentationRef) activeFigure.getOwner();
				ownerPresentation = owner.getPresentation();
				if (ownerPresentation instanceof ITextPresentation == false) {
					return;
				}
				this.presentation = (ITextPresentation) ownerPresentation;
			}

			if (this.newText == null ||
				this.presentation == null) {
				// Reached when the editor returned null text, so nothing is changed.
				return;
			}

			/*
			 * テキストが全く変化していないとき変更処理を行わない。
			 */
			if (this.newText.equals(this.presentation.getText())) {
				return;
			}

			/*
			 * 処理前の名前チェック
			 */
			//トピックが空欄の場合は変更しない
			if (this.presentation instanceof IMMTopicPresentation) {
				// trim makes a whitespace-only name such as "  " count as empty. Setting valid to
				// false lets callers tell this rule violation apart from the other early returns.
				if (this.newText.trim().equals("")) {
					MessageView.showError("uml",
								"model_element_no_name_error.message");
					this.valid = false;
					return;  /* 此処で処理を中断する。 */
				}
			}

			/*
			 * 読込専用MinMapはトピック名の編集はできない。
			 */
			if (this.presentation instanceof IMMTopicPresentation &&
				this.presentation.getDiagram().isReadOnly()) {
				// valid stays true here, so isValid does not report this refusal.
				return;
			}


			try {
				doc.startTransaction();
				this.presentation.setText(this.newText);
				
				//トピックがルートノードで、
				//「MindMapの変更をUMLモデルに同期する」設定が有効になっているならば
				//UMLモデルにも変更後の名前を同期させる。
                
				if(this.presentation instanceof IMMTopicPresentation){
					boolean autoSync = AppContext.viewPreferences.
						getBooleanWithDefault("basic.synchronize_root_with_mindmap");
					// The UML name is changed only when the topic is the root and the preference,
					// read with a default, is on.
					if( ((IMMTopicPresentation)this.presentation).isRoot() &&
						autoSync){
						SimpleUmlUtil.getSimpleUml(
								this.presentation.getDiagram())
								.setName(this.newText);
						// After the rename, the diagram's namespace, if it has one, is made
						// well-formed in the same transaction. The cast to ILabelPresentation is
						// unchecked.
						ensureNamespaceWellFormed((ILabelPresentation) this.presentation);
					}
				}
				doc.commitTransaction();
			} catch (UMLSemanticsException e) {
				// A semantic error rolls back the whole edit, including the presentation text, and
				// marks the command invalid. The BadTransactionException branch below also rolls
				// back but leaves valid true.
				MessageView.showError("uml", e.getMessage());
				doc.rollbackTransaction();
				this.valid = false;
			} catch (BadTransactionException bte) {
				MessageView.reportException(bte);
				doc.rollbackTransaction();
			}
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}

	/**
	 * presentationの図の名前空間を整合させる。<br>
	 * @param presentation
	 */
	private void ensureNamespaceWellFormed(ILabelPresentation presentation) {
		UNamespace namespace = presentation.getDiagram().getNamespace();
		if (namespace != null) {
			namespace.ensureWellFormed();
		}
	}
}
