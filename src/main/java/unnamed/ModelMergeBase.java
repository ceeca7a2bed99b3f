/*
 * Merges one loaded model tree (an EntityRoot) into an existing EntityStore, leaving subclasses to
 * decide how elements pair up (matches), whether an element counts as merged (isMerged) and how
 * values are copied (applyMerge). mergeRoot starts from the model and comments of both sides, and
 * mergeEntityLists walks their merge subsets recursively. Paired elements go to mergeElementPair,
 * which merges the children first and then moves presentations, profiles, user icons, tags and
 * attributes onto the existing element. Unpaired elements go to mergeChildren, which adds the
 * whole subtree to the store and attaches it to its new parent. The other public helpers work
 * before the merge (package ids, unmapped packages, alias conflicts) or after it (registering
 * presentations, removing orphan hidden dependencies, repairing elements and connectors, aligning
 * diagram frame ids), and every id map is keyed by element or presentation id.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateHiddenDependencyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconInfo;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.undo.StateEditable;

/**
 * Declares no fields of its own; every method works only on the store, roots, maps and lists
 * passed in.
 */
public abstract class ModelMergeBase {

	/**
	 * パスの配列からパッケージIDリストを取得する.
	 *
	 * @param root
	 *            ルート
	 * @param packagePaths
	 *            パスの配列
	 * @return 指定されているパッケージIDリスト
	 */
	public List collectPackageIds(final EntityRoot root,
			final String[] packagePaths) {
		final List packageIds = new ArrayList();
		// packagePaths must not be null, because its length is read without a check.
		for (int i = 0; i < packagePaths.length; i++) {
			// Each path is resolved against root, and the package's id, not the package itself,
			// goes into the result.
			final UPackage pack = ElementUtil.findPackageByPath(root, packagePaths[i]);
			// Paths that resolve to no package are skipped without error, so the result can be
			// shorter than packagePaths.
			if (pack != null) {
				packageIds.add(pack.getId());
			}
		}
		return packageIds;
	}

	/**
	 * 候補要素から同じ要素があるかを取得する.
	 * 
	 * @param item
	 *            元要素
	 * @param candidates
	 *            候補要素のリスト
	 * @return 同じ要素があれば、その要素を返す。無ければ、null。
	 */
	public Object findMatch(final Object item, final List candidates) {
		// A null item or candidate list gives null instead of an exception. Otherwise candidates
		// are tried in list order and the first one matches accepts is returned, so among
		// duplicates the earliest wins.
		if (item == null || candidates == null) {
			return null;
		}
		for (final Object candidate : candidates) {
			if (this.matches(item, candidate)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * 2つの要素が同じ要素かを判断.
	 * 
	 * @param item1
	 *            要素1
	 * @param item2
	 *            要素2
	 * @return 同じ要素かどうか
	 */
	public abstract boolean matches(Object item1, Object item2);

	/**
	 * IDマップに無く、指定パスにも含まれないパッケージのリストを生成する.
	 *
	 * @param idMap
	 *            IDマップ
	 * @param root
	 *            ルート
	 * @param packagePaths
	 *            パッケージパスの配列
	 * @return 該当するパッケージリスト
	 */
	public List collectUnmappedPackages(final HashMap idMap,
			final EntityRoot root, final String[] packagePaths) {
		// Null or empty paths return before the root is scanned, so in that case not even unmapped
		// packages are reported.
		if (packagePaths == null || packagePaths.length == 0) {
			return new ArrayList();
		}
		final List packs = new ArrayList();
		// Every entity of the root is visited, but only packages are considered.
		for (final Iterator it = root.entityIterator(); it.hasNext();) {
			final Object entity = it.next();
			if (entity instanceof UPackage) {
				final UPackage pack = (UPackage) entity;
				// ER sub-packages are never reported.
				if (SimplePackage.isERSubPackage(pack)) {
					continue;
				}
				// A package counts as mapped, and is skipped, when idMap holds a non-null value
				// under its id.
				if (this.lookupMapped(pack, idMap) != null) {
					continue;
				}
				// The full name is compared with the paths by exact string equality. A package
				// whose full name equals one entry is excluded, but its sub-packages have
				// different full names and are still reported.
				if (Arrays.asList(packagePaths).contains(pack.getFullName())) {
					continue;
				}
				packs.add(pack);
			}
		}
		return packs;
	}

	/**
	 * マージファイルのエイリアス設定エイリアス禁止設定チェック <br>
	 * 既存のエイリアスとマージファイルでのエイリアスで重複しないかを事前にチェック
	 * 
	 * @param store
	 *            既存のストア
	 * @param mergeRoot
	 *            マージファイルのルート
	 * @return エイリアス設定禁止要素のレポートメッセージ
	 */

	public String buildAliasConflictReport(final EntityStore store,
			final EntityRoot mergeRoot) {
		// An empty string means no conflict was found. Each conflict adds one line of the form
		// (mergeName, storeName ).
		String report = "";
		int i = 0;
		for (final Iterator it = mergeRoot.entityIterator(); it.hasNext();) {
			final Object mergeEntity = it.next();
			// Both sides are filtered through isMergeableElement, so only use cases and the
			// accepted classifier kinds are compared.
			if (!this.isMergeableElement(mergeEntity)) {
				continue;
			}
			final UModelElement mergeElem = (UModelElement) mergeEntity;
			final UTaggedValue mergeTav = SimpleModelElement
					.getTaggedValue(mergeElem, "alias");
			if (mergeTav == null) {
				continue;
			}
			// The alias body is read once per merge element and compared with every store element,
			// so the work grows with merge count times store count.
			final String mergeValue = mergeTav.getValue().getBody();
			for (final Iterator ite = store.entityIterator(); ite.hasNext();) {
				final Object entity = ite.next();
				if (!this.isMergeableElement(entity)) {
					continue;
				}
				final UModelElement elem = (UModelElement) entity;
				final UTaggedValue tav2 = SimpleModelElement.getTaggedValue(
						elem, "alias");
				if (tav2 == null) {
					continue;
				}
				// Pairs that matches treats as the same element may share an alias, so they are
				// not conflicts.
				if (this.matches(mergeElem, elem)) {
					continue;
				}
				if (mergeValue.equals(tav2.getValue().getBody())) {
					// The counter is tested before each append, so conflicts 0 through 10 are
					// listed (eleven lines). The twelfth conflict returns those lines plus
					// "more..." at once and ends both loops.
					if (i > 10) {
						return report + "more...";
					}
					final String message = "(" + mergeElem.getFullName() + ", "
							+ elem.getFullName() + " )" + "\n";
					report += message;
					i++;
				}
			}
		}
		return report;
	}

	/***************************************************************************
	 * @param store
	 *            既存のモデルデータ。
	 * @param root
	 *            追加のモデルデータ。
	 * @param idmap
	 *            ハッシュマップ。
	 * @param newIDs
	 *            新しいID用のハッシュマップ。
	 * @param nodeMap
	 *            ノードマップ。
	 * @param packagePath
	 *            パッケージパスのリスト。
	 * @return 処理結果の配列リスト。
	 */
	public abstract List buildMergeList(EntityRoot store, EntityRoot root,
			HashMap idmap, HashMap newIDs, HashMap nodeMap,
			HashMap packagePath);

	/**
	 * 要素のIDでマップから対応する値を取得する.
	 * 
	 * @param entity
	 *            要素
	 * @param idMap
	 *            IDをキーとするマップ
	 * @return 対応する値
	 */
	public Object lookupMapped(final Object entity, final HashMap idMap) {
		// The UElement test runs first, so an object of both kinds is looked up by its element id.
		// A null result can mean either no entry or an entry whose value is null.
		if (entity instanceof UElement) {
			return idMap.get(((UElement) entity).getId());
		}
		if (entity instanceof IUPresentation) {
			return idMap.get(((IUPresentation) entity).getId());
		}
		return null;
	}

	/**
	 * Finds an element equivalent to the given object in the given iterator.
	 * 
	 * @param obj
	 *            the given object.
	 * @param iter
	 *            the entity iterator.
	 * @return an equivalent element from the iterator, or <code>null</code> if
	 *         none was found.
	 */
	public Object findEquivalent(final Object obj, final Iterator iter) {
		// The iterator is consumed up to the match; each call in this class passes a fresh
		// store.entityIterator(). Objects of neither kind give null.
		if (iter == null) {
			return null;
		}
		if (obj instanceof UElement) {
			return findEquivalentElement((UElement) obj, iter);
		}
		if (obj instanceof IUPresentation) {
			return this.findEquivalentPresentation((IUPresentation) obj, iter);
		}
		return null;
	}

	private Object findEquivalentElement(final UElement elem,
			final Iterator iter) {
		// Returns the first entry that is a UElement and that equivalentByID accepts; entries of
		// other kinds are passed over.
		while (iter.hasNext()) {
			final Object obj = iter.next();
			if (obj instanceof UElement
					&& elem.equivalentByID((UElement) obj)) {
				return obj;
			}
		}
		return null;
	}

	private Object findEquivalentPresentation(final IUPresentation pres,
			final Iterator iter) {
		while (iter.hasNext()) {
			final Object obj = iter.next();
			// Presentations are equivalent when their ids are equal by equals.
			if (obj instanceof IUPresentation
					&& pres.getId().equals(((IUPresentation) obj).getId())) {
				return obj;
			}
		}
		return null;
	}

	public abstract List processEntities(EntityStore entityStore,
			EntityRoot entityRoot, final List removeEntities);

	/**
	 * Merges two entity roots.
	 * 
	 * @param store
	 *            このストア。
	 * @param root
	 *            もう一つのルート。
	 * @param newIDs
	 *            マージ状態の判定に使うマップ。
	 * @param profileHolders
	 *            マージ処理に渡すリスト。
	 */
	public void mergeRoot(final EntityStore store, final EntityRoot root,
			final HashMap newIDs, final List profileHolders, final boolean isOverride, final boolean isRename) {
		// Both sides are reduced to the same form of root list: the model followed by its
		// comments.
		final List entities = this.collectMergeRoots(store.getRoot());
		final List other = this.collectMergeRoots(root);
		if (other != null) {
			// The id map is built from the loaded root, not from the store, and the top-level call
			// has no merge parent.
			this.mergeEntityLists(store, ElementUtil.buildIdMap(root), newIDs, entities, other, profileHolders, null, isOverride, isRename);
		}
	}

	/**
	 * The model is always placed first, so it is paired before any comment.
	 */
	private List collectMergeRoots(final EntityRoot entityRoot) {
		final List list = new ArrayList();
		list.add(ElementUtil.getModelFromRoot(entityRoot));
		list.addAll(ElementUtil.getComments(entityRoot));
		return list;
	}

	/**
	 * マージモードする2つのルートのエンティティーを処理する.
	 * 
	 * @param store
	 *            このストア。
	 * @param idmap
	 *            IDマップ。
	 * @param newIDs
	 *            マージ状態の判定に使うマップ。
	 * @param oldMergeRoots
	 *            元のマージパート。
	 * @param newMergeRoots
	 *            新しいマージパート。
	 * @param profileHolders
	 *            マージ処理に渡すリスト。
	 * @param mergeParent
	 *            マージした後に親となる要素。
	 */
	private void mergeEntityLists(EntityStore store, final HashMap idmap, final HashMap newIDs, final List oldMergeRoots, final List newMergeRoots, final List profileHolders,
			final UElement mergeParent, final boolean isOverride, final boolean isRename) {
		// Each new root is either paired with an old one or treated as new. The old list shrinks
		// as pairs are made, so an old element is paired at most once within this list.
		for (Iterator it=newMergeRoots.iterator(); it.hasNext();) {
			final UElement newMergeRoot = (UElement) it.next();

			// マージ元がダイアグラム
			if((isOverride || isRename) && newMergeRoot instanceof UDiagram) {
				final UElement oldMergeRoot = (UElement) this.findMatch(newMergeRoot, oldMergeRoots);
				if(oldMergeRoot != null) { // 既存側に対応する要素があるか
					// Override is checked before rename when both flags are set. The old diagram
					// is deleted and dropped from the list, so the lookup below no longer finds
					// it, and the new diagram is treated as new unless another old root matches.
					if(isOverride) { // 既存要素を上書き
						SimpleUmlUtil.getSimpleUml(oldMergeRoot).remove();
						oldMergeRoots.remove(oldMergeRoot);
					} else if(isRename) {
						// Old and new roots are checked together, so the new diagram's name avoids
						// clashes with both sides.
						final List allMergeRoots = new ArrayList();
						allMergeRoots.addAll(oldMergeRoots);
						allMergeRoots.addAll(newMergeRoots);
						this.renameUnique((UDiagram) newMergeRoot, allMergeRoots, 0);
					}
				}
			}

			// The match is looked up again because the override branch may have removed the
			// earlier one. Whether a renamed diagram still pairs depends on matches.
			final UElement oldMergeRoot = (UElement) this.findMatch(newMergeRoot, oldMergeRoots);
			if (oldMergeRoot != null) {
				this.mergeElementPair(store, idmap, newIDs, newMergeRoot, oldMergeRoot, profileHolders, mergeParent, isOverride, isRename);
				// Removing the paired old root keeps any later new root from pairing with it.
				oldMergeRoots.remove(oldMergeRoot);
			} else { // New mergeRoot.
				// With no counterpart, the whole subtree is added to the store and attached under
				// mergeParent.
				this.mergeChildren(store, idmap, newIDs, newMergeRoot, profileHolders, mergeParent, isOverride, isRename);
			}
		}
	}
	/**
	 * Appends num to the name and, while another element of exactly the same class already has
	 * that name, recurses with num+1. For example, a diagram named Main next to an existing Main0
	 * tries Main0, then Main1, and takes Main1. The suffix always goes on the unchanged base name,
	 * because the element is renamed only at the end.
	 */
	private void renameUnique(UModelElement modelElement, final List allMergeRoots, int num) {
		final String name = modelElement.getNameString() + num;
		for (int i=0;i<allMergeRoots.size();i++) {
			Object element = allMergeRoots.get(i);
			// Identity test, so the element never clashes with itself.
			if(modelElement == element) {
				continue; // 自分自身
			}
			if (element instanceof UModelElement) {
				if(modelElement.getClass().equals(element.getClass())) {
					if(name.equals(((UModelElement)element).getNameString())) {
						num++;
						this.renameUnique(modelElement, allMergeRoots, num);
						return;
					}
				}
			}
		}
		modelElement.setNameString(name);
	}

	/**
	 * 同じ種類の一対のツリーノードを処理する.
	 * 
	 * @param store
	 *            このストア。
	 * @param idmap
	 *            IDマップ。
	 * @param newIDs
	 *            マージ状態の判定に使うマップ。
	 * @param newMergeRoot
	 *            新しいマージルート。
	 * @param oldMergeRoot
	 *            元のマージルート。
	 * @param profileHolders
	 *            マージ処理に渡すリスト。
	 * @param mergeParentJude5
	 *            マージした後に親となる要素。
	 */
	private void mergeElementPair(EntityStore store,
			final HashMap idmap, final HashMap newIDs, final UElement newMergeRoot, final UElement oldMergeRoot,
			final List profileHolders, final UElement mergeParentJude5, final boolean isOverride, final boolean isRename) {
		// Children are merged first: this element's new merge subset is paired against the old
		// one, and the old element becomes the parent of any new children.
		final List newMergeParts = newMergeRoot.getMergeSubset();

		this.mergeEntityLists(store, idmap, newIDs, oldMergeRoot.getMergeSubset(), newMergeParts, profileHolders, oldMergeRoot, isOverride, isRename);

		// The merge state is decided once, from newIDs, and reused for profiles, copying and
		// applyMerge.
		final boolean isMerged = this.isMerged(newMergeRoot, newIDs, profileHolders);
		// Reference comparison: profiles and user icons are merged only when the paired old
		// element is the store's own model.
		if (oldMergeRoot == ElementUtil.getModel(store)) {
			this.mergeProfiles((UModel) oldMergeRoot, (UModel) newMergeRoot, isMerged);
			this.mergeUserIcons((UModel) oldMergeRoot, (UModel) newMergeRoot, isMerged, store);
		}
		// Presentations of the loaded element move to the existing one whether or not it is
		// merged.
		this.transferPresentations(store, idmap, profileHolders, oldMergeRoot, newMergeRoot);
		if (!isMerged) {
			// When the element is not merged, the loaded element's stereotypes, tagged values and
			// attributes overwrite the existing ones before applyMerge runs.
			this.copyElement(store, oldMergeRoot, newMergeRoot);
		}
		this.applyMerge(oldMergeRoot, newMergeRoot, isMerged);

		if (!isMerged // Replace parameter types outside the store with equivalent elements.
				&& (oldMergeRoot instanceof UBehavioralFeature)) {
			// After copying, parameters may refer to types from the loaded root. Each type that is
			// neither primitive nor already in the store is replaced by the store element that
			// equivalentByID accepts, if there is one.
			for (final UParameter param : (List<UParameter>) ((UBehavioralFeature) oldMergeRoot).getParameters()) {
				final UClassifier type = param.getType();
				if (type instanceof UPrimitive) {
					continue;
				}
				// Types already in the store are left as they are.
				if (store.containsEntity(type)) {
					continue;
				}
				final UClassifier equiv = (UClassifier) findEquivalent(type,
						store.entityIterator());
				if (equiv != null) {
					// Use the merged parameter type as the type for the
					// parameter we're merging into.
					type.removeTypeInv(param); // Fix the inverse.
					equiv.addTypeInv(param);
					param.setType(equiv);
				}
			}
		}
	}

	/**
	 * Adds the user icons of the merged model that are missing from the
	 * project's user icon info.
	 */
	private void mergeUserIcons(final UModel oldMergeRoot,
			final UModel newMergeRoot, final boolean isMerged,
			final EntityStore store) {

		// The project's icon info is the target. Within this method icons are only added, never
		// replaced, and they are matched by uuid.
		final MMUserIconInfo oldIconInfo = MMUserIconManager.instance()
				.getProjectUserIconInfo();
		final MMUserIconInfo newIconInfo = this.getUserIconInfo(newMergeRoot);
		// If either side has no icon info, there is nothing to merge.
		if (oldIconInfo == null || newIconInfo == null) {
			return;
		}
		boolean needsMerge = false;
		for (final Iterator iter = newIconInfo.getUserIcons().iterator(); iter
				.hasNext();) {
			final UserIcon icon = (UserIcon) iter.next();
			if (oldIconInfo.getUserIcons(icon.getUuid()) == null) {
				oldIconInfo.addUserIcon(icon);
				needsMerge = true;
			}
		}
		// The project info is written back only when at least one icon was added.
		if (needsMerge) {
			MMUserIconManager.instance().writeProjectUserIconInfo(store);
		}
	}

	private MMUserIconInfo getUserIconInfo(final UModel model) {
		// Reads the icon info encoded in the model's jude.usericons tagged value; a missing tag or
		// value gives null.
		final UTaggedValue tgv = SimpleModelElement.getTaggedValue(model, "jude.usericons");
		if (tgv != null && tgv.getValue() != null) {
			return (MMUserIconInfo) MMUserIconManager
					.decodeUserIconInfo(tgv.getValue().getBody())
					.get("jude.usericons");
		}
		return null;
	}

	/**
	 * Merges the stereotype definitions of the given model's profile into the
	 * project profile.
	 */
	private void mergeProfiles(final UModel oldRootProfile,
			final UModel newRootProfile, final boolean isMerged) {
		// デフォルトプロファイルが存在することを保証
		UMLProfileManager.instance().ensureDefaultUMLProfile();

		// The store's profile is fetched under the key jude.profiles once the default exists; the
		// loaded model's profile comes from its tagged value.
		final UMLProfile oldProfile = UMLProfileManager.instance().getProfile("jude.profiles");
		final UMLProfile newProfile = this.getProfile2(newRootProfile);
		if (oldProfile == null || newProfile == null) {
			return;
		}
		for (final Iterator iter = newProfile.getAllStereotypeDefinitions()
				.iterator(); iter.hasNext();) {
			final StereotypeDefinition newProfileStereotype = (StereotypeDefinition) iter
					.next();
			final StereotypeDefinition oldProfileStereotype = oldProfile
					.getStereotypeDefinition(newProfileStereotype.getUuid());
			// Definitions are matched by uuid. Unknown ones are added as they are; known ones keep
			// their object and, when the element is not merged, take the loaded definition, meta
			// model, stereotype and icon.
			if (oldProfileStereotype == null) {
				oldProfile.addStereotypeDefinition(newProfileStereotype);
			} else {
				if (!isMerged) { // マージファイルの定義で上書きする
					oldProfileStereotype.setDefinition(newProfileStereotype
							.getDefinition());
					oldProfileStereotype.setMetaModel(newProfileStereotype
							.getMetaModel());
					oldProfileStereotype.setStereotype(newProfileStereotype
							.getStereotype());
					oldProfileStereotype.setIconContent(newProfileStereotype
							.getIconContent());
				}
			}
		}
	}

	/**
	 * Returns the UML profile attached to the given model.
	 * 
	 * @param model
	 *            the model.
	 * @return the UML profile.
	 */
	public UMLProfile getProfile2(final UModel model) {
		// Decodes the jude.profiles tagged value body and picks the profile stored under the same
		// key; a missing tag or value gives null.
		final UTaggedValue tgv = SimpleModelElement.getTaggedValue(model,
				"jude.profiles");
		if (tgv != null && tgv.getValue() != null) {
			final String encodedValue = tgv.getValue().getBody();
			return (UMLProfile) UMLProfileManager.instance().decode(
					encodedValue).get("jude.profiles");
		}
		return null;
	}

	/**
	 * このサブクラスで値の設定を行う.
	 * 
	 * @param m1
	 *            ターゲットとなる要素。
	 * @param m2
	 *            設定値の発生元。
	 * @param isMerged
	 *            マージファイルによる置き換え可能かどうか。
	 */
	public abstract void applyMerge(UElement m1, UElement m2, boolean isMerged);

	/**
	 * このサブクラスでマージされているかの判定を行う.
	 * 
	 * @param value
	 *            対象の要素
	 * @param idmap
	 *            idmap
	 * @param profileHolders
	 *            profileHolders
	 * @return マージ状態。
	 */
	public abstract boolean isMerged(UElement value, HashMap idmap,
			List profileHolders);

	/**
	 * 2つのElement要素のコピーを行う.
	 * 
	 * @param store
	 *            このストア。
	 * @param thisElement
	 *            このモデルの要素。
	 * @param thatElement
	 *            他のモデルの要素。
	 */
	public void copyElement(EntityStore store, final UElement thisElement,
			final UElement thatElement) {
		// The target is marked modified before anything is overwritten.
		EntityStore.markActiveModified(thisElement);
		if (thisElement instanceof UModelElement && thatElement instanceof UModelElement) {
			final UModelElement thisModelElement = (UModelElement) thisElement;
			final UModelElement thatModelElement = (UModelElement) thatElement;

			// Stereotypes and tagged values are copied only between two model elements; other
			// elements get just copyAttributes.
			this.copyStereotypesAndTags(store, thisModelElement, thatModelElement);
		}
		// copyAttributes runs after the tags, for every pair of elements.
		thisElement.copyAttributes(thatElement);
	}

	private void copyStereotypesAndTags(final EntityStore store,
			final UModelElement thisModelElement,
			final UModelElement thatModelElement) {
		// Existing stereotypes are all dropped and new ones are added by name, so the target ends
		// up with exactly the source's stereotype names.
		final SimpleModelElement simpleElement = (SimpleModelElement) SimpleUmlUtil
				.getSimpleUml(thisModelElement);
		simpleElement.removeAllStereotypes();
		final List stereotypes = thatModelElement.getStereotypes();
		for (int i = 0; i < stereotypes.size(); ++i) {
			simpleElement.addStereotype(((UStereotype) stereotypes.get(i))
					.getNameString());
		}

		// Tagged values are moved rather than duplicated: each is added to the store, pointed at
		// this element, added here and removed from the source with removeTaggedValue.
		simpleElement.removeAllTaggedValues();
		// toArray gives a separate array, so removing values from the source inside the loop does
		// not disturb the iteration.
		final Object[] taggedValues = thatModelElement.getTaggedValue()
				.toArray();
		for (int j = 0; j < taggedValues.length; ++j) {
			final UTaggedValue thatTaggedValue = (UTaggedValue) taggedValues[j];
			store.addEntity(thatTaggedValue);
			thatTaggedValue.setInvTaggedValue(thisModelElement);
			thisModelElement.addTaggedValue(thatTaggedValue);
			thatModelElement.removeTaggedValue(thatTaggedValue);
		}
	}

	/**
	 * 新しい子の結合と、マージ子の連携を処理する.
	 * 
	 * @param store
	 *            このストア。
	 * @param idmap
	 *            IDマップ。
	 * @param newIDs
	 *            マージ状態の判定に使うマップ。
	 * @param mergeRoot
	 *            マージルート要素。
	 * @param profileHolders
	 *            マージ処理に渡すリスト。
	 * @param mergeParent
	 *            マージした後に親となる要素。
	 */
	private void mergeChildren(EntityStore store, final HashMap idmap,
			final HashMap newIDs, final UElement mergeRoot,
			final List profileHolders, final UElement mergeParent, final boolean isOverride, final boolean isRename) {
		// With an empty old list no child can find a partner, so every descendant takes this path
		// too, each with its own parent as mergeParent.
		this.mergeEntityLists(store, idmap, newIDs, new ArrayList(), mergeRoot.getMergeSubset(), profileHolders, mergeRoot,isOverride, isRename);
		// After the subtree is done, the element itself and its owned pieces are added to the
		// store.
		this.deleteOwned(store, mergeRoot);
		// Last, the element is attached under mergeParent, which is null for top-level roots
		// coming from mergeRoot.
		SimpleUmlUtil.getSimpleUml(mergeRoot).changeMergeParent(mergeParent);
	}

	/**
	 * 要素と、その名前空間所有・ステレオタイプ・タグ付き値等をストアに登録する.
	 * 
	 * @param store
	 *            このストア。
	 * @param element
	 *            対象要素。
	 */
	private void deleteOwned(final EntityStore store, final UElement element) {
		// Adds the element and, for model elements, its namespace ownership, stereotypes and
		// tagged values.
		store.addEntity(element);
		if (!(element instanceof UModelElement)) {
			return;
		}
		final UModelElement modelElement = (UModelElement) element;

		if (modelElement.getNamespaceOwnership() != null) {
			store.addEntity(modelElement.getNamespaceOwnership());
		}
		if (modelElement.getStereotypes() != null) {
			for (int i = 0; i < modelElement.getStereotypes().size(); ++i) {
				store.addEntity((UStereotype) modelElement.getStereotypes().get(i));
			}
		}
		for (final UTaggedValue thisTaggedValue : (List<UTaggedValue>) modelElement.getTaggedValue()) {
			store.addEntity(thisTaggedValue);
		}
		// An operation also adds each parameter, with the parameter's ownership and tagged values.
		if (modelElement instanceof UOperation) {
			final UOperation operation = (UOperation) modelElement;
			if (operation.getParameters() != null) {
				for (final UParameter parameter : (List<UParameter>) operation.getParameters()) {
					store.addEntity(parameter);
					store.addEntity(parameter.getNamespaceOwnership());
					for (final UTaggedValue thisTaggedValue : (List<UTaggedValue>) parameter.getTaggedValue()) {
						store.addEntity(thisTaggedValue);
					}
				}
			}
		}
		// A transition also adds its trigger and its guard when they are set.
		if (modelElement instanceof UTransition) {
			final UTransition transition = (UTransition) modelElement;
			if (transition.getTrigger() != null) {
				store.addEntity(transition.getTrigger());
			}
			if (transition.getGuard() != null) {
				store.addEntity(transition.getGuard());
			}
		}
	}

	/**
	 * m2 のプレゼンテーションを m1 に付け替える.
	 * 
	 * @param store
	 *            このストア。
	 * @param idmap
	 *            IDマップ。
	 * @param resetPresenationInfos
	 *            再表示インフォメーションの一覧。
	 * @param m1
	 *            マージ先のノード。
	 * @param m2
	 *            元のノード。
	 */
	public void transferPresentations(EntityStore store, final HashMap idmap,
			final List resetPresenationInfos, final UElement m1, final UElement m2) {
		// Both sides must be model elements; otherwise nothing moves.
		if (!(m2 instanceof UModelElement) || !(m1 instanceof UModelElement)) {
			return;
		}
		final UModelElement me2 = (UModelElement) m2;
		final UModelElement me1 = (UModelElement) m1;
		final List list = me2.getPresentations();
		// If the source has no presentations, the target is not even marked modified.
		if (list == null || list.isEmpty()) {
			return;
		}
		EntityStore.markActiveModified(m1);
		// Walks from the last index down, so that if removePresentation shrinks this list, the
		// entries not yet visited keep their indices.
		for (int i = list.size() - 1; i >= 0; --i) {
			final IUPresentation p = (IUPresentation) list.get(i);
			EntityStore.markActiveModified(p);
			try {
				// A diagram target takes the presentation as its diagram; any other target takes
				// it as its model.
				if (me1 instanceof UDiagram) {
					p.setDiagram((UDiagram) me1);
				} else {
					p.setModel(me1);
				}
				me2.removePresentation(p);
				me1.addPresentation(p);
			} catch (final IllegalModelTypeException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * ルートのプレゼンテーションをストアに登録する.
	 * 
	 * @param store
	 *            このストア。
	 * @param root
	 *            マージファイルのルート。
	 */
	public void deletePresentations(final EntityStore store,
			final EntityRoot root) {
		// Every presentation in the loaded root is added to the store; other entities are ignored.
		for (final Iterator it = root.entityIterator(); it.hasNext();) {
			final Object entity = it.next();
			if (entity instanceof IUPresentation) {
				store.addEntity((IUPresentation) entity);
			}
		}
	}

	/**
	 * マージ後の要素等の処理を行う.
	 * 
	 * @param store
	 *            現在のストア
	 * @param profileHolders
	 *            プロファイル配列。
	 * @param resetPresentationInfos
	 *            再表示インフォメーションの一覧。
	 */
	public void updateElements(EntityStore store, final List profileHolders,
			final List resetPresentationInfos) {
		// Works on the array the store root returns after the merge.
		final StateEditable[] objs = store.getRoot().getStoreArray();
		for (int i = 0; i < objs.length; ++i) {
			final StateEditable entity = objs[i];
			if (entity instanceof UModelElement) {

				// Instances refresh their slots and diagrams reset their frame-observed
				// presentations. ER attributes check for duplicate aliases and adjust foreign
				// keys, and ER entities check for duplicate aliases.
				if (entity instanceof UInstance) {
					((SimpleInstance) SimpleUmlUtil
							.getSimpleUml((UInstance) entity)).updateAllSlots();
				} else if (entity instanceof UDiagram) {
					((SimpleDiagram) SimpleUmlUtil
							.getSimpleUml((UDiagram) entity))
							.resetFrameObserveDiagramPresenations();
				} else if (entity instanceof ERAttribute) {
					final SimpleERAttribute simpleER = (SimpleERAttribute) SimpleUmlUtil
							.getSimpleUml((ERAttribute) entity);
					simpleER.checkToForbidSameAlias3();
					simpleER.adjustFKs();
				} else if (entity instanceof EREntity) {
					((SimpleModelElement) SimpleUmlUtil
							.getSimpleUml((UModelElement) entity))
							.checkToForbidSameAlias3();
				}
				// Every model element, whatever its kind, has its annotated-element inverse reset
				// and then skips the presentation checks.
				SimpleModelElement.resetAnnotatedElementInv((UModelElement) entity);
				continue;
			}
			if (entity instanceof IConnectorPresentation) {
				// Remove connectors whose servers are inconsistent.
				final IConnectorPresentation connector = (IConnectorPresentation) entity;
				// Connectors that fail isConnectorVisible are removed.
				if (!this.isConnectorVisible(connector)) {
					connector.remove();
				}
			} else if (entity instanceof IDependencyPresentation) {
				final IDependencyPresentation dep = (IDependencyPresentation) entity;
				// A hidden dependency between two classifier presentations is spread in both
				// directions through createHiddenDependencies.
				if (SimpleDependency.isHideDependency(((UDependency) dep.getModel()))
						&& dep.getServer(0) instanceof IClassifierPresentation
						&& dep.getServer(1) instanceof IClassifierPresentation) {
					final IClassifierPresentation server0 = (IClassifierPresentation) dep
							.getServer(0);
					final IClassifierPresentation server1 = (IClassifierPresentation) dep
							.getServer(1);
					this.createHiddenDependencies(server0, server1);
					this.createHiddenDependencies(server1, server0);
				}
			}
		}
	}

	private void createHiddenDependencies(
			final IClassifierPresentation fromPresentation,
			final IClassifierPresentation toPresentation) {
		// For each partner of fromPresentation that toPresentation lacks, creates an invisible
		// dependency from toPresentation to that partner on toPresentation's diagram. For example,
		// if A's partners are {B, C} and B's are {A}, the call (A, B) adds B to C, and the call
		// (B, A) adds nothing because B's only partner is A itself.
		final List unlinkedPartners = this.findUnlinkedPartners(fromPresentation, toPresentation);
		for (final IUPresentation partnerPresentation : (List<IUPresentation>) unlinkedPartners) {
			final IDependencyPresentation hiddenDep = new DependencyPresentation();
			// Both ends use the same relative position, 0.5 by 0.3, and the presentation is
			// hidden.
			hiddenDep.setSourceEnd(0.5d, 0.3d);
			hiddenDep.setTargetEnd(0.5d, 0.3d);
			hiddenDep.setVisibility(false);
			final CreateHiddenDependencyCommand command = new CreateHiddenDependencyCommand();
			command.setUseTransaction(false);
			command.setPresentation(hiddenDep);
			command.setSourcePresentation(toPresentation);
			command.setTargetPresentation((IJomtPresentation) partnerPresentation);
			command.setDiagram(toPresentation.getDiagram());
			command.execute();
		}
	}

	private List findUnlinkedPartners(
			final IClassifierPresentation fromPresentation,
			final IClassifierPresentation toPresentation) {
		final List unlinkedPartners = new ArrayList();
		// Keeps the partners of fromPresentation that are neither toPresentation nor already in
		// toPresentation's partner list; duplicates in the source list are kept.
		for (final IClassifierPresentation partnerPresentation : (List<IClassifierPresentation>) fromPresentation.getPartner()) {
			if (partnerPresentation != toPresentation
					&& !toPresentation.getPartner().contains(partnerPresentation)) {
				unlinkedPartners.add(partnerPresentation);
			}
		}
		return unlinkedPartners;
	}

	// コネクタプリゼンテーションの一貫性をチェックする
	private boolean isConnectorVisible(
			final IConnectorPresentation connectorPres) {
		// コネクタのサーバーが属する親要素の集合
		final Set servers = new HashSet();
		// A visible connector that has any hidden server is inconsistent at once.
		for (final ILabelPresentation server : (List<ILabelPresentation>) connectorPres.getServers()) {
			if ((connectorPres.isVisibility()) && (!server.getVisibility())) {
				return false;
			}
			// A part server records its container as the owner.
			if ((server instanceof IPartPresentation)) {
				servers.add(server.getContainer());
				continue;
			}

			// A port must have exactly one server. That server's container is recorded if it is a
			// part, and the server itself if it is a classifier. Servers that are neither parts
			// nor ports fail the check.
			if ((server instanceof IPortPresentation)) {
				if (server.getServerNum() != 1) {
					return false;
				}
				final IUPresentation parent = server.getServer(0);
				if (parent instanceof IPartPresentation) {
					servers.add(((IPartPresentation) parent).getContainer());
				} else if (parent instanceof IClassifierPresentation) {
					servers.add(parent);
				} else {
					// A port with any other parent records no owner. If every server is like this,
					// the set stays empty and the connector is judged inconsistent, as it is when
					// two different owners are recorded.
					continue;
				}
			} else {
				return false;
			}
		}
		// 全てのサーバーが同じ親要素に属するかチェック
		return servers.size() == 1;
	}

	/**
	 * マージ可能な要素かどうかを判断.
	 * 
	 * @param obj
	 *            対象オブジェクト
	 * @return マージ可能な要素かどうかの判断結果
	 */
	private boolean isMergeableElement(final Object obj) {
		// Use cases are accepted before the classifier test. Among classifiers, artifacts,
		// classifiers in state, classifier roles, components, data types, nodes, signals and
		// subsystems are rejected; every other object that is not a classifier is rejected too.
		if (obj instanceof UUseCase) {
			return true;
		}

		if (obj instanceof UClassifier) {
			if (obj instanceof UArtifact) {
				return false;
			}
			if (obj instanceof UClassifierInState) {
				return false;
			}
			if (obj instanceof UClassifierRole) {
				return false;
			}
			if (obj instanceof UComponent) {
				return false;
			}
			if (obj instanceof UDataType) {
				return false;
			}
			if (obj instanceof UNode) {
				return false;
			}
			if (obj instanceof USignal) {
				return false;
			}
			if (obj instanceof USubsystem) {
				return false;
			}
			return true;
		}
		return false;
	}

	// デフォルトでは空のマップを返す
	public HashMap createIdMap(EntityRoot oldRoot, EntityRoot newRoot,
			HashMap newIDs, List profileHolders) {
		// Returns a new map on each call, so entries a caller adds never carry over to the next
		// call.
		return new HashMap();
	}

	// マップ中で要素のIDに対応する値が TRUE かどうか
	public boolean isFlaggedInMap(final Object obj, final HashMap map) {
		// Presentation ids are checked before element ids here, the opposite of lookupMapped. Only
		// a Boolean value counts, so a missing key or a value of another type gives false.
		Object result = null;
		if (obj instanceof IUPresentation) {
			result = map.get(((IUPresentation) obj).getId());
		} else if (obj instanceof UElement) {
			result = map.get(((UElement) obj).getId());
		}
		return result instanceof Boolean ? ((Boolean) result)
				.booleanValue() : false;
	}

	// デフォルトでは何もしない
	public void prepareMerge(HashMap lData, List rIDSet, List impData) {
	}

	/**
	 * 無効エントリかどうかの判断
	 * 
	 * @param entry
	 *            エントリ
	 * @return 無効エントリかどうか
	 */
	public boolean isIncompatiblePair(final CompareItem entry) {

		// Only SameNameElementLink entries can be incompatible; any other entry returns false.
		if (!(entry instanceof SameNameElementLink)) {
			return false;
		}
		// Two models are incompatible when one is an ER model and the other is not; otherwise they
		// go on to the tests below.
		if (entry.getLeftObject() instanceof UModel
				&& entry.getRightObject() instanceof UModel) {
			// モデルリンクはER状態も確認
			final SimpleModel eModel = (SimpleModel) SimpleUmlUtil
					.getSimpleUml((UModel) entry.getLeftObject());
			final SimpleModel iModel = (SimpleModel) SimpleUmlUtil
					.getSimpleUml((UModel) entry.getRightObject());
			if (eModel.isERModel() != iModel.isERModel()) {
				return true;
			}
		}

		// && binds tighter than ||, so there are three alternatives: two mind map diagrams, two
		// association classes, or two elements of different classes. The class test compares exact
		// runtime classes, so a subclass and its superclass count as different kinds.
		return entry.getLeftObject() instanceof UMindMapDiagram
				&& entry.getRightObject() instanceof UMindMapDiagram
				|| entry.getLeftObject() instanceof UAssociationClass
				&& entry.getRightObject() instanceof UAssociationClass
				|| entry.getLeftObject() instanceof UElement
				&& entry.getRightObject() instanceof UElement
				&& !entry.getLeftObject().getClass().equals(
						entry.getRightObject().getClass()); // 種類が違う場合
	}

	/**
	 * プレゼンテーションを持たない隠れ依存をルートから削除する.
	 * 
	 * @param store
	 *            このストア。
	 * @param root
	 *            マージファイルのルート。
	 */
	public void removeOrphanDependencies(final EntityStore store, final EntityRoot root) {
		// The store's root is swapped to the loaded root for the scan and the removal, and
		// restored at the end.
		final EntityRoot oldRoot = store.getRoot();
		store.setRoot(root);
		final List list = new ArrayList();
		for (final Iterator it = root.entityIterator(); it.hasNext();) {
			final Object entity = it.next();
			if (entity instanceof UDependency) {
				final UDependency dependency = (UDependency) entity;
				// Only hidden dependencies with no presentations are collected. They are gathered
				// first and removed after the scan, not during the iteration.
				if (SimpleDependency.isHideDependency((UDependency) entity) && dependency.getPresentations().isEmpty()) {
					list.add(entity);
				}
			}
		}
		// SimpleUmlUtil is pointed at this store before remove is called on each wrapper.
		SimpleUmlUtil.setEntityStore(store);
		for (final UDependency dependency : (List<UDependency>) list) {
			SimpleUmlUtil.getSimpleUml(dependency).remove();
		}
		store.setRoot(oldRoot);
	}

	/**
	 * Copies the frame presentation IDs of the store's diagrams to the
	 * matching diagrams of the loaded root.
	 * 
	 * @param tempStore
	 *            the old model data.
	 * @param loadRoot
	 *            the added model data.
	 */
	public void syncDiagramFrameIds(final EntityStore tempStore,
			final EntityRoot loadRoot) {
		// The store's diagrams are the targets; each is paired through findMatch with a diagram
		// from the loaded root.
		final List toDiagrams = ElementUtil.getDiagrams(tempStore);
		final List fromDiagrams = ElementUtil.collectDiagrams(loadRoot);
		for (final UDiagram toDiagram : (List<UDiagram>) toDiagrams) {
			final UDiagram fromDiagram = (UDiagram) this.findMatch(toDiagram,
					fromDiagrams);
			if (fromDiagram == null) {
				continue;
			}
			final IUPresentation toPresentation = SimpleDiagram.getFramePresentation(toDiagram);
			final IUPresentation fromPresentation = SimpleDiagram.getFramePresentation(fromDiagram);
			if (toPresentation == null || fromPresentation == null) {
				continue;
			}
			// Afterwards both frames carry the same id, so id comparisons such as
			// findEquivalentPresentation and lookupMapped treat them as one presentation. Diagrams
			// with no partner or no frame are left alone.
			fromPresentation.setId(toPresentation.getId());
		}
	}

}
