/*
 * Moves the selected sibling topics of a mind map one step up or down among their parent's
 * children, in a single transaction. execute takes the active editor's selection; extractTopics
 * collapses it to its topmost selected topics, records their common parent in parentTopic and
 * sorts them by child order. moveTopics then applies computeTargetIndex and shouldFlipSide to the
 * first topic (up) or the last topic (down) to choose the insert index and side, and placeTopics
 * reinserts the block. Among non-root siblings the move wraps around at the ends; among root
 * children, a topic leaving the end of one side moves onto the other.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.DiagramOption;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationEdgeScroller;

public class MMChangeTopicOrderCommand extends BaseCommand {
	
	/**
	 * Upward/Downward移動方向
	 */
	private String direction = "" ; //$NON-NLS-1$
	/** 対象のエディタビュー. */
	private DiagramEditorView view;
	/**
	 * 親トピック.
	 * Parent topic.
	 */
	private IMMTopicPresentation parentTopic = null;
	
	/**
	 * インスタンスを構築します。
	 */
	public MMChangeTopicOrderCommand() {
	}
	
	/**
	 * computeTargetIndex and shouldFlipSide act only on "UP" and "DOWN"; when picking the block's
	 * edge topic, moveTopics treats every value other than "UP" like a downward move.
	 */
	public void setParameter(String direction) {
	    this.direction = direction;
	}
	
	public void execute() {
	    try {
	        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
	        view = AppContext.sessionManager.getActiveDiagramEditor();
	        // Only mind map diagrams are handled; the view is kept in the field so that moveTopics
	        // can reach its diagram.
	        if (!MindMapUtil.isMindMap(view.getDiagram2())) {
	            return;
		    }
	        // 選択した子要素を取得
	        IMMTopicPresentation[] descendants = extractTopics(view.getPresentations());
	        if (descendants == null) {
	            return;
	        }
	        // A lone child of a non-root parent has no sibling to trade places with; root children
	        // still proceed because they can change sides.
	        if (!parentTopic.isRoot() && parentTopic.getChildren().size() == 1) {
			    return;
			}
	        // マインドマップでは、modelを直接編集
	        try {
	            doc.startTransaction();
	            moveTopics(descendants);
	            // The row offset is switched to 2 only for the commit and restored afterwards.
	            DiagramOption option = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
                int layoutMode = option.getRowOffset();
                option.setRowOffset(2);
				doc.commitTransaction();
                option.setRowOffset(layoutMode);
	
	            // レイアウト後、選択トピックの中心付近へスクロールする
	            keepCenter(view);
	
	        } catch (BadTransactionException ex) {
	            MessageView.reportException(ex);
	            doc.rollbackTransaction();
	        } catch (RuntimeException ex) {
	            MessageView.reportException(ex);
	            // Runtime failures are reported and rolled back here rather than rethrown.
	            doc.rollbackTransaction();
	        }
	    } catch (Exception ex) {
	        MessageView.reportException(ex);
	    }
	}
	
	// TOPICのみをとる。同一のparentが1つのみかを判断し除去
	private IMMTopicPresentation[] extractTopics(IUPresentation[] selection) {
		List descendants = null;
		
		descendants = new ArrayList();
		for (int i = 0; i < selection.length; i++) {
		    if (selection[i] instanceof IMMTopicPresentation) {			
		        descendants.add(selection[i]);
		    } else if (selection[i] instanceof IMMEdgePresentation ||	
			           selection[i] instanceof IMMBoundaryPresentation ||	
			           selection[i] instanceof IMMLinkPresentation) {	
		    } else {
		        return null;
		    }
		}
		// Descendants of other selected topics are dropped first, so the common-parent check sees
		// only the top of each selected branch.
		descendants = collapseToAncestors(descendants);		

		if (descendants == null || descendants.size() <= 0) {
		    return null;
		}
	
		// 共通の親を持つかを確認
	    if (!haveCommonParent(descendants)) {
		    return null;
	    }
	
		return sortByChildOrder(descendants);
	}
	
	// 選択された要素の祖先も選択されている場合、
	// 最上位の選択された祖先に置き換える
	private List collapseToAncestors(List descendants) {
		// Each topic is replaced by its highest selected ancestor, found by walking parents up to
		// the root and keeping the last selected one met; duplicates are dropped, keeping
		// first-seen order. Example: selecting A, its child B and B's child C yields only A.
		List ancestors = new ArrayList();

		// parentが選択対象に入っている場合、子供を排除
		for (int i = 0; i < descendants.size(); i++) {
			IMMTopicPresentation topic = (IMMTopicPresentation) descendants.get(i);
			IMMTopicPresentation parent = null;
			while (!topic.isRoot()) {
				topic = topic.getParent();
				if (descendants.contains(topic)) {
					parent = topic;
				}
			}
			if (parent == null) {
				parent = (IMMTopicPresentation) descendants.get(i);
			}
	        if (!ancestors.contains(parent)) {
	    		ancestors.add(parent);
	        }
		}		
		return ancestors;
	}

	/**
	 * Clears each topic's fixed horizontal position, then orders the topics by their index in
	 * parentTopic's children.
	 */
	private IMMTopicPresentation[] sortByChildOrder(List descendants) {
	    IMMTopicPresentation[] properDescendants = new IMMTopicPresentation[descendants.size()];
	    for (int i = 0; i < descendants.size(); i++) {
			IMMTopicPresentation topic = (IMMTopicPresentation) descendants.get(i);
	        topic.setFixHorizontalPosition(false);
			properDescendants[i] = topic;
	    }
	
		List childOrder = parentTopic.getChildren();
		for (int i = 0; i < properDescendants.length - 1; i++) {
			for (int j = i + 1; j < properDescendants.length; j++) {
	    		int firstIndex = childOrder.indexOf(properDescendants[i]);
				int secondIndex = childOrder.indexOf(properDescendants[j]);
				if (firstIndex > secondIndex) {
					IMMTopicPresentation swap = properDescendants[i];
					properDescendants[i] = properDescendants[j];
					properDescendants[j] = swap;
				}
			}
	    }
	
		return properDescendants;
	}
	
	/**
	 * A selected root fails the check; parentTopic is taken from the first topic only while that
	 * field is still null.
	 */
	private boolean haveCommonParent(List descendants) {
	    Iterator iter = descendants.iterator();
	    while (iter.hasNext()) {
	        IMMTopicPresentation t = (IMMTopicPresentation) iter.next();
		    if (t.isRoot()) {
				return false;
			}
	        if (parentTopic == null) {
	            parentTopic = t.getParent();
	        } else if (t.getParent() != parentTopic) {
	            return false;
	        }
	    }
		return true;
	}
	
	/**
	 * The block's edge topic in the direction of travel decides the index and the side. Up moves,
	 * and down moves that wrap to index 0, place the topics at rising indexes; other down moves
	 * reuse one index, because each removal shifts the later siblings back by one.
	 */
	private void moveTopics(IMMTopicPresentation[] descendants) {
	    IMMTopicPresentation targetTopic = null;
	    if (direction.equals("UP")) {	
	        targetTopic = descendants[0];	
	    } else {	
	        targetTopic = descendants[descendants.length - 1];	
	    }	
	    int index = computeTargetIndex(targetTopic);
	    // shouldFlipSide returning true means the block ends on the left side; false means the
	    // right.
	    String position = shouldFlipSide(targetTopic)?	
	        "left" : "right";	
	    // 位置を移す
	    if (direction.equals("UP") || (direction.equals("DOWN") && index == 0)) { //$NON-NLS-1$
	        placeTopics(descendants, index, position, true);
	    } else {
	        placeTopics(descendants, index, position, false);
	    }
	    UMindMapDiagram diagram = (UMindMapDiagram) view.getDiagram2();
		diagram.startLayout(false);
	}
	
	/**
	 * Each topic's subtree takes the new side and its edge is re-pointed at parentTopic. Example
	 * with children A, B, C, D: moving C and D up gives index 1 and yields A, C, D, B; moving A
	 * and B down gives index 2, and both inserts at 2 yield C, A, B, D.
	 */
	private void placeTopics(IMMTopicPresentation[] descendants, int index, String position, boolean isUp) {
	    for (int i = 0; i < descendants.length; i++) {
			descendants[i].setPosition(position);
	        setSubtreePosition(descendants[i], position);
	        descendants[i].getEdge().setParentTopic(parentTopic);
	        parentTopic.removeChildren(descendants[i]);
	        parentTopic.addChildren(descendants[i], index);
	        if (isUp) {
	        	index++;
	        }
	    }
	}
	
	/**
	 * Indexes refer to the parent's full children list. Under the root, a topic with a same-side
	 * neighbour in the direction of travel takes that neighbour's index. At the end of its side it
	 * takes the other side's last child index plus 1 (up) or first child index minus 1 (down), and
	 * the result is clamped to at least 0.
	 */
	private int computeTargetIndex(IMMTopicPresentation descendant) {	
		int index = -1;
		IMMTopicPresentation parent = descendant.getParent();	
		List neighbors = parent.getChildren();	
		int descendantIndex = neighbors.indexOf(descendant);
	
		if (parent.isRoot()) {
			if (descendant.getPosition().equals("right")) {
				if (direction.equals("UP")) {				
					// 直前の右側のトピック
					IMMTopicPresentation upper = descendant
						.getPreChildTopic();
					if (upper == null) {
						IMMTopicPresentation leftLastChild = parent
							.getLeftLastChild();		
						index = neighbors.indexOf(leftLastChild) + 1;
					} else {
						index = neighbors.indexOf(upper);
					}
				} else if (direction.equals("DOWN")) {	
					// 直後の右側のトピック
					IMMTopicPresentation lower = descendant
						.getNextChildTopic();
					if (lower == null) {
						IMMTopicPresentation leftFirstChild = parent
							.getLeftFirstChild();
						index = neighbors.indexOf(leftFirstChild) - 1;
					} else {
						index = neighbors.indexOf(lower);
					}
				}
			} else if (descendant.getPosition().equals("left")) {		
				if (direction.equals("UP")) {				
					// 直前の左側のトピック
					IMMTopicPresentation upper = descendant
						.getPreChildTopic();
					if (upper == null) {
						IMMTopicPresentation rightLastChild = parent
							.getRightLastChild();
						index = neighbors.indexOf(rightLastChild) + 1;
					} else {
						index = neighbors.indexOf(upper);
					}
				} else if (direction.equals("DOWN")) {		
					// 直後の左側のトピック
					IMMTopicPresentation lower = descendant
						.getNextChildTopic();
					if (lower == null) {
						IMMTopicPresentation rightFirstChild = parent
							.getRightFirstChild();
						index = neighbors.indexOf(rightFirstChild) - 1;
					} else {
						index = neighbors.indexOf(lower);
					}
				}
			}
			index = Math.max(index, 0);
		} else {
			// Non-root siblings step by one and wrap: with 4 children, index -1 becomes 3 and
			// index 4 becomes 0.
			if (direction.equals("UP")) {	
				index = descendantIndex -1;
			} else if (direction.equals("DOWN")) {	
				index = descendantIndex +1;
			}
			if (index == -1) {
				index = neighbors.size() - 1;
			} else if (index == neighbors.size()) {
				index = 0;
			}
		}
	
		return index;
	}

	/**
	 * Returns whether the block ends on the left. Under the root, a right topic goes left only at
	 * the end of its side in the direction of travel, and a left topic stays left only when it has
	 * a same-side neighbour that way; below the root, the parent's side is kept.
	 */
	private boolean shouldFlipSide(IMMTopicPresentation descendant) {
		boolean withFlip = false;	

		IMMTopicPresentation parent = descendant.getParent();	
		if (parent.isRoot()) {
			if (descendant.getPosition().equals("right")) {
				if (direction.equals("UP")) {				
					// 直前の右側のトピック
					IMMTopicPresentation upper = descendant
						.getPreChildTopic();
					if (upper == null) {
						withFlip = true;
					}
				} else if (direction.equals("DOWN")) {		
					// 直後の右側のトピック
					IMMTopicPresentation lower = descendant
						.getNextChildTopic();
					if (lower == null) {
						withFlip = true;
					}
				}
			} else if (descendant.getPosition().equals("left")) {		
				if (direction.equals("UP")) {				
					// 直前の左側のトピック
					IMMTopicPresentation upper = descendant
						.getPreChildTopic();
					if (upper != null) {
						withFlip = true;
					}
				} else if (direction.equals("DOWN")) {		
					// 直後の左側のトピック
					IMMTopicPresentation lower = descendant
						.getNextChildTopic();
					if (lower != null) {
						withFlip = true;
					}
				}
			}
		} else {
			withFlip = parent.getPosition().equals("left");
		}
	
		return withFlip;
	}
	
	/**
	 * Recursively gives every descendant the new side.
	 */
	private void setSubtreePosition(IMMTopicPresentation p, String targetPosition) {
	    List children = p.getChildren();
	    for (int i = 0; i < children.size(); i++) {
	        IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
	        child.setPosition(targetPosition);
	        setSubtreePosition(child, targetPosition);
	    }
	}
	
	/**
	 * レイアウト後、選択トピックの中心付近へスクロールします。
	 *
	 * @param view エディタビュー。
	 */
	private void keepCenter(DiagramEditorView view) {
		// Scrolls toward the centre of the last topic in the editor's presentations, converted to
		// screen coordinates; the point stays 0,0 if there is no topic.
		if (view == null) {
		    return;
		}
	    double centerX = 0;
	    double centerY = 0;
	    UPresentation[] presentations = view.getPresentations();
		for (int i = 0; i < presentations.length; i++) {
			if (presentations[i] instanceof IMMTopicPresentation) {
				IMMTopicPresentation topic = (IMMTopicPresentation) presentations[i];
			    centerX = topic.getCenterX();
			    centerY = topic.getCenterY();
		    }
		}
	    CoordinateMapper vp = view.getViewport();
	    centerX = vp.toScreenX(centerX);
	    centerY = vp.toScreenY(centerY);
	    PresentationEdgeScroller scroller = new PresentationEdgeScroller(view);
	    scroller.scrollToRects(presentations, centerX, centerY);
	}
}
