/*
 * Presentation of the anchor line that links a note (the source end) to the presentation of an
 * annotated element (the target end), built on the binary relation's source and target. Any model
 * is accepted. Validation checks the diagram link and that the comment and the target's model
 * reference each other in both directions. For deletion, getSurviveTogetherElements reports which
 * of the two ends must be handled together with the anchor.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

/**
 * コメントのアンカ（アンカ線）を表すプレゼンテーションクラス。
 */
public class NoteAnchorPresentation
	extends  BinaryRelationPresentation
	implements INoteAnchorPresentation {

   /**
	* シリアル ID
	*/
	public static final long serialVersionUID = 8648616591812293013L;

   /**
	* どのモデル要素も受け付ける。
	* @param newModel		接続されるModelElement
	* @return 常にtrue
	*/
	public boolean isValidModel(UModelElement newModel) {
		// Any model, including null, is accepted.
		return	true;
	}

   /**
	* ノートに接続する。
	* @param notePresentation	接続されるIUPresentation
	*/
	public void setNotePresentation(IUPresentation notePresentation) {
		// The note is stored as the relation's source end, and the annotated element as its target
		// end.
		setSourcePresentation(notePresentation);
	}
	public IUPresentation getNotePresentation() {
		return	getSourcePresentation();
	}

   /**
	* モデル要素に接続する。
	* @param modelPresentation	接続先のプレゼンテーション
	*/
	public void setTargetPresentation(IUPresentation modelPresentation) {
 		super.setTargetPresentation(modelPresentation);
	}
	public IUPresentation getTargetPresentation() {
 		return	 super.getTargetPresentation();
	}

   /**
	* Observable のインタフェースイメージ
	* @param o	Observable
	* @param arg	Object
	*/
	public void update(Observable o, Object arg) {
		// Invalid presentations ignore notifications.
		if (!isValid()) {
			return;
		}

		// 通知の引数は親クラスへ渡さない。
		super.update(o, null);

		notifyObservers(null);
	}

   /**
	* 状態を保存する。
	* @param dest Hashtable
	*/
	public void storeState(Hashtable dest) {
		super.storeState(dest);
	}

   /**
	* 状態を復元する。
	* @param src Hashtable
	*/
	public void restoreState(Hashtable src) {
		// Marks the anchor changed so that the notification following the restore is delivered.
		setChanged();
		super.restoreState(src);
	}

	public Object clone(){
		return super.clone();
	}

	/**
	 * NoteAnchorPresentationの情報の把握のため
	 * @return NoteAnchorPresentation情報
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[NoteAnchor,");
		sb.append(super.toString());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * プレゼンテーションを検証する。
	 * @param modelDoc 検証を行うドキュメントオブジェクト
	 */
	public void validate(ModelDocument modelDoc) {
		validateDiagram(modelDoc);		// diagram
		validateNote();					// anchor先
	}

	/**
	 * １対多（非包含）のモデル部を検証する。
	 * @param modelDoc 検証を行うドキュメントオブジェクト
	 */
	private void validateDiagram(ModelDocument modelDoc) {
		UDiagram diagram = getDiagram();
		if (diagram == null) {
			return;
		}
   		// 関連先の整合性
		if (modelDoc.containsEntity((StateEditable)diagram) == false) {
			entityErrorMsg(this, "diagram");
		}
   		// 関連先のInverseの整合性
		if (diagram.getPresentations().contains(this) == false) {
			inverseErrorMsg(this, "diagram");
		}
	}

	/**
	 * コメントモデルを検証する。
	 */
	private void validateNote() {
		// The source end is cast to INotePresentation, so any other kind of source throws
		// ClassCastException here.
		INotePresentation noteP = (INotePresentation)getNotePresentation();
		IUPresentation targetP  = getTargetPresentation();

  		// 関連先の非ヌル制約
		if (noteP == null) {
			nullErrorMsg(this, "notePresentation");
			return;
		} else if (targetP == null) {
			nullErrorMsg(this, "targetPresentation");
			return;
		}

		// 関連先の整合性
		UModelElement targetModel = targetP.getModel();
		UComment noteModel = (UComment)noteP.getModel();
		// Both directions are checked: the target model must list the comment among its annotating
		// comments, and the comment must list that model among its annotated elements.
		if(targetModel.getAnnotatedElementInv().contains(noteModel) == false) {
			inverseErrorMsg(this, "UModelElement");
		}
		if(noteModel.getAnnotatedElement().contains(targetModel) == false) {
			inverseErrorMsg(this, "UComment");
		}
	}

	/**
	 * 削除時に、アンカの両端のうち一緒に扱うべき要素をリストに加えて返す。
	 * @param isDelete 削除実行か否か
	 * @param surviveList 生存処理と判断されるオブジェクト格納用リスト
	 * @return List 生存処理と判断されるオブジェクト格納用リスト
	 */
	public List getSurviveTogetherElements(boolean isDelete, List surviveList) {
		// 生存処理
		if (isDelete) {
   			// 始点側：UComment
   			surviveList.add(getNotePresentation().getModel());
            // 終点側がノートならそのモデルを、そうでなければプレゼンテーションを加える
            if(getTargetPresentation() instanceof INotePresentation){
            	// A note target contributes its UComment model, like the source end does; any
            	// other target contributes its presentation itself.
            	surviveList.add(getTargetPresentation().getModel());
            } else {
   				surviveList.add(getTargetPresentation());
            }
		}
		// When isDelete is false the list comes back unchanged.
		return	surviveList;
	}
}
