/*
 * Represents a compare entry whose object exists on only one side (left or right). When its
 * selection changes, it spreads that change to the entries tied to it. getSurvivors starts from
 * the superclass result and adds the matches from a series of searches over the same target list,
 * such as same relationships, same generalization presentations, links to this model, items on the
 * same diagram, comment clients and note models. Each search copies this item's selected flag onto
 * every match and then recurses into that match's own getSurvivors, so the result gathers the
 * whole connected group. Which side holds the object decides the label, the placeholder and the
 * transform flag.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelatedItem extends CompareItem {


	
	
	/**
	 * コンストラクタです。
	 * 初期状態で、このアイテムは 選択 とします。
	 * 
	 * @param baseObject タグ1 のオブジェクト
	 * @param refObject タグ2 のオブジェクト
	 */
	public RelatedItem(Object baseObject, Object refObject) {
		// Delegates with selected set to true, so an item built this way starts out selected.
		this(baseObject, refObject, true);
	}
	
	/**
	 * コンストラクタです。
	 * 
	 * @param baseObject タグ1 のオブジェクト
	 * @param refObject タグ2 のオブジェクト
	 * @param selected 選択状態のフラグ
	 */
	public RelatedItem(Object baseObject, Object refObject, boolean selected) {
		super(baseObject, refObject, selected);
		// Runs after the superclass constructor, so it overwrites any label set there with
		// onlyInOneEntitystoreLabel.
		this.label = onlyInOneEntitystoreLabel;
	}


	/**
	 * 他の引数に対して考慮すべきアイテム(子アイテムと自分自身)を全て取得します。
	 * 
	 * @param items 配置アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	public List collectSurvivors(List items) {
		List relatedItems = new ArrayList();

		// Searches from both held objects, passing true for the active object and false for the
		// inactive one, and appends the two results in that order.
		relatedItems.addAll(collectSurviveTogether(getActiveObject(), true, items));
		relatedItems.addAll(collectSurviveTogether(getInactiveObject(), false, items));

		return relatedItems;
	}

	/**
	 * 連携している要素を検索し、取得します。<br>
	 * 関連関係にある本アイテムをサーチします。<br>
	 * 汎化関係にある本アイテムをサーチします。<br>
	 * 自分のモデルを参照するリンクアイテムをサーチします。<br>
	 * 自分がモデルなら、そのプレゼンテーションをサーチします。<br>
	 * 同一ダイアグラムに配置されている本アイテムをサーチします。<br>
	 * 自分が コメントなら 関連するモデルを取得します。<br>
	 * 自分が ノートアンカーなら、結ばれたノートのモデルを取得します。<br>
	 * 
	 * @param targetList 対象
	 * @return 連携しているアイテムのリスト
	 */
	public List getSurvivors(List targetList) {

		List relatedItems = new ArrayList();
		// Results are appended in the order of the searches below. Each search runs after the
		// earlier ones have already changed the flags of their matches. Because every search skips
		// targets whose flag already equals this one's, an item caught earlier is passed over
		// later, as long as setSelected updates that flag.
		relatedItems.addAll(super.getSurvivors(targetList));
		relatedItems.addAll(collectRelationships(targetList));

		relatedItems.addAll(collectGeneralizations(targetList));
		relatedItems.addAll(collectModelLinks(targetList));

		relatedItems.addAll(collectPresentationsOf(targetList));
		relatedItems.addAll(collectDiagramItems(targetList));
		relatedItems.addAll(collectSameNamed(targetList));
		
		relatedItems.addAll(collectCommentLinks(targetList));
		relatedItems.addAll(collectNoteTargets(targetList));
		
		return relatedItems;
	}

	/**
	 * 自分が 関連する場合に、相手の アイテムリストを取得します。
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectRelationships(List targetList) {

		List relatedItems = new ArrayList();

		Object activeObject = getActiveObject();
		// Only generalizations, identifying ER relationships, includes and usages take part. Any
		// other active object, including null, fails every instanceof test and gets an empty list.
		if (! (activeObject instanceof UGeneralization
			|| (activeObject instanceof ERRelationship
				&& ((ERRelationship) activeObject).isIdentifying())
			|| activeObject instanceof UInclude
			|| activeObject instanceof UUsage)) {
			return relatedItems;
		}

		UElement me = (UElement) activeObject;

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (! (target instanceof RelatedItem)) continue;
			// Skipping targets whose flag already matches keeps the recursive getSurvivors calls
			// from revisiting an item once setSelected has changed it.
			if (selected == target.selected) continue;

			Object targetObject = target.getActiveObject();
			if (! (targetObject instanceof UElement)) continue;
			UElement other = (UElement) targetObject;

			// When this side is an ER relationship or ER subtype relationship, the target must be
			// one of those two kinds. Any other kind must have the same class name, as returned by
			// ColorParser.classOf.
			if (me instanceof ERRelationship || me instanceof ERSubtypeRelationship) {
				if (other instanceof ERRelationship || other instanceof ERSubtypeRelationship) {
					// do nothing.
				} else {
					continue;
				}
			} else if (! ColorParser.classOf(me).getName().equals(ColorParser.classOf(targetObject).getName())) {
				continue;
			}

			// A match takes this item's selected flag and then pulls in its own dependents through
			// getSurvivors.
			if (isSameRelation(me, other)){
				target.setSelected(selected);
				relatedItems.add(target);
				relatedItems.addAll(target.getSurvivors(targetList));
			}
		}

		return relatedItems;
	}

	/**
	 * リレーションが同じかどうか
	 * 
	 * @param me 自分のリレーション
	 * @param other 比較対象のリレーション
	 * @return 同じリレーションなら true
	 */
	private boolean isSameRelation(UElement me, UElement other) {

		// The parent and child pairs are compared in both orders. For example, a generalization
		// with parent A and child B matches another with parent A and child B, and also one with
		// parent B and child A.
		if (me instanceof UGeneralization || me instanceof ERRelationship) {

			// 親同士・子同士が同じ、または親と子が入れ替わって同じ
			return ((getParentElement(me).equivalentByID(getParentElement(other))
					 && getChildElement(me).equivalentByID(getChildElement(other)))
					|| (getParentElement(me).equivalentByID(getChildElement(other))
					     && getChildElement(me).equivalentByID(getParentElement(other))));

		} else if (me instanceof UUsage) {
			UUsage meUsage = (UUsage) me;

			// Only the first client and the first supplier of each usage are compared, so both
			// lists must be non-empty.
			UElement meUsageClient  = ((UElement) meUsage.getClient() .get(0));
			UElement meUsageSupplier = ((UElement) meUsage.getSupplier().get(0));

			UElement otherClient   = ((UElement) ((UUsage) other).getClient() .get(0));
			UElement otherSupplier = ((UElement) ((UUsage) other).getSupplier().get(0));

			// For example, a usage from X to Y matches another from X to Y and also one from Y to
			// X.
			return (
					// c=c かつ s=s の関係 か
					(meUsageClient.equivalentByID(otherClient) && meUsageSupplier.equivalentByID(otherSupplier))
					// または c=s かつ s=c の関係 か
				||  (meUsageClient.equivalentByID(otherSupplier) && meUsageSupplier.equivalentByID(otherClient))
			);

		} else {
			// Includes, and any other kind that reaches this point, are compared by ID alone.
			return me.equivalentByID(other);
		}
	}

	/**
	 * アクティブの親要素を返す。
	 * @param activeObject アクティブオブジェクト
	 * @return 親要素
	 */
	private UModelElement getParentElement(UElement activeObject) {

		// For any other kind this returns null; isSameRelation calls it only after checking that
		// its first argument is a generalization or an ER relationship.
		if (activeObject instanceof UGeneralization) {
			return ((UGeneralization) activeObject).getSupertype();
		} else if (activeObject instanceof ERRelationship) {
			return ((ERRelationship) activeObject).getParent();
		}

		return null;
	}

	/**
	 * アクティブの子要素を返す。
	 * @param activeObject アクティブオブジェクト
	 * @return 子要素
	 */
	private UModelElement getChildElement(UElement activeObject) {

		// Same rule as getParentElement, but it reads the subtype or child end instead.
		if (activeObject instanceof UGeneralization) {
			return ((UGeneralization) activeObject).getSubtype();
		} else if (activeObject instanceof ERRelationship) {
			return ((ERRelationship) activeObject).getChild();
		}

		return null;
	}

	/**
	 * 自分が ジェネラライゼーションの場合に、本アイテムをサーチします。
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectGeneralizations(List targetList) {
		List relatedItems = new ArrayList();

		Object activeObject = getActiveObject();
		// Only an active generalization presentation takes part in this search.
		if (! (activeObject instanceof IGeneralizationPresentation)) return relatedItems;

		// 自分側プレゼンテーションの取得
		IGeneralizationPresentation presentation = (IGeneralizationPresentation) activeObject;
		UGeneralization generalization = (UGeneralization) presentation.getModel();

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (! (target instanceof RelatedItem)) continue;
			if (selected == target.selected) continue;

			Object targetObject = target.getActiveObject();
			if (! (targetObject instanceof IGeneralizationPresentation)) continue;

			// 対象側プレゼンテーションの取得
			IGeneralizationPresentation targetPresentation = (IGeneralizationPresentation) targetObject;
			UGeneralization targetGeneralization = (UGeneralization) targetPresentation.getModel();

			// A target matches only when both presentations sit on diagrams with the same ID and
			// show generalizations with the same ID.
			if (presentation.getDiagram().equivalentByID(targetPresentation.getDiagram())
				 && generalization.equivalentByID(targetGeneralization)) {
				target.setSelected(selected);
				relatedItems.add(target);
				relatedItems.addAll(target.getSurvivors(targetList));
			}
		}

		return relatedItems;
	}

	/**
	 * 自分がプレゼンテーションの場合、そのモデルを参照するリンクアイテムを取得します。
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectModelLinks(List targetList) {

		List relatedItems = new ArrayList();

		Object activeObject = getActiveObject();
		if (! (activeObject instanceof IUPresentation)) return relatedItems;

		UModelElement myModel = ((IUPresentation) activeObject).getModel();
		// Without an active presentation, or when that presentation has no model, there is nothing
		// for links to point at.
		if (myModel == null) return relatedItems;

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (selected == target.selected) continue;

			// RelatedItem targets are tested on their active item and SameNameElementLink targets
			// on their placeholder; any other item kind is ignored.
			if (target instanceof RelatedItem) {
				relatedItems.addAll(collectOwnedLink(targetList, myModel, (RelatedItem) target));
			} else if (target instanceof SameNameElementLink) {
				relatedItems.addAll(collectOwnedEdge(targetList, myModel, (SameNameElementLink) target));
			}
		}

		return relatedItems;
	}

	/**
	 * 自分と深いリンク関係にあるアイテムを取得します。<br>
	 * 
	 * @param targetList アイテムリスト
	 * @param myModel モデル
	 * @param relatedItem リンクアイテム
	 * @return 連携しているアイテムのリスト
	 */
	private List collectOwnedLink(List targetList,
			 										 UModelElement myModel,
			 										 RelatedItem relatedItem) {

		List relatedItems = new ArrayList();

		//リンクアイテムのモデルが 自分なら、関連している アイテムとみなす
		Object item = relatedItem.getActiveItem();
		// This is an identity test: the link's item must be the very model object behind this
		// presentation.
		if (item == myModel) {
			relatedItem.setSelected(selected);
			relatedItems.add(relatedItem);
			relatedItems.addAll(relatedItem.getSurvivors(targetList));
		}

		return relatedItems;
	}

	/**
	 * 自分と深いリンク関係にあるエッジアイテムを取得します。<br>
	 * 
	 * @param targetList アイテムリスト
	 * @param myModel モデル
	 * @param linkItem エッジアイテム
	 * @return 連携しているアイテムのリスト
	 */
	private List collectOwnedEdge(List targetList,
														UModelElement myModel,
														SameNameElementLink linkItem) {
		List relatedItems = new ArrayList();

		// When this item has an active object, the link's placeholder for this item's own flag is
		// used; otherwise the placeholder for the opposite flag is used.
		Object placeholder = (getActiveObject() != null)
													? linkItem.getPlaceholder(selected)
													: linkItem.getPlaceholder(! selected);

		//リンクアイテムのモデルが 自分なら、関連している アイテムとみなす
		if (placeholder == myModel) {

			linkItem.setSelected(selected);
			relatedItems.add(linkItem);
			relatedItems.addAll(linkItem.getSurvivors(targetList));
		}

		return relatedItems;
	}

	/**
	 * ダイアグラムのリンクやノートリンクを取得します。<br>
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectDiagramItems(List targetList) {
		List relatedItems = new ArrayList();

		// This search is keyed on getActiveItem, which falls back to rightObject when leftObject
		// is null.
		Object myItem = getActiveItem();
		if (! (myItem instanceof IUPresentation)) return relatedItems;

		final IUPresentation myPresentation = (IUPresentation) myItem;

		UDiagram diagram = myPresentation.getDiagram();

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (selected == target.selected) continue;

			// RelatedItem targets are tested for relations on the same diagram, and ObjectLink
			// targets for note anchors.
			if (target instanceof RelatedItem) {
				relatedItems.addAll(collectSameDiagramLinks(myPresentation, diagram, target, targetList));
			} else if (target instanceof ObjectLink) {
				relatedItems.addAll(collectNoteAnchors(myPresentation, diagram, target, targetList));
			}
		}

		return relatedItems;
	}

	/**
	 * 同じダイアグラム内のリンクアイテムを取得します。<br>
	 * 
	 * @param myPresentation プレゼンテーション
	 * @param diagram 同じダイアグラム
	 * @param target サーチアイテム
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectSameDiagramLinks(IUPresentation myPresentation,
		 														UDiagram diagram,
		 														CompareItem target, List targetList) {
		List relatedItems = new ArrayList();

		Object targetObject = ((RelatedItem) target).getActiveItem();
		// Only targets whose active item is a presentation of this kind can relate, so any other
		// item gives an empty list.
		if (! (targetObject instanceof IJomtPresentation)) return relatedItems;

		// プレゼンテーション同士の関係からモデルを考慮して関連の有無を取得
		IJomtPresentation targetPresentation = (IJomtPresentation) targetObject;

		if (isRelatedPresentation((IJomtPresentation) myPresentation, targetPresentation)) {
			target.setSelected(selected);
			relatedItems.add(target);
			relatedItems.addAll(target.getSurvivors(targetList));
		}

		return relatedItems;
	}

	/**
	 * プレゼンテーション同士が関連しているかを返す。
	 * @param myPresentation このアイテムのプレゼンテーション
	 * @param targetPresentation 関連の有無を調べる対象アイテムのプレゼンテーション
	 * @return 関連があれば true 、なければ false
	 */
	private boolean isRelatedPresentation(IJomtPresentation myPresentation,
										  IJomtPresentation targetPresentation) {

		if (myPresentation instanceof IPartPresentation && targetPresentation instanceof IPartPresentation) {

			// Two parts relate only when this item has an active object; otherwise a part pair
			// returns false at once.
			if (getActiveObject() == null) return false;
			// 親プレゼンテーションが同じ場合
			if (myPresentation.getContainer().getId().equals(targetPresentation.getContainer().getId())) {

				// Sourceのアイテムがパーツだった場合。
				final UProperty myProperty = (UProperty) myPresentation.getModel();
				final UProperty targetProperty = (UProperty) targetPresentation.getModel();

				// When both parts are in the same container, they match if their names and types
				// are both equal, or if their types share an ID even though the names differ.
				// Parts in different containers fall through to the diagram test below.
				return (myProperty.getNameString().equals(targetProperty.getNameString())
							 && myProperty.getType().equivalent(targetProperty.getType()))
							|| myProperty.getType().equivalentByID(targetProperty.getType());
			}
		}

		// The diagrams are compared by reference, not by ID.
		if (myPresentation.getDiagram() != targetPresentation.getDiagram()) {
			return false;
		}
		// With an active object, the target matches if it lists this presentation as a client or
		// is this presentation's container. Without one, it matches if it lists this presentation
		// as a server or is contained by it. Association class and path targets also match on
		// clients, and association class anchors on servers, whichever side holds the object.
		return (getActiveObject() != null
						&& (targetPresentation.getClients().contains(myPresentation) ||
								myPresentation.getContainer() == targetPresentation))

					|| (getActiveObject() == null
						&& (targetPresentation.getServers().contains(myPresentation) ||
								targetPresentation.getContainer() == myPresentation))

					|| ((targetPresentation instanceof IAssociationClassPresentation
						|| targetPresentation instanceof IAssociationPathPresentation)
								&& targetPresentation.getClients().contains(myPresentation))

					|| (targetPresentation instanceof IAssociationClassAnchorPresentation
								&& targetPresentation.getServers().contains(myPresentation));
	}

	/**
	 * 自分にリンクされたノートアンカーを取得します。<br>
	 * 
	 * @param myPresentation プレゼンテーション
	 * @param diagram 同じダイアグラム
	 * @param target サーチアイテム
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectNoteAnchors(IUPresentation myPresentation,
		 													 UDiagram diagram,
		 													 CompareItem target, List targetList) {
		List relatedItems = new ArrayList();
		// Note anchors are gathered only for items that have no active object.
		if (getActiveObject() != null) return relatedItems;

		Object targetObject = target.getActiveObject();
		if (! (targetObject instanceof INoteAnchorPresentation)) return relatedItems;

		INoteAnchorPresentation targetPresentation = (INoteAnchorPresentation) targetObject;
		if (diagram != targetPresentation.getDiagram()) return relatedItems;
		// The anchor must point at this exact presentation object, on the same diagram instance.
		if (myPresentation == targetPresentation.getTargetPresentation()) {

			target.setSelected(selected);
			relatedItems.add(target);
			relatedItems.addAll(target.getSurvivors(targetList));
		}

		return relatedItems;
	}

	/**
	 * 自分がモデルの場合、その PresentationList にあたる ものを選択状態とします。
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectPresentationsOf(List targetList) {
		List relatedItems = new ArrayList();

		Object myItem = getActiveItem();
		// Only a model element with no active object looks for its presentations. The test uses
		// the list's contains, so the equals method of the presentation objects decides a match.
		if (getActiveObject() != null || ! (myItem instanceof UModelElement)) {
			return relatedItems;
		}

		List presentations = ((UModelElement) myItem).getPresentations();

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (! (target instanceof RelatedItem)) continue;
			if (selected == target.selected) continue;

			if (presentations.contains(target.getActiveObject())) {

				target.setSelected(selected);
				relatedItems.add(target);
				relatedItems.addAll(target.getSurvivors(targetList));
			}
		}

		return relatedItems;
	}

	/**
	 * 自分がコメントの場合、そのプレゼンテーションのクライアントにあたるアイテムを取得します。
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectCommentLinks(List targetList) {

		List relatedItems = new ArrayList();

		Object myItem = getActiveItem();
		if (getActiveObject() != null || ! (myItem instanceof UComment)) {
			return relatedItems;
		}
		UModelElement act = (UModelElement) myItem;
		// A comment without presentations returns early, and only the clients of its first
		// presentation are searched.
		if (act.getPresentations().isEmpty()) return relatedItems;

		IUPresentation presentation = (IUPresentation) act.getPresentations().get(0);
		List clients = presentation.getClients();

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (! (target instanceof RelatedItem)) continue;
			if (selected == target.selected) continue;

			if (clients.contains(target.getActiveObject())) {
				target.setSelected(selected);
				relatedItems.add(target);
				relatedItems.addAll(target.getSurvivors(targetList));
			}
		}

		return relatedItems;
	}

	/**
	 * ノートアンカーが結ぶノートのモデルにあたるアイテムを取得します。
	 * 
	 * @param targetList アイテムリスト
	 * @return 連携しているアイテムのリスト
	 */
	private List collectNoteTargets(List targetList) {
		List relatedItems = new ArrayList();

		Object myItem = getActiveObject();
		if (! (myItem instanceof IUPresentation)) return relatedItems;

		IUPresentation presentation = (IUPresentation) myItem;
		// ノートアンカーの場合のみ対象とする
		if (! (presentation instanceof INoteAnchorPresentation)) return relatedItems;

		List servers = presentation.getServers();
		List models = getNoteModels(servers);

		for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
			CompareItem target = (CompareItem) iterator.next();
			if (! (target instanceof RelatedItem)) continue;
			if (selected == target.selected) continue;

			CompareItem related = (RelatedItem) target;
			// Matches are tested on the target's active item against the note models taken from
			// the anchor's servers.
			if (models.contains(((RelatedItem) related).getActiveItem())) {
				target.setSelected(selected);
				relatedItems.add(target);
				relatedItems.addAll(target.getSurvivors(targetList));
			}
		}

		return relatedItems;
	}

	/**
	 * アンカーのサーバー要素からコメントモデルの配列を取得します。
	 * 
	 * @param servers サーバーリスト
	 * @return コメントモデルの配列
	 */
	private List getNoteModels(List servers) {
		List models = new ArrayList();
		// Only an anchor with exactly two servers yields models. For example, servers [note,
		// class] give the note's model alone, servers [note, note] give two models, and one or
		// three servers give none.
		if ((servers.size()) != 2) return models;

		if (servers.get(0) instanceof INotePresentation) {
			models.add(((INotePresentation) servers.get(0)).getModel());
		}
		if (servers.get(1) instanceof INotePresentation) {
			models.add(((INotePresentation) servers.get(1)).getModel());
		}

		return models;
	}
	
	/******************************  Other Methods *************************/

	/**
	 * アクティブなアイテムを取得します。
	 */
	public Object getActiveItem() {
		// leftObject wins whenever it is non-null, so an item holding objects on both sides
		// reports the left one.
		return (leftObject != null) ? leftObject : rightObject;
	}

	/**
	 * 文字表現を取得します。
	 * 
	 * @return 文字表現
	 */
	public String toString() {
		// The label follows which side holds the object: the base-only text when leftObject is
		// present, the reference-only text otherwise.
		return (leftObject != null) ? localize("projectview.item.only_exist_in_base.label") //$NON-NLS-1$
																: localize("projectview.item.only_exist_in_reference.label");//$NON-NLS-1$
	}
	
	/**
	 * プレースホルダオブジェクトを返します。
	 * このアイテムではフラグに関係なくアクティブなアイテムを返します。
	 * 
	 * @param flag 返すプレースホルダのフラグ
	 */
	public Object getPlaceholder(boolean flag) {
		// The flag is ignored, so both values return the same object as getActiveItem.
		return (leftObject != null) ? leftObject : rightObject;
	}
	
	/**
	 * 位置変換処理を行うかどうかを返します。
	 */
	public boolean transformFlag(boolean flag) {

		// Dependencies that SimpleDependency.isHideDependency reports as hidden defer to the
		// superclass. Everything else is transformed exactly when leftObject is non-null.
		if (getActiveItem() instanceof UDependency) {
			if (SimpleDependency.isHideDependency((UDependency) getActiveItem()))
				return super.transformFlag(flag);
		}

		return (leftObject != null);
	}
}
