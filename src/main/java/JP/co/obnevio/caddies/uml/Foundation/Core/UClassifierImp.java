/*
 * Implements a UML classifier as a group of mutable lists of related model elements (features,
 * generalizations in both directions, association ends, ports, connectors and inverse references)
 * plus root, leaf, abstract and active flags. The lists and flags are exposed through add, remove,
 * clear, get and set methods that work on the live lists, and most of these mutators call
 * setChanged afterwards. storeState and restoreState write and read the same fields under matching
 * keys in a Hashtable, and the superclass is handled around them. ensureWellFormed runs the root,
 * leaf and loop checks before deferring to the superclass; the loop check walks specializations
 * and usage dependencies depth first. clone, mergeClone, getMergeSubset, getXMISubset and
 * getSurviveTogetherElements each decide which related lists a copy or export carries along.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

/**
 * クラシファイア
 */
public class UClassifierImp extends UNamespaceImp implements UClassifier {
	
	/** シリアルバージョン */
	public static final long serialVersionUID = 5859948139903192440L;
	
	/** このクラシファイアの実現のリストです。 */
	public List realization = new ArrayList(0);
	
	/** このクラシファイアの仕様のリストです。 */
	public List specification = new ArrayList(0);
	
	/** クラシファイアの構造的フィーチャのリストです。 */
	public List structuralFeature = new ArrayList(0);
	
	/** このクラシファイアを型とする要素のリストです。 */
	public List typeInv = new ArrayList(0);
	
	/** このクラシファイアを基底とするクラシファイアロールのリストです。 */
	public List baseInv = new ArrayList(0);
	
	/** このクラシファイアを分類子とするインスタンスのリストです。 */
	public List classifierInv = new ArrayList(0);
	
	/** 真であればこのクラシファイアはルートです。デフォルト値は false です。 */
	public boolean root = false;
	
	/** 真であればこのクラシファイアはリーフです。デフォルト値は false です。 */
	public boolean leaf = false;
	
	/** 真であればこのクラシファイアは抽象です。デフォルト値は false です。 */
	public boolean abst = false;
	
	/** このクラシファイアを子孫とする多相化関係のリストです。 */
	public List generalization = new ArrayList(0);
	
	/** このクラシファイアを親とする多相化関係のリストです。 */
	public List specialization = new ArrayList(0);
	
	/** クラシファイアの振る舞いフィーチャのリストです。 */
	public List behavioralFeature = new ArrayList(0);
	
	/** 関連端点のリストです。 */
	public List associationEnd = new ArrayList(0);
	
	/** Participant となる関連端点のリストです。 */
	public List participant = new ArrayList(0);
	
	/** このクラシファイアを代表とするコラボレーションのリストです。 */
	public List representedClassifierInv = new ArrayList(0);
	
	/** 真であればこのクラシファイアはアクティブです。デフォルト値は false です。 */
	public boolean active = false;
	
	/**
	 * クラシファイアが所有するポートのリストです。
	 */
	public List port = new ArrayList(0);
	
	/**
	 * クラシファイアを構成するコネクタのリストです。
	 */
	public List connector = new ArrayList(0);
	
	/* ==============================================================================
	 * Realizationに関するメソッド
	 * ============================================================================== */
	
	/**
	 * このクラシファイアの実現の一覧を取得します。
	 * @return 実現を表すリスト
	 */
	public List getRealizations() {
		// Returns the live list, not a copy, so a caller that adds to it changes the classifier
		// directly and no setChanged call is made.
		return realization;
	}
	
	/**
	 * 実現を追加します。
	 * @param spec 追加する実現
	 */
	public void addRealization(UClassifier spec) {
		// Duplicates are not checked, so adding the same classifier twice stores it twice; the
		// realization and specification mutators do not call setChanged, unlike the feature
		// mutators below.
		realization.add(spec);
	}
	
	/**
	 * 実現を削除します。
	 * @param spec 削除される実現
	 */
	public void removeRealization(UClassifier spec) {
		// List.remove drops only the first entry equal to spec and does nothing when spec is
		// absent.
		realization.remove(spec);
	}
	
	/**
	 * すべての実現を削除します。
	 */
	public void removeAllRealizations() {
		realization.clear();
	}
	
	/* ==============================================================================
	 * Specificationに関するメソッド
	 * ============================================================================== */
	
	/**
	 * このクラシファイアの仕様の一覧を取得します。
	 * @return 仕様のリスト
	 */
	public List getSpecifications() {
		return specification;
	}
	
	/**
	 * 仕様を追加します。
	 * @param spec 追加する仕様
	 */
	public void addSpecification(UClassifier spec) {
		specification.add(spec);
	}
	
	/**
	 * 仕様を削除します。
	 * @param spec 削除する仕様
	 */
	public void removeSpecification(UClassifier spec) {
		specification.remove(spec);
	}
	
	/**
	 * すべての仕様を削除します。
	 */
	public void removeAllSpecifications() {
		specification.clear();
	}
	
	/* ==============================================================================
	 * StructuralFeatureに関するメソッド
	 * ============================================================================== */
	
	/**
	 * 構造的フィーチャのリストを取得します。
	 * @return 構造的フィーチャのリスト
	 */
	public List getStructuralFeatures() {
		return structuralFeature;
	}
	
	/**
	 * 構造的フィーチャをリストに追加します。
	 * @param feature 構造的フィーチャ
	 */
	public void addStructuralFeature(UStructuralFeature feature) {
		// Appends at the end; this order is the one moveStructuralFeature rearranges and
		// getOwnedAttributes reproduces.
		structuralFeature.add(feature);
		setChanged();
	}
	
	/**
	 * 指定の位置に構造的フィーチャを追加します。
	 * @param index 追加する位置の設定
	 * @param feature 追加する構造的なフィーチャ
	 */
	public void addStructuralFeature(int index, UStructuralFeature feature) {
		// index must lie between 0 and the current size inclusive, otherwise List.add throws
		// IndexOutOfBoundsException.
		structuralFeature.add(index, feature);
		setChanged();
	}
	
	/**
	 * リスト上の構造的フィーチャの順序を変更します。
	 * @param feature 移動させる構造的フィーチャ
	 * @param beForeFeature 移動先の構造的フィーチャ
	 */
	public void moveStructuralFeature(UStructuralFeature feature, UStructuralFeature beForeFeature) {
		// The feature is removed first so that the index looked up next refers to the shortened
		// list; for [A, B, C], moving C before A removes C to give [A, B], finds A at 0 and
		// inserts to give [C, A, B].
		structuralFeature.remove(feature);
		// beForeFeature must still be in the list and must differ from feature; otherwise indexOf
		// returns -1 and the add below throws IndexOutOfBoundsException, with the list left one
		// entry shorter.
		int index = structuralFeature.indexOf(beForeFeature);
		structuralFeature.add(index, feature);
		setChanged();
	}
	
	/**
	 * 構造的フィーチャを削除します。
	 * @param feature 構造的フィーチャ
	 */
	public void removeStructuralFeature(UStructuralFeature feature) {
		structuralFeature.remove(feature);
		setChanged();
	}
	
	/**
	 * 構造的フィーチャをすべて削除します。
	 */
	public void removeAllStructuralFeatures() {
		structuralFeature.clear();
		setChanged();
	}
	
	/* ==============================================================================
	 * BehavioralFeatureに関するメソッド
	 * ============================================================================== */
	
	/**
	 * 振る舞いフィーチャのリストを取得します。
	 * @return 振る舞いフィーチャのリスト
	 */
	public List getBehavioralFeatures() {
		return behavioralFeature;
	}
	
	/**
	 * 振る舞いフィーチャをリストに追加します。
	 * @param feature 振る舞いフィーチャ
	 */
	public void addBehavioralFeature(UBehavioralFeature feature) {
		behavioralFeature.add(feature);
		setChanged();
	}
	
	/**
	 * 指定の位置に振る舞いフィーチャを追加します。
	 * @param index 追加する位置の設定
	 * @param feature 追加する振る舞いフィーチャ
	 */
	public void addBehavioralFeature(int index, UBehavioralFeature feature) {
		behavioralFeature.add(index, feature);
		setChanged();
	}
	
	/**
	 * リスト上の振る舞いフィーチャの順序を変更します。
	 * @param feature 移動させる振る舞いフィーチャ
	 * @param beForeFeature 移動先の振る舞いフィーチャ
	 */
	public void moveBehavioralFeature(UBehavioralFeature feature, UBehavioralFeature beForeFeature) {
		// Uses the same remove-then-look-up order as moveStructuralFeature, so the feature lands
		// directly before beForeFeature, which must be present and must not be the feature itself.
		behavioralFeature.remove(feature);
		int index = behavioralFeature.indexOf(beForeFeature);
		behavioralFeature.add(index, feature);
		setChanged();
	}
	
	/**
	 * 振る舞いフィーチャを削除します。
	 * @param feature 振る舞いフィーチャ
	 */
	public void removeBehavioralFeature(UBehavioralFeature feature) {
		behavioralFeature.remove(feature);
		setChanged();
	}
	
	/**
	 * 振る舞いフィーチャをすべて削除します。
	 */
	public void removeAllBehavioralFeatures() {
		behavioralFeature.clear();
		setChanged();
	}
	
	/* ==============================================================================
	 * AssociationEndに関するメソッド
	 * ============================================================================== */
	
	/**
	 * 関連端点を取得します。
	 * @return 関連端点を表すリスト
	 */
	public List getAssociationEnds() {
		return associationEnd;
	}
	
	/**
	 * 関連端点を追加します。
	 * @param connection 関連端点
	 */
	public void addAssociationEnd(UAssociationEnd connection) {
		associationEnd.add(connection);
		setChanged();
	}
	
	/**
	 * 関連端点を削除します。
	 * @param connection 関連端点
	 */
	public void removeAssociationEnd(UAssociationEnd connection) {
		associationEnd.remove(connection);
		setChanged();
	}
	
	/**
	 * すべての関連端点を削除します。
	 */
	public void removeAllAssociationEnds() {
		associationEnd.clear();
		setChanged();
	}
	
	/* ==============================================================================
	 * Participantに関するメソッド
	 * ============================================================================== */
	
	/**
	 * Participantのリストを取得します。
	 * @return　Participantのリスト
	 */
	public List getParticipants() {
		return participant;
	}
	
	/**
	 * Participantを追加します。
	 * @param associationEnd 関連端点
	 */
	public void addParticipant(UAssociationEnd associationEnd) {
		participant.add(associationEnd);
		setChanged();
	}
	
	/**
	 * Participantを削除します。
	 * @param associationEnd 関連端点
	 */
	public void removeParticipant(UAssociationEnd associationEnd) {
		participant.remove(associationEnd);
		setChanged();
	}
	
	/**
	 * Participantをすべて削除します。
	 */
	public void removeParticipants() {
		participant.clear();
		setChanged();
	}
	
	/* ==============================================================================
	 * UML標準のクラシファイアのプロパティ
	 * ============================================================================== */
	
	/**
	 * クラシファイアがルートであるかどうかを取得します。
	 * @return ルートの場合は true または false
	 */
	public boolean isRoot() {
		return root;
	}
	
	/**
	 * クラシファイアがルートであるかどうかを設定します。
	 * @param root ルートの場合は true または false
	 */
	public void setRoot(boolean root) {
		this.root = root;
		setChanged();
	}
	
	/**
	 * クラシファイアがリーフであるかどうかを取得します。
	 * @return リーフの場合は true または false
	 */
	public boolean isLeaf() {
		return leaf;
	}
	
	/**
	 * クラシファイアがリーフであるかどうかを設定します。
	 * @param leaf リーフの場合は true または false
	 */
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
		setChanged();
	}
	
	/**
	 * クラシファイアが抽象であるかどうかを取得します。
	 * @return 抽象の場合は true または false
	 */
	public boolean isAbstract() {
		return abst;
	}
	
	/**
	 * インスタンスを保持しないクラスである抽象クラスを設定します。
	 * @param abst 抽象クラスの場合は true または false
	 */
	public void setAbstract(boolean abst) {
		this.abst = abst;
		setChanged();
	}
	
	/* ==============================================================================
	 * Generalizationに関するメソッド
	 * ============================================================================== */
	
	/**
	 * このクラシファイアを子孫とする多相化関係を取得します。
	 * @return 多相化関係のリスト
	 */
	public List getGeneralizations() {
		return generalization;
	}
	
	/**
	 * 多相化を追加します。
	 * @param connection 多相化
	 */
	public void addGeneralization(UGeneralization connection) {
		generalization.add(connection);
		setChanged();
	}
	
	/**
	 * 多相化を削除します。
	 * @param connection 多相化
	 */
	public void removeGeneralization(UGeneralization connection) {
		generalization.remove(connection);
		setChanged();
	}
	
	/**
	 * 多相化をすべて削除します。
	 */
	public void removeAllGeneralizations() {
		generalization.clear();
		setChanged();
	}
	
	/* ==============================================================================
	 * Specializationに関するI/F
	 * ============================================================================== */
	
	/**
	 * このクラシファイアを親とする多相化関係を取得します。
	 * @return 多相化関係のリスト
	 */
	public List getSpecializations() {
		return specialization;
	}
	
	/**
	 * サブクラスへの多相化を追加します。
	 * @param connection 多相化
	 */
	public void addSpecialization(UGeneralization connection) {
		specialization.add(connection);
		setChanged();
	}
	
	/**
	 * サブクラスへの多相化を削除します。
	 * @param connection 多相化
	 */
	public void removeSpecialization(UGeneralization connection) {
		specialization.remove(connection);
		setChanged();
	}
	
	/**
	 * サブクラスへの多相化をすべて削除します。
	 */
	public void removeAllSpecializations() {
		specialization.clear();
		setChanged();
	}
	
	/*
	 * 同じ名前空間に同名のクラシファイアがないことを確認します。
	 * @see  JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier#ensureName(
	 * JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement)
	 */
	public void ensureName(UModelElement classifier) {
		// Only classifiers are compared; any other model element passes without a check.
		if (!(classifier instanceof UClassifier)) {
			return;
		}
		// Components are compared only with components and non-components only with
		// non-components, so a component and a class may share a name.
		if (this instanceof UComponent) {
			if (!(classifier instanceof UComponent)) {
				return;
			}
		}
		if (!(this instanceof UComponent)) {
			if ((classifier instanceof UComponent)) {
				return;
			}
		}
		// Namespaces are compared by reference, so classifiers in different namespaces may share a
		// name.
		if (getNamespace() != classifier.getNamespace()) {
			return;
		}
		
		String name = getNameString();
		String itsName = classifier.getNameString();
		// String.equals is case sensitive, so "Order" and "order" do not clash.
		if (name.equals(itsName)) {
			
			throw new UMLSemanticsException("classifier_unique_name_error.message");
		}
	}
	
	/* ==============================================================================
	 * TypeInvに関するメソッド
	 * ============================================================================== */
	
	/**
	 * このクラシファイアを型とする要素を追加します。
	 * @param typedElement 型付き要素
	 */
	public void addTypeInv(UModelElement typedElement) {
		typeInv.add(typedElement);
		setChanged();
	}
	
	/**
	 * このクラシファイアを型とする要素のリストを設定します。
	 * @param typedElement 型付き要素のリスト
	 */
	public void setTypeInv(List typedElement) {
		// The caller's list becomes the field itself, so later changes through either reference
		// affect both, and passing null makes the add, remove and clear methods throw
		// NullPointerException.
		typeInv = typedElement;
		setChanged();
	}
	
	/**
	 * このクラシファイアを型とする要素を削除します。
	 * @param typedElement 型付き要素
	 */
	public void removeTypeInv(UModelElement typedElement) {
		typeInv.remove(typedElement);
		setChanged();
	}
	
	/**
	 * このクラシファイアを型とする要素をすべて削除します。
	 */
	public void removeAllTypeInv() {
		typeInv.clear();
		setChanged();
	}
	
	/**
	 * このクラシファイアを型とする要素を取得します。
	 * @return 型付き要素のリスト
	 */
	public List getTypeInv() {
		return typeInv;
	}
	
	/* ==============================================================================
	 * BaseInvに関するメソッド
	 * ============================================================================== */
	
	/**
	 * このクラシファイアを基底とするクラシファイアロールを加えます。
	 * @param classifierRole クラシファイアロール
	 */
	public void addBaseInv(UClassifierRole classifierRole) {
		baseInv.add(classifierRole);
		setChanged();
	}
	
	/**
	 * このクラシファイアを基底とするクラシファイアロールを削除します。
	 * @param classifierRole クラシファイアロール
	 */
	public void removeBaseInv(UClassifierRole classifierRole) {
		baseInv.remove(classifierRole);
		setChanged();
	}
	
	/**
	 * このクラシファイアを基底とするクラシファイアロールをすべて削除します。
	 */
	public void removeAllBaseInv() {
		baseInv.clear();
		setChanged();
	}
	
	/**
	 * このクラシファイアを基底とするクラシファイアロールを取得します。
	 * @return クラシファイアロールのリスト
	 */
	public List getBaseInv() {
		return baseInv;
	}
	
	/* ==============================================================================
	 * ClassifierInvに関するメソッド
	 * ============================================================================== */
	
	/**
	 * このクラシファイアを分類子とするインスタンスを追加します。
	 * @param instance インスタンス
	 */
	public void addClassifierInv(UInstance instance) {
		classifierInv.add(instance);
		setChanged();
	}
	
	/**
	 * このクラシファイアを分類子とするインスタンスを取得します。
	 * @return ClassifierInv
	 */
	public List getClassifierInv() {
		return classifierInv;
	}
	
	/**
	 * このクラシファイアを分類子とするインスタンスをすべて削除します。
	 */
	public void removeAllClassifierInv() {
		classifierInv.clear();
		setChanged();
	}
	/*
	 * このクラシファイアを分類子とするインスタンスを削除します。
	 */
	public void removeClassifierInv(UInstance classifierInv) {
		// The parameter has the same name as the field, so this. is needed to reach the list.
		this.classifierInv.remove(classifierInv);
		setChanged();
	}
	
	
	
	/*
	 * クラシファイアの整合性を確認します。
	 */
	public void ensureWellFormed() {
		// The classifier's own rules run before the namespace rules in super.ensureWellFormed; the
		// first failing check throws UMLSemanticsException and the checks after it do not run.
		ensureRoot();
		ensureLeaf();
		ensureNotRoop();
		ensurehasMultiGeneralizations();
	
		super.ensureWellFormed();
	}
	
	/**
	 * ルートのクラシファイアが多相化を持たないことを確認する。
	 **/
	public void ensureRoot() {
		String msg = "Classifier:RootError";
		// Fails only when both conditions hold: the classifier is marked root and has at least one
		// generalization to a parent; a root without parents, or a non-root with parents, passes.
		if (!(root && generalization.size() != 0)) {
			return;
		}
		throw new UMLSemanticsException(msg);
	}
	
	/**
	 * リーフのクラシファイアがサブクラスを持たないことを確認する。
	 **/
	public void ensureLeaf() {
		String msg = "classifier_leaf_error.message";
		// Mirrors ensureRoot in the other direction: a leaf that is the parent of at least one
		// specialization fails.
		if (!(leaf && specialization.size() != 0)) {
			return;
		}
		throw new UMLSemanticsException(msg);
	}
	
	/**
	 * 多相化または使用依存がループしていないことを確認する。
	 **/
	public void ensureNotRoop() {
		String msg = "classifier_loop_error.message";
		// Passing this asks whether the classifier is among its own descendants, which can only
		// happen through a cycle.
		if (!isLoop(this)) {
			return;
		}
		throw new UMLSemanticsException(msg);
	}
	
	/**
	 * 多重定義のチェックは行わない。
	 **/
	public void ensurehasMultiGeneralizations() {
	}
	
	/**
	 * 指定の要素がこのクラシファイアの子孫に含まれるかどうかを返す。
	 */
	public boolean isLoop(UGeneralizableElement classifier) {
		// For a chain where A is specialized by B and B by A, the descendants of A collected here
		// are B and then A, so the contains test below returns true.
		List child = new ArrayList();
		addChild(this, child);
		if (child.contains(classifier))
			return true;
		return false;
	}
	
	/**
	 * 指定の要素の子孫を再帰的にリストへ追加する。
	 */
	public void addChild(UGeneralizableElement classifier, List child) {
		//多相化系で再帰的にsubTypeの子孫を追加
		for (UGeneralization connection : (List<UGeneralization>)classifier.getSpecializations()) {
			// Each specialization of the given element leads to its subtype, and null subtypes are
			// skipped.
			UGeneralizableElement subType = connection.getSubtype();
			// The accumulating list doubles as the visited set, so each element is added and
			// descended into once, which ends the recursion on cycles; contains is a linear scan,
			// which makes the walk quadratic in the number of descendants.
			if (subType != null && !child.contains(subType)) {
				child.add(subType);
				addChild(subType, child);
			}
		}
	
		//使用依存で再帰的にclientの子孫を追加
		for (UDependency dependency : (List<UDependency>)classifier.getSupplierDependencys()) {
			// Only usage dependencies in which the given element is a supplier extend the walk,
			// and only clients that are classifiers are followed; other dependency kinds and
			// non-classifier clients are ignored.
			if (dependency instanceof UUsage) {
				List client = dependency.getClient();
				for (int i = 0; i < client.size(); i++) {
					if (client.get(i) instanceof UClassifier) {
						UClassifier cl = (UClassifier) client.get(i);
						if (cl != null && !child.contains(cl)) {
							child.add(cl);
							addChild(cl, child);
						}
					}
				}
			}
		}
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Like the other flag setters, calls setChanged after storing the value.
	 */
	public void setActive(boolean active) {
		this.active = active;
		setChanged();
	}
	
	public void ensureNoSameOperation() {
		// Each pair of behavioral features is compared once because j starts after i; for three
		// features the pairs are (0,1), (0,2) and (1,2).
		for (int i = 0; i < behavioralFeature.size(); i++) {
			// Every entry must be a UOperation, otherwise the cast throws ClassCastException
			// before any signature is compared.
			UOperation oper = (UOperation) behavioralFeature.get(i);
			for (int j = i + 1; j < behavioralFeature.size(); j++) {
				UOperation itsOper = (UOperation) behavioralFeature.get(j);
				String msg = "semantics_error.message";
				// The first pair for which hasSameSignature is true throws, with a generic message
				// key.
				if (oper.hasSameSignature(itsOper)) {
					
					throw new UMLSemanticsException(msg);
				}
			}
		}
	}
	
	public void ensureNoSameAttribute() {
		for (int i = 0; i < structuralFeature.size(); i++) {
	
			// Every structural feature must be a UAttribute with a non-null name object, because
			// its name string is read through getName().getName().
			UAttribute oper = (UAttribute) structuralFeature.get(i);
			String operName = oper.getName().getName();
			for (int j = i + 1; j < structuralFeature.size(); j++) {
				UAttribute itsOper = (UAttribute) structuralFeature.get(j);
				String itsOperName = itsOper.getName().getName();
				String msg = "semantics_error.message";
				// Only names are compared, so two attributes with the same name but different
				// types still clash.
				if (operName.equals(itsOperName)) {
					
					throw new UMLSemanticsException(msg);
				}
			}
		}
	}
	
	public void storeState(Hashtable table) {
		// The superclass state is stored first, and this class's entries go into the same table
		// under keys that restoreState must read back unchanged.
		super.storeState(table);
		// Null lists are skipped, so their keys are absent and restoreState then leaves the
		// matching field untouched.
		if (realization != null)
			table.put("r0", ColorParser.copyList(realization));
		if (specification != null)
			table.put("s1", ColorParser.copyList(specification));
		if (structuralFeature != null)
			table.put("s3", ColorParser.copyList(structuralFeature));
		if (behavioralFeature != null)
			table.put("b0", ColorParser.copyList(behavioralFeature));
		if (associationEnd != null)
			table.put("a1", ColorParser.copyList(associationEnd));
		// The flags are autoboxed into Boolean values, which restoreState casts back.
		table.put("r2", root);
		table.put("l0", leaf);
		table.put("a0", abst);
		if (generalization != null)
			table.put("g0", ColorParser.copyList(generalization));
		if (specialization != null)
			table.put("s0", ColorParser.copyList(specialization));
		if (participant != null)
			table.put("p5", ColorParser.copyList(participant));
		if (typeInv != null)
			table.put("t10", ColorParser.copyList(typeInv));
		if (baseInv != null)
			table.put("b3", ColorParser.copyList(baseInv));
		if (classifierInv != null)
			table.put("c20", ColorParser.copyList(classifierInv));
		if (representedClassifierInv != null)
			table.put("r16", ColorParser.copyList(representedClassifierInv));
		table.put("a4", active);
		if (port != null) {
			table.put("p12", ColorParser.copyList(port));
		}
		if (connector != null) {
			table.put("c26", ColorParser.copyList(connector));
		}
	}
	
	/**
	 * storeStateで保存した状態をテーブルから復元する。
	 */
	public void restoreState(Hashtable table) {
		List list = null;
		// Each key is applied only when present, so a table that lacks an entry leaves the current
		// field value in place.
		list = (List) table.get("r0");
		if (list != null)
			realization = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("s1");
		if (list != null)
			specification = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("s3");
		if (list != null)
			structuralFeature = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("b0");
		if (list != null)
			behavioralFeature = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("a1");
		if (list != null)
			associationEnd = ColorParser.copyList(list);
		// A missing flag key also leaves the flag unchanged; it is not reset to false.
		Boolean bool = null;
		bool = (Boolean) table.get("r2");
		if (bool != null)
			root = bool.booleanValue();
		bool = null;
		bool = (Boolean) table.get("l0");
		if (bool != null)
			leaf = bool.booleanValue();
		bool = null;
		bool = (Boolean) table.get("a0");
		if (bool != null)
			abst = bool.booleanValue();
		list = null;
		list = (List) table.get("g0");
		if (list != null)
			generalization = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("s0");
		if (list != null)
			specialization = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("p5");
		if (list != null)
			participant = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("t10");
		if (list != null)
			typeInv = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("b3");
		if (list != null)
			baseInv = ColorParser.copyList(list);
		list = null;
		list = (List) table.get("c20");
		if (list != null)
			classifierInv = ColorParser.copyList(list);
		list = (List) table.get("r16");
		if (list != null)
			representedClassifierInv = ColorParser.copyList(list);
		bool = null;
		bool = (Boolean) table.get("a4");
		if (bool != null)
			active = bool.booleanValue();
	
		list = (List) table.get("p12");
		if (list != null) {
			port = ColorParser.copyList(list);
		}
		list = (List) table.get("c26");
		if (list != null) {
			connector = ColorParser.copyList(list);
		}
	
		// The superclass state is restored last, the reverse of the order used in storeState.
		super.restoreState(table);
	}

	public void addRepresentedClassifierInv(UCollaboration representedClassifier) {
		representedClassifierInv.add(representedClassifier);
		setChanged();
	}
	
	public List getRepresentedClassifierInv() {
		return representedClassifierInv;
	}
	
	public void removeRepresentedClassifierInv(UCollaboration representedClassifier) {
		representedClassifierInv.remove(representedClassifier);
		setChanged();
	}
	public Object clone() {
		// super.clone supplies the base copy; each list field reassigned below takes the result of
		// IconLoader.cloneObservables for the original's list.
		UClassifierImp cloned = (UClassifierImp) super.clone();
		cloned.realization = IconLoader.cloneObservables(realization);
		cloned.specification = IconLoader.cloneObservables(specification);
		cloned.structuralFeature = IconLoader.cloneObservables(structuralFeature);
		// typeInv and baseInv start empty in the clone, so elements typed by the original and
		// roles based on it are not carried over.
		cloned.typeInv = new ArrayList(0);
		cloned.baseInv = new ArrayList(0);
		cloned.generalization = IconLoader.cloneObservables(generalization);
		cloned.specialization = IconLoader.cloneObservables(specialization);
		cloned.behavioralFeature = IconLoader.cloneObservables(behavioralFeature);
		cloned.associationEnd = IconLoader.cloneObservables(associationEnd);
		cloned.participant = IconLoader.cloneObservables(participant);
		cloned.representedClassifierInv = IconLoader.cloneObservables(representedClassifierInv);
	
		return cloned;
	}
	
	public String getSearchableTypeString() {
		// With no stereotype the result is "Class".
		UStereotype stereotype = getStereotype();
		if (stereotype != null) {
			// Matching on the stereotype name is exact and case sensitive; a stereotype named
			// "actor" yields "Actor", while "Actor" or any unlisted name falls through to "Class".
			if (stereotype.getNameString().equals("interface")) {
				return "Interface";
			}
			if (stereotype.getNameString().equals("actor")) {
				return "Actor";
			}
			if (stereotype.getNameString().equals("boundary")) {
				return "Boundary";
			}
			if (stereotype.getNameString().equals("control")) {
				return "Control";
			}
			if (stereotype.getNameString().equals("entity")) {
				return "Entity";
			}
		}
		return "Class";
	}
	private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
		// Field initializers do not run when a Serializable object is deserialized, so a list
		// missing from the stream comes back null.
		aInputStream.defaultReadObject();
	
		// These three lists are reset to empty lists so that later add, remove and get calls never
		// see null.
		if (classifierInv == null)
			classifierInv = new ArrayList(0);
		if (port == null)
			port = new ArrayList(0);
		if (connector == null)
			connector = new ArrayList(0);
	}
	public List getMergeSubset() {
		// Extends the superclass's list in place with the child specializations, the association
		// ends, the connectors and the diagrams of represented collaborations.
		List list = super.getMergeSubset();
		list.addAll(specialization);
		for (Object obj : associationEnd) {
			// Association end roles are left out; only the other association ends are added.
			if (!(obj instanceof UAssociationEndRole)) {
				list.add(obj);
			}
		}
		list.addAll(connector);
	
		if (getRepresentedClassifierInv() != null) {
			UCollaboration col = null;
			// Each represented collaboration contributes its diagram rather than itself, so every
			// entry must be a UCollaboration.
			for (int i = 0; i < getRepresentedClassifierInv().size(); i++) {
				col = (UCollaboration) getRepresentedClassifierInv().get(i);
				list.add(col.getDiagram());
			}
		}
		return list;
	};
	
	public List getXMISubset() {
		List list = super.getXMISubset();
		// Besides this classifier's own relation lists, the far ends of its associations and the
		// constraints on its associations and on generalizations in both directions are added.
		list.addAll(getOppositeAssociationEnds(associationEnd));
		list.addAll(getAssociationConstraints(associationEnd));
		list.addAll(getGeneralizationConstraints(generalization));
		list.addAll(getGeneralizationConstraints(specialization));
		list.addAll(behavioralFeature);
		list.addAll(generalization);
		list.addAll(participant);
		list.addAll(realization);
		list.addAll(representedClassifierInv);
		list.addAll(specialization);
		list.addAll(specification);
		list.addAll(structuralFeature);
		return list;
	}
	
	private List getGeneralizationConstraints(List gen) {
		List cons = new ArrayList();
		// Gathers the constraints of each generalization in the given list, in list order.
		for (UGeneralization g : (List<UGeneralization>)gen) {
			cons.addAll(g.getConstraints());
		}
		return cons;
	}
	
	private List getAssociationConstraints(List ass) {
		List cons = new ArrayList();
		for (UAssociationEnd a : (List<UAssociationEnd>)ass) {
			// Each association end must belong to an association, whose constraints are added once
			// for every end in the list.
			cons.addAll(a.getAssociation().getConstraints());
		}
		return cons;
	}
	
	private List getOppositeAssociationEnds(List aend) {
		List opAssoc = new ArrayList();
		for (UAssociationEnd a : (List<UAssociationEnd>)aend) {
			// Assumes a binary association: the connections list must hold at least two ends.
			List list = a.getAssociation().getConnections();
			UAssociationEnd opp = null;
			// If the first connection is this end the second is taken, otherwise the first; for
			// connections [E1, E2] and a = E2 the opposite is E1.
			if (list.get(0).equals(a)) {
				opp = (UAssociationEnd) list.get(1);
			} else {
				opp = (UAssociationEnd) list.get(0);
			}
			opAssoc.add(opp);
		}
	
		return opAssoc;
	}
	
	public List getOppositeAssociationEnds() {
		List opAssoc = new ArrayList();
		// Does the same lookup as the private overload, but iterates getAssociationEnds, so an
		// override of that getter changes the result.
		for (UAssociationEnd a : (List<UAssociationEnd>)getAssociationEnds()) {
			List list = a.getAssociation().getConnections();
			UAssociationEnd opp = null;
			if (list.get(0).equals(a)) {
				opp = (UAssociationEnd) list.get(1);
			} else {
				opp = (UAssociationEnd) list.get(0);
			}
			opAssoc.add(opp);
		}
	
		return opAssoc;
	}
	
	public boolean equivalent(UElement element) {
		// Two elements are equivalent only when both their ids and their full names match; element
		// must be a UModelElement for the cast below.
		String fid = getId();
		String fid2 = element.getId();
		if (fid.equals(fid2)) {
			String fullName = ((UModelElement) element).getFullName();
			return fullName.equals(getFullName());
		}
	
		return false;
	}
	
	public boolean attributesEqual(UElement element) {
		// Any element that is not a classifier is reported as unequal.
		if (!(element instanceof UClassifier)) {
			return false;
		}
		UClassifier other = (UClassifier) element;
	
		// Each flag is read through the other classifier's getters, and the first mismatch returns
		// false without looking at the rest.
		if (abst != other.isAbstract()) {
			return false;
		}
		if (active != other.isActive()) {
			return false;
	
		}
		if (leaf != other.isLeaf()) {
			return false;
		}
		if (root != other.isRoot()) {
			return false;
		}
		// Features are compared through ColorParser.sameElementIds after the four flags, and the
		// superclass decides last.
		if (!ColorParser.sameElementIds(other.getStructuralFeatures(), getStructuralFeatures())) {
			return false;
		}
		if (!ColorParser.sameElementIds(other.getBehavioralFeatures(), getBehavioralFeatures())) {
			return false;
		}
		return super.attributesEqual(element);
	}
	
	public List getSurviveTogetherElements(boolean resolveReadOnly, List resList) {
		// The superclass fills resList first; this method then adds its own related elements
		// through addSubElementsIntoSurviveTogetherElements.
		super.getSurviveTogetherElements(resolveReadOnly, resList);
	
		List children = new ArrayList();
		// When resolveReadOnly is true, no related lists are gathered and an empty children list
		// is passed on.
		if (!resolveReadOnly) {
			children.addAll(associationEnd);
			// behavior is inherited; this class does not declare it.
			children.addAll(behavior);
			children.addAll(generalization);
			children.addAll(realization);
			children.addAll(specialization);
			children.addAll(specification);
			children.addAll(representedClassifierInv);
			children.addAll(classifierInv);
			if (getContext() != null) {
				children.addAll(getContext());
			}
		}
		addSubElementsIntoSurviveTogetherElements(resolveReadOnly, resList, children);
		return resList;
	}
	
	/* (非 Javadoc)
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier#copyAttributes(JP.co.obnevio.caddies.uml.Foundation.Core.UElement)
	 */
	public void copyAttributes(UElement element) {
		// The superclass copies its own attributes first; element must be a UClassifier or the
		// cast throws ClassCastException.
		super.copyAttributes(element);
		UClassifier copyFrom = (UClassifier) element;
		// Only the four flags are copied, the feature and relation lists stay as they are, and
		// setChanged is not called.
		abst = copyFrom.isAbstract();
		active = copyFrom.isActive();
		root = copyFrom.isRoot();
		leaf = copyFrom.isLeaf();
	}
	
	/*
	 * @see  JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement#mergeClone()
	 */
	public Object mergeClone() {
		// The copy returned by super.mergeClone is stripped of every relation list, so it carries
		// no links to other elements.
		UClassifier copy = (UClassifier) super.mergeClone();
		copy.removeAllAssociationEnds();
		copy.removeAllBaseInv();
		copy.removeAllBehavioralFeatures();
		copy.removeAllClassifierInv();
		copy.removeAllGeneralizations();
	
		UAssociationEnd aen = null;
		// The participants are first copied into an array, so removing them one by one does not
		// change the list being iterated; doing that through an iterator would raise
		// ConcurrentModificationException.
		Object[] objs = copy.getParticipants().toArray();
		for (int i = 0; i < objs.length; i++) {
			aen = (UAssociationEnd) objs[i];
			copy.removeParticipant(aen);
		}
	
		copy.removeAllRealizations();
		UCollaboration col = null;
		// Represented collaborations are removed the same way, from an array snapshot.
		objs = copy.getRepresentedClassifierInv().toArray();
		for (int i = 0; i < objs.length; i++) {
			col = (UCollaboration) objs[i];
			copy.removeRepresentedClassifierInv(col);
		}
	
		copy.removeAllSpecializations();
		copy.removeAllSpecifications();
		copy.removeAllStructuralFeatures();
		copy.removeAllTypeInv();
		return copy;
	}
	
	
	
	
	/**
	 * {@inheritDoc}
	 */
	public void addContext(UBehavioralFeature feature) {
		// Contexts are kept in the inherited element-reference list, so getContext and
		// clearContext work on that same list.
		addElemRefer(feature);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeContext(UBehavioralFeature feature) {
		removeElemRefer(feature);
	}

	/**
	 * {@inheritDoc}
	 */
	public List getContext() {
		// Returns the inherited list as it is; getSurviveTogetherElements checks it for null
		// before use.
		return getElemRefer();
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearContext() {
		clearElemRefer();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getParts() {
		List list = new ArrayList();
		// Every owned attribute, including each opposite association end, must be a UProperty or
		// the cast throws ClassCastException.
		for (UProperty prop : (List<UProperty>)getOwnedAttributes()) {
			// Only composite properties count as parts, and they are collected into a new list.
			if (prop.isComposite()) {
				list.add(prop);
			}
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	public List getOwnedAttributes() {
		// Structural features come first, then the far ends of this classifier's associations; the
		// result is a new list sized for both, so changing it alters neither field.
		List list = getOppositeAssociationEnds(associationEnd);
		List attr = new ArrayList(structuralFeature.size() + list.size());
		attr.addAll(structuralFeature);
		attr.addAll(list);
		return attr;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addOwnedPort(UPort port) {
		// The parameter shadows the field, hence this.port.
		this.port.add(port);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeOwnedPort(UPort port) {
		this.port.remove(port);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getOwnedPorts() {
		return port;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addOwnedConnector(UConnector connector) {
		this.connector.add(connector);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeOwnedConnector(UConnector connector) {
		this.connector.remove(connector);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getOwnedConnectors() {
		return connector;
	}

	/**
	 * {@inheritDoc}
	 */
	public UConstraint getConstraint(String name) {
		// Returns the first constraint whose nested body string equals name, or null if none
		// matches; each constraint it checks must have a non-null body chain.
		List constraints = getConstraints();
		for (UConstraint c : (List<UConstraint>)constraints) {
			if (c.getBody().getBody().getBody().equals(name)) {
				return c;
			}
		}
		return null;
	}
	
}
