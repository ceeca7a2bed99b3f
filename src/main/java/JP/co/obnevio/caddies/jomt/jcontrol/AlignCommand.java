/*
 * Base for the align commands. execute gathers the selection from the active diagram editor and
 * requires at least two alignable items. It then drops nested elements and frames and runs
 * alignGroups inside one document transaction, which is rolled back on failure. alignGroups splits
 * the alignable items into one group per activity-diagram lane plus a remainder, and for each
 * non-empty group it calls the subclass's alignPresentations, pushes items back inside their lane
 * and resizes labels. Subclasses set the geometry and choose which lanes count by overriding
 * hasSwimlanes, hasSwimlaneParents, getDiagramPartitions and isAlignable. Once the selection field
 * is set, later executions reuse it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.ElementUtil;
import unnamed.MindMapUtil;
import unnamed.SwimlaneUtils;
import unnamed.DiagramEditorView;

/**
 * モデル要素をそろえるコマンドクラスです。
 * モデル要素の選択処理を行い、presentation が
 * IRectPresentation のものだけをそろえます。
 * 処理自体は、各サブクラスが提供します
 */
public abstract class AlignCommand extends BaseCommand {

	/**
	 * そろえる対象として選択された presentation
	 */
	public IUPresentation[] selection = null;

	/**
	 * @see BaseCommand#execute()
	 */
	public void execute() {
		try {
			// A preset selection skips the editor lookup, including the mind-map and read-only
			// checks.
			if (selection == null) {
				DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
				if (view == null) {
					return;
				}

				UDiagram diagramForBoundsColculation = view.getDiagram2();
				// Mind maps are excluded as well as read-only diagrams.
				if (MindMapUtil.isMindMap(diagramForBoundsColculation)) {
					return;
				} else if (diagramForBoundsColculation.isReadOnly()) { // 読み取り専用の図では Align しない
					return;
				}
				selection = view.getPresentations();
			}
			if (selection == null || selection.length == 0) {
				return;
			}
			// Counting works on the unfiltered selection; a swimlane selected on its own counts
			// its contents instead, so one lane holding two shapes is enough.
			if (countAlignable() < 2) {
				return;
			}
			// Nested elements are removed before frames; both steps rewrite the selection field,
			// which alignGroups later reads through getAlignableItems.
			filterSelection();
			
			removeFrames();
			
			EntityStore ctx = AppContext.recentHistory.getCurrentProject().doc;
			// All moves share one transaction: a BadTransactionException is reported and rolled
			// back, while a runtime exception is rolled back and rethrown to the outer handler,
			// which reports it.
			try {
				ctx.startTransaction();
				alignGroups();
				ctx.commitTransaction();
			} catch (BadTransactionException bte) {
				MessageView.reportException(bte);
				ctx.rollbackTransaction();
			} catch (RuntimeException rte) {
				ctx.rollbackTransaction();
				throw rte;
			}
		} catch (Exception exc) {
			MessageView.reportException(exc);
		}
	}

	/**
	 * swimlane で分けられた入れ物の中で align.
	 */
	public void alignGroups() {
		// Each group is aligned on its own, so items in different lanes are lined up only with the
		// items in their own lane.
		List gs = groupBySwimlane();
		for (Iterator iter = gs.iterator(); iter.hasNext();) {
			List items = (List) iter.next();
			// Lanes that hold none of the items give empty groups, which are skipped here.
			if ((items != null) && (!items.isEmpty())) {
				alignPresentations(items);
				clipToSwimlanes(items);
				resizeLabels(items);
			}
		}
	}

	/**
	 * items(IRectPresentation の List) を features の所属する swimlane に合わせる。
	 */
	private void clipToSwimlanes(List items) {
		// Horizontal clamping uses the lane found for the first item only and applies it to every
		// item in the group.
		if (hasSwimlanes(items)) {
			IUPresentation head = (IUPresentation) items.get(0);
			ISwimlanePresentation hswm = findSwimlane(head);
			if (hswm != null) {
				clipHorizontally(items, hswm);
			}
		}
		// In the same way, vertical clamping uses the owner lane of the first item.
		if (hasSwimlaneParents(items)) {
			IUPresentation head = (IUPresentation) items.get(0);
			ISwimlanePresentation vswm = findOwnerSwimlane(head);
			if (vswm != null) {
				clipVertically(items, vswm);
			}
		}
	}

	/**
	 * features の所属する swimlane が swm であるとき、feature が swm よりも左右へ突出していれば swm の内部へずらす。
	 */
	private void clipHorizontally(List items, ISwimlanePresentation swm) {
		Pnt2d loc = swm.getLocation();
		double min = loc.x;
		// Example: a lane at x 100 with width 200 gives the range 100 to 300, so an item at x 280
		// with width 50 moves to x 250.
		double max = loc.x + swm.getWidth();
		for (int i = 0; i < items.size(); i++) {
			IUPresentation item = (IUPresentation) items.get(i);
			if (item instanceof IRectPresentation) {
				// Object flow states are never clamped and may stay outside the lane.
				if (item instanceof IObjectFlowStatePresentation) {
					continue;
				}

				clampX(min, max, (IRectPresentation) item);
			}
		}
	}

	/**
	 * features の所属する swimlane が swm であるとき、feature が swm よりも上下へ突出していれば swm の内部へずらす。
	 */
	private void clipVertically(List items, ISwimlanePresentation swm) {
		Pnt2d loc = swm.getLocation();
		double min = loc.y;
		// The vertical range uses the lane's span instead of a height.
		double max = loc.y + swm.getSpan();
		for (int i = 0; i < items.size(); i++) {
			IUPresentation item = (IUPresentation) items.get(i);
			if (item instanceof IRectPresentation) {
				if (item instanceof IObjectFlowStatePresentation) {
					continue;
				}

				clampY(min, max, (IRectPresentation) item);
			}
		}
	}

	/** alignY. */
	private void clampY(double min, double max, IRectPresentation item) {
		Pnt2d loc = item.getLocation();
		// The location object is edited in place and then written back with setLocation, so the
		// change goes through the presentation's setter.
		if (loc.y < min) {
			loc.y = min;
			item.setLocation(loc);
		} else if (loc.y + item.getHeight() > max) {
			loc.y = max - item.getHeight();
			item.setLocation(loc);
		}
	}

	/** alignX. */
	private void clampX(double min, double max, IRectPresentation item) {
		Pnt2d loc = item.getLocation();
		// The left edge is checked first; the right edge is tested only when the left edge is
		// already inside the range.
		if (loc.x < min) {
			loc.x = min;
			item.setLocation(loc);
		} else if (loc.x + item.getWidth() > max) {
			loc.x = max - item.getWidth();
			item.setLocation(loc);
		}
	}

	/**
	 * swimlane が変更されれば、label presentation の位置も変更されるので resize.
	 */
	private void resizeLabels(List items) {
		for (int i = 0; i < items.size(); i++) {
			IUPresentation item = (IUPresentation) items.get(i);
			if (item instanceof ILabelPresentation) {
				ILabelPresentation label = (ILabelPresentation) item;
				label.resize();
			}
		}
	}

	/**
	 * 引数で指定された Presentation の座標をアラインします。
	 * 
	 * @param presentations
	 *            presentaion のリスト
	 */
	public abstract void alignPresentations(List presentations);

	/**
	 * 選択された要素に swimlane の子があれば true.
	 */
	public boolean hasSwimlanes(List presentations) {
		// Returns true as soon as one item lies in a vertical lane; each element is cast to
		// IRectPresentation, which holds for items produced by getAlignableItems.
		for (Iterator i = presentations.iterator(); i.hasNext();) {
			IRectPresentation rpre = (IRectPresentation) i.next();
			if (findSwimlane(rpre) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 選択された要素に swimlane が親である要素が存在すれば true.
	 */
	public boolean hasSwimlaneParents(List presentations) {
		for (Iterator i = presentations.iterator(); i.hasNext();) {
			IRectPresentation rpre = (IRectPresentation) i.next();
			if (findOwnerSwimlane(rpre) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 対象となる Presentation 数を返します。
	 * 
	 * @return align の対象となる Presentation 数
	 */
	public int countAlignable() {
		return getAlignableItems().size();
	}

	/**
	 * アライメントの対象となるアイテム集合を返します。
	 * 
	 * @return IUPresentation のリスト
	 */
	public List getAlignableItems() {
		// Builds the list from the selection, or from a lone swimlane's contents. It keeps only
		// alignable presentations and skips an interface shown as an icon whose partner is already
		// in the list, so only one of the pair is added.
		List list = new ArrayList();
		List src = getSelectedContents();
		if (src == null) {
			return list;
		}
		for (int i = 0; i < src.size(); i++) {
			Object obj = src.get(i);
			if (obj instanceof IUPresentation) {
				IUPresentation pre = (IUPresentation) obj;
				if (isAlignable(pre)) {
					if (pre instanceof IClassifierPresentation) {
						if (hasPartnerInList(list,
								(IClassifierPresentation) pre)) {
							continue;
						}
					}
					list.add(obj);
				}
			}
		}
		return list;
	}

	private boolean hasPartnerInList(List list, IClassifierPresentation pre) {
		// Only interfaces in icon status are checked; any other classifier never matches a
		// partner.
		if (pre.isInterfaceAndInIconStatus()) {
			List partners = pre.getPartner();
			for (Iterator i = partners.iterator(); i.hasNext();) {
				if (list.contains(i.next())) {
					return true;
				}
			}
		}
		return false;
	}

	private List getSelectedContents() {
		List src = null;
		// A lone selected swimlane stands for its contents, so aligning a lane aligns what it
		// holds.
		if (selection.length == 1 && (selection[0] instanceof ISwimlanePresentation)) {
			ISwimlanePresentation swm = (ISwimlanePresentation) selection[0];
			src = swm.getContents();
		} else {
			src = Arrays.asList(selection);
		}
		return src;
	}

	/**
	 * 指定された Presentation が Alignable(IRectPresentation)なものだけフィルタする。
	 * 
	 * @param pre
	 *            フィルタ対象の Presentation
	 * @return Alignable な Presentation ならば true
	 */
	public boolean isAlignable(IUPresentation pre) {
		// Activations, classifier roles, messages, swimlanes and ports are rectangles too, but
		// they are excluded here.
		if (pre instanceof IRectPresentation
				&& !(pre instanceof IActivationPresentation)
				&& !(pre instanceof IClassifierRolePresentation)
				&& !(pre instanceof IMessageCLPresentation)
				&& !(pre instanceof ISwimlanePresentation)
				&& !(pre instanceof IPortPresentation)) {
			return true;
		}
		return false;
	}

	/**
	 * 移動した後の処理です。このクラスでは何もしません。
	 * 
	 * @param pre
	 *            IUPresentation (Link でない!)
	 */
	public void afterMove(IUPresentation pre) {
	}

	/**
	 * 移動時に最上位のみを動かします。
	 */
	private void filterSelection() {
		List l = filterTopLevel(Arrays.asList(selection));
		int count = l.size();
		// If the filter leaves nothing, the previous selection array is kept unchanged.
		if (count > 0) {
			selection = (IUPresentation[]) l
					.toArray(new UPresentation[count]);
		}
	}
	
	private void removeFrames() {
		List l = excludeFrames(Arrays.asList(selection)); 
		int count = l.size();
		if (count > 0) {
			selection = (IUPresentation[]) l.toArray(new UPresentation[count]);
		}
	}
	
	private List excludeFrames(List selection2) {
		List newList = new ArrayList();
		for (Iterator iter = selection2.iterator(); iter.hasNext();) {
			 // Every selected element is cast to IJomtPresentation, so the selection may only hold
			 // that type.
			 IJomtPresentation element = (IJomtPresentation) iter.next();
			 if (element instanceof IFramePresentation == false) {
				 newList.add(element);
			 }
		}
		return newList;
	}

	/**
	 * 対象となる最上位の要素を導出します。
	 * 
	 * @param v
	 *            下位なものも含めた全体リスト
	 * @return 最上位のリスト
	 */
	public List filterTopLevel(List v) {
		List list = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();) {
			Object obj = i.next();
			// A state vertex stays only when its model is a UStateVertex whose container is null
			// or is in the collection that ElementUtil.getStateMachineTops returns for the project
			// root; any other presentation stays only when it has no container.
			if (obj instanceof IStateVertexPresentation) {
				Collection stateMachines = ElementUtil
						.getStateMachineTops(AppContext.recentHistory.getCurrentProject().doc.getRoot());
				IStateVertexPresentation pre = (IStateVertexPresentation) obj;
				UModelElement me = pre.getModel();
				if (!(me instanceof UStateVertex)) {
					continue;
				}
				UStateVertex src = (UStateVertex) me;
				if (src.getContainer() != null) {
					if (!stateMachines.contains(src.getContainer())) {
						continue;
					}
				}
				list.add(obj);
			} else {
				IJomtPresentation p = (IJomtPresentation) obj;
				if (p.getContainer() == null) {
					list.add(obj);
				}
			}
		}
		return list;
	}

	/**
	 * feature の所属する (垂直方向の) swimlane を取る。
	 */
	public ISwimlanePresentation findSwimlane(IUPresentation feature) {
		if (feature == null) {
			return null;
		}
		// Outside activity diagrams this lookup always returns null.
		if (feature.getDiagram() instanceof UActivityDiagram) {
			UActivityDiagram ad = (UActivityDiagram) feature.getDiagram();
			UModelElement element = feature.getModel();
			UPartition subpartition = SwimlaneUtils.verticalPartitionContaining(ad, element);
			if (subpartition != null) {
				return (ISwimlanePresentation) subpartition.getPresentations()
						.get(0);
			}
		}
		return null;
	}

	/**
	 * feature を所有者とする (水平方向の) swimlane を取る。
	 */
	public ISwimlanePresentation findOwnerSwimlane(IUPresentation feature) {
		if (feature == null) {
			return null;
		}
		if (feature.getDiagram() instanceof UActivityDiagram) {
			UActivityDiagram ad = (UActivityDiagram) feature.getDiagram();
			UModelElement owner = feature.getModel();
			UPartition partition = SwimlaneUtils
					.horizontalPartitionContaining(ad, owner);
			if (partition != null) {
				return (ISwimlanePresentation) partition.getPresentations()
						.get(0);
			}
		}
		return null;
	}

	/**
	 * 対象となるアイテムリストを swimlane 毎のアイテムリストに分割して返す。
	 */
	public List groupBySwimlane() {
		List result = new ArrayList();
		List items = getAlignableItems();
		// When no item belongs to a lane, the whole item list forms one group.
		if (hasSwimlanes(items) || hasSwimlaneParents(items)) {
			UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
			if (diagram instanceof UActivityDiagram) {
				List swms = getDiagramPartitions((UActivityDiagram) diagram);
				for (Iterator i = swms.iterator(); i.hasNext();) {
					ISwimlanePresentation swm = (ISwimlanePresentation) i.next();
					List contents = swm.getContents();
					// Items are removed from the working list once assigned, so an item found in
					// two partitions joins only the first one in getDiagramPartitions order.
					List dup = intersect(contents, items);
					result.add(dup);
					items.removeAll(dup);
				}
				result.add(items); // swimlane外の残りがあれば、これもグループとして対象とする．
			} else {
				result.add(items);
			}
		} else {
			result.add(items);
		}
		return result;
	}

	/**
	 * 縦横を統合したパーティション集合を返す。
	 */
	public List getDiagramPartitions(UActivityDiagram ad) {
		// The subclasses shown narrow this to vertical or horizontal lanes sorted by position.
		return SwimlaneUtils.allLanePresentations(ad);
	}

	private List intersect(List a, List b) {
		List result = new ArrayList();
		for (Iterator i = b.iterator(); i.hasNext();) {
			Object obj = i.next();
			// Keeps the order and duplicates of b; a decides membership only.
			if (a.contains(obj)) {
				result.add(obj);
			}
		}
		return result;
	}
}
