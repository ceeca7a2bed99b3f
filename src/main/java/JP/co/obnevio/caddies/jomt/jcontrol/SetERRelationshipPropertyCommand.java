/*
 * Changes the selected ER relationship in the active diagram editor, either its kind (identifying
 * or non-identifying) or the multiplicity of its child end, as named by a type string. execute
 * takes the type from setType or setParameter, reads the selection through getSelectedElement, and
 * fills typeNames through collectTypeNames with the strings that already describe the
 * relationship. canApply skips any type that is already in that list. Otherwise applyType changes
 * the relationship inside a transaction, and ensureWellFormed runs on it before the commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationRef;

/**
 * シンプルERリレーションシップのプロパティを設定するコマンド。
 *
 */
public class SetERRelationshipPropertyCommand extends BaseCommand {

	/**
	 * 実行対象の要素。
	 */
	public UModelElement targetElement;

	/**
	 * relationship type.
	 */
	public String type;

	/**
	 * 現在適用済みのtypeリスト。
	 */
	private List typeNames = new ArrayList(0);

	/**
	 * 設定する名前.
	 */
	private String identifyingType = "Identifying"; //$NON-NLS-1$

	/**
	 * These strings are compared with the type parameter by exact equals and are also what
	 * collectTypeNames records, so an action parameter must spell them exactly.
	 */
	private String nonIdentifyingType = "NonIdentifying"; //$NON-NLS-1$

	private String zeroOrMoreType = "0orMore"; //$NON-NLS-1$

	private String oneOrMoreType = "1orMore"; //$NON-NLS-1$

	private String zeroOrOneType = "0or1"; //$NON-NLS-1$

	private String constantType = "Constant"; //$NON-NLS-1$

	/**
	 * Adds at most one kind string and then exactly one multiplicity string. For example, an
	 * identifying relationship whose child end reads "0..*" yields ["Identifying", "0orMore"]. The
	 * child end is read through targetElement rather than rel, which is the same object when
	 * called from execute.
	 */
	private void collectTypeNames(ERRelationship rel){
		if (rel.isIdentifying()) {
			typeNames.add(identifyingType);
		} else if (rel.isNonIdentifying()) {
			typeNames.add(nonIdentifyingType);
		}

		// The wrapper is built with a null document only to read the child end's multiplicity
		// range string.
		SimpleERRelationshipEnd end =
			new SimpleERRelationshipEnd(null, ((ERRelationship)targetElement).getChildRelationshipEnd());
		String mult = end.getMultiplicityRangeString();
		if (mult.equals("0..*")) { //$NON-NLS-1$
			typeNames.add(zeroOrMoreType);
		} else
		if (mult.equals("1..*")) { //$NON-NLS-1$
			typeNames.add(oneOrMoreType);
		} else
		if (mult.equals("0..1")) { //$NON-NLS-1$
			typeNames.add(zeroOrOneType);
		} else {
			// Any other range, for example "1", records "property_Constant", which does not equal
			// constantType "Constant", so a "Constant" request is never matched as already
			// applied.
			typeNames.add("property_Constant"); //$NON-NLS-1$
		}
	}


	/**
	 * {@inheritDoc}<BR>
	 * シンプルERリレーションシップを機能を介して変更の適用、反映を行います。
	 */
	public void execute() {
		try {
			setType(type);
			// The selection is read at execute time and replaces any targetElement assigned
			// beforehand; a null result is rejected by isRelationship.
			targetElement = getSelectedElement();
			if (!isRelationship(targetElement)) {
				return;
			}
			// typeNames is cleared first, so only the relationship's current kind and multiplicity
			// count as already applied.
			typeNames.clear();
			collectTypeNames((ERRelationship)targetElement);

			ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

			try {
				ERRelationship rel = (ERRelationship)targetElement;
				// Example: with typeNames ["NonIdentifying", "0..1"], the type "0or1" returns
				// false and no transaction is opened, while "Identifying" proceeds.
				if (canApply(rel)) {
					doc.startTransaction();
					// The wrapper is bound to doc and created only after the transaction is open.
					applyType(createSimpleRelationship(doc, rel));

					// Runs before the commit, so a RuntimeException from it rolls back the whole
					// change.
					targetElement.ensureWellFormed();
					doc.commitTransaction();
				}
			} catch (ERException e) {
				MessageView.showError("er", e.getMessage());
				doc.rollbackTransaction();
			} catch (BadTransactionException e) {
				MessageView.reportException(e);
				doc.rollbackTransaction();
			} catch (RuntimeException e) {
				MessageView.reportException(e);
				doc.rollbackTransaction();
			}
		} catch (Exception e) {
			// Reports failures outside the inner block, such as in getSelectedElement or the
			// document lookup, where no transaction is open yet.
			MessageView.reportException(e);
		}
	}


	/**
	 * タイプを適用します。
	 *
	 * @param relation 適用先のリレーションシップ
	 *
	 */
	private void applyType(SimpleERRelationship relation) {
		// type is dereferenced here, so a null type fails with an exception that is reported and
		// the transaction rolled back.
		if (type.equals(identifyingType)) {
			// The kind branches leave the child end's multiplicity untouched, and the multiplicity
			// branches leave the kind untouched.
			relation.setIdentifying();
		} else
	  if (type.equals(nonIdentifyingType)) {
			// Making a relationship non-identifying also sets its parent to required.
			relation.setNonIdentifying();
		  relation.setParentRequired(true);
		} else
	  if (type.equals(zeroOrOneType)) {
			((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(
				((ERRelationship)targetElement).getChildRelationshipEnd())).setMultiplicity("0..1");
		} else
		if (type.equals(zeroOrMoreType)) {
			((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(
				((ERRelationship)targetElement).getChildRelationshipEnd())).setMultiplicity("0..*");
		} else
		if (type.equals(oneOrMoreType)) {
			((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(
				((ERRelationship)targetElement).getChildRelationshipEnd())).setMultiplicity("1..*");
		} else
		if (type.equals(constantType)) {
			((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(
				((ERRelationship)targetElement).getChildRelationshipEnd())).setMultiplicity("1");
			((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(
				((ERRelationship)targetElement).getChildRelationshipEnd())).setMultiplicity("1");
		}
	}

	/**
	 *
	 * @param doc ERRelationshipが属するドキュメント
	 * @param relationship ERRelationship
	 * @return 特殊化されたERRelationship
	 */
	private SimpleERRelationship createSimpleRelationship(ModelDocument doc, ERRelationship relationship) {
		// Binds the wrapper to doc, the same document whose transaction is open in execute.
		return new SimpleERRelationship(doc, relationship);
	}

	private boolean canApply(ERRelationship rel) {
		// rel is not consulted; the decision rests only on typeNames as filled by
		// collectTypeNames.
		if (typeNames.contains(type)) {
			return false;
		}
		return true;
	}

	/**
	 * 現在選択している要素がリレーションシップかどうかを判定します。
	 *
	 * @param me 選択された要素
	 * @return Relationshipの場合はTrue
	 */
	private boolean isRelationship(UModelElement me) {
		if (me instanceof ERRelationship) {
			return true;
		}
		return false;
	}

	/**
	 * 現在選択している要素を返します。
	 *
	 * @return 選択された要素
	 */
	public UModelElement getSelectedElement() {
		// Only the first selected object is considered; the rest of the selection is ignored.
		Object[] objs = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();
		// Returns null when nothing is selected or when the first object is not a PresentationRef.
		if (objs == null || objs.length == 0 || !(objs[0] instanceof PresentationRef)) {
			return null;
		}
		UElement me = ((PresentationRef)objs[0]).getElement();
		// A selected presentation whose element is not a UModelElement also gives null.
		if (me instanceof UModelElement) {
			return (UModelElement)me;
		}
		return null;
	}

	/**
	 * 選択したタイプ名をセットします。
	 *
	 * @param type 選択したタイプ
	 *
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * アクション文字列の引数をタイプ名としてセットします。
	 *
	 * @param type 選択したタイプ
	 */
	public void setParameter(String type) {
		setType(type);
	}
}
