/*
 * Moves the selected sibling topics of a mind map one level up or down, or across the root, inside
 * a model transaction. execute gathers topics from the selection: extractTopics fixes their shared
 * parent in parentTopic and sorts them by child order. findTargetParent then compares the topics'
 * side with the requested direction, sets sameSide, and picks either a neighbouring sibling as the
 * new parent or the grandparent. When there is no target but the topics are root children all on
 * one side, asChildren sends them to the root's other side instead. After reparenting, the topics
 * are resized, the diagram is laid out, the transaction is committed and the view is scrolled.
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
import unnamed.PresentationEdgeScroller;

/**
 *
 * マインドマップのトピックの上位、下位移動コマンド。
 *
 */
public class MMChangeTopicLevelCommand extends BaseCommand {
	
	/** 移動方向 (left or right). */
	private String direction = "" ; //$NON-NLS-1$
	
	/** 親トピック. */
	private IMMTopicPresentation parentTopic = null;
	
	/**
	 * 移動方向が選択した descendant の側と同じかどうか.
	 * A boolean value indicating whether the move direction is the same as the side of the selected descendants.
	 */
	private boolean sameSide = false;
	
	/**
	 * ルートの反対側へ移動するかどうか.
	 * A boolean indicating whether the items should be moved to the opposite side of the root.
	 */
	private boolean asChildren = false;
	
	/** 対象配列。 */
	private IUPresentation[] selection;
	/** トランザクションの処理をするかどうか。 */
	private boolean transactional = true;
	/** 対象のマインドマップ。 */
	private UMindMapDiagram diagram;
	/**
	 * インスタンスを構築します。
	 */
	public MMChangeTopicLevelCommand() {
	}
	
	/**
	 * コマンドの移動方向を設定します。
	 *
	 * @param direction 移動方向。
	 */
	public void setParameter(String direction) {
	    // In findTargetParent only the exact value "RIGHT" counts as a rightward move; any other
	    // value, including the default empty string, acts as a move to the left.
	    this.direction = direction;
	}
	
	/**
	 * コマンドを実行します。
	 */
	public void execute() {
	    try {
	        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
	        // A diagram given through setDiagram takes precedence; otherwise the active editor's
	        // diagram is used, but only when it is a mind map.
	        if (diagram == null) {
	            if (view != null && view.getDiagram2() instanceof UMindMapDiagram) {
					diagram = (UMindMapDiagram) view.getDiagram2();
				}
	        }
	        if (diagram == null) {
			    return;
			}
	
	        // 対象配列
	        if (selection == null) {
	            // Without an explicit setSelection, the active editor's presentations are the
	            // input.
	            selection = view.getPresentations();
	        }
	        // 選択した子要素を取得
	        IMMTopicPresentation[] descendants = extractTopics(selection);
	        // 対象親要素を取得
	        IMMTopicPresentation targetParent = findTargetParent(descendants);
	        // extractTopics returns null for a selection that is empty, holds anything other than
	        // topics, edges, boundaries or links, includes the root, or mixes parents;
	        // findTargetParent has already returned null for that input, so this check is what
	        // stops the command.
	        if (descendants == null) {
			    return;
			}
	        // No target parent means either a move away from the root with no usable neighbour, or
	        // a promotion of root children; only the latter, with every topic on one side,
	        // continues as a move to the root's other side.
	        if (targetParent == null) {
	            if (sameSide || (!isSingleSide(descendants))) {
				    return;
				}
	            asChildren = true;
	        }
	        // マインドマップでは、modelを直接編集
	        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
	        // open records that this method started a transaction which is not yet committed, so
	        // the RuntimeException handler rolls back only such a transaction.
	        boolean open = false;
	        try {
	        	// With transactional false, no start, commit or rollback happens here and the
	        	// layout-mode switch around the commit is skipped too.
	        	if (transactional) {
	        		doc.startTransaction();
	        		open = true;
	        	}
	            if (asChildren) {
	                moveToOppositeSide(descendants);
	            } else {
	                attachTo(descendants, targetParent);
	            }
	            // A whole-diagram layout runs once before the per-topic resizing, then again for
	            // each auto-resizing topic with that topic's side.
	            diagram.startLayout(false);
	            for (int i = 0; i < descendants.length; i++) {
				    // Auto-resizing topics are resized and laid out for their side; the others are
				    // only marked changed and have their height recomputed.
				    if (descendants[i].getAutoResize()) {
						descendants[i].resize();
						diagram.startLayout(descendants[i].getPosition());
					} else {
						descendants[i].setChanged();
						descendants[i].resizeWithAutoHeight();
					  }
	            }
	            if (transactional) {
	            	// コミット中はレイアウトモードを一時的に切り替える
	            	DiagramOption option = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
	            	// The current row offset is saved and restored after the commit, so the value
	            	// 2 applies only while committing.
	            	int layoutMode = option.getRowOffset();
	            	option.setRowOffset(2);
	            	doc.commitTransaction();
	            	// Cleared right after the commit so that a later RuntimeException, for example
	            	// from keepCenter, does not roll back a committed transaction.
	            	open = false;
	                option.setRowOffset(layoutMode);
	            }
	            // レイアウト後、選択トピックの中心付近へスクロールする
	            keepCenter(view);
	
	        } catch (BadTransactionException ex) {
	            MessageView.reportException(ex);
	            // Rolls back only when this command started the transaction.
	            if (transactional) {
	            	doc.rollbackTransaction();
	            }
	        } catch (RuntimeException ex) {
	            if (open) {
	            	doc.rollbackTransaction();
	            }
	            // Rethrown after the rollback; the outer handler below reports it.
	            throw ex;
	        }
	    } catch (Exception ex) {
	        MessageView.reportException(ex);
	    }
	}
	
	/**
	 * True when every topic shares the first topic's side; the array must not be empty.
	 */
	private boolean isSingleSide(IMMTopicPresentation[] descendants) {
	    if (!allSamePosition(descendants)) {
		    return false;
		}
	    return true;
	}
	
	/**
	 * Reached only for children of the root, so the topics switch between the root's left and
	 * right lists; the first topic's side decides the direction, and isSingleSide has already made
	 * that side common to all.
	 */
	private void moveToOppositeSide(IMMTopicPresentation[] descendants) {
	    String position = descendants[0].getPosition();
		int index = -1;
	
	    if (position.equals("left"))  {
	        index = computeInsertIndex(true, descendants);
	        moveTopics(descendants, index, "right", true);
	    } else {
	        index = computeInsertIndex(false, descendants);
	        moveTopics(descendants, index, "left", false);
	    }
	}
	
	/**
	 * Each topic and its whole subtree take the new side, its edge is pointed at parentTopic, and
	 * it is removed from parentTopic and re-added at index, or appended when index is -1.
	 * isAscLevel true walks the array from the last topic to the first, false from the first to
	 * the last.
	 */
	private void moveTopics(IMMTopicPresentation[] descendants, int index, String position, boolean isAscLevel) {
	    if (isAscLevel) {
	        for (int i = descendants.length - 1; i > -1; i--) {
	            descendants[i].setPosition(position);
	            setSubtreePosition(descendants[i], position);
	            descendants[i].getEdge().setParentTopic(parentTopic);
	            parentTopic.removeChildren(descendants[i]);
	            if (index == -1) {
	                parentTopic.addChildren(descendants[i]);
	            } else {
	                parentTopic.addChildren(descendants[i], index);
	            }
	        }
	    } else {
	        for (int i = 0; i < descendants.length; i++) {
	            descendants[i].setPosition(position);
	            setSubtreePosition(descendants[i], position);
	            descendants[i].getEdge().setParentTopic(parentTopic);
	            parentTopic.removeChildren(descendants[i]);
	            if (index == -1) {
	                parentTopic.addChildren(descendants[i]);
	            } else {
	                parentTopic.addChildren(descendants[i], index);
	            }
	        }
	    }
	}
	
	/**
	 * サブトピックの位置を再帰的に設定します。
	 */
	private void setSubtreePosition(IMMTopicPresentation p, String targetPosition) {
	    // Depth-first over every descendant, so a moved branch ends up entirely on one side.
	    List children = p.getChildren();
	    for (int i = 0; i < children.size(); i++) {
	        IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
	        child.setPosition(targetPosition);
	        setSubtreePosition(child, targetPosition);
	    }
	}
	
	/**
	 * 反対側へ移動する時の挿入位置を計算します。
	 */
	private int computeInsertIndex(boolean isRight, IMMTopicPresentation[] descendants) {
		// Finds where in the root's full children list the block goes so it lines up by y with the
		// topmost selected topic among the target side's topics. Example: right children at y 100,
		// 200 and 300 with topmost y 250 give the list index of the 200 topic; y 50 gives that of
		// the 100 topic; y 350 gives the 300 topic's index plus 1. When no case matches the result
		// is -1, which moveTopics treats as append.
		int index = -1;
	
		IMMTopicPresentation topmost = findTopmost(descendants);
		double descendantY = topmost.getLocation().y;
	
	    if (isRight) {
	        List rightChildren = parentTopic.getRightChildrenTopics();
	        // An empty right side means inserting at the front of the root's children list.
	        if (rightChildren.size() == 0) {
			    return 0;
			}
			for (int i = 0; i < rightChildren.size(); i++) {
				IMMTopicPresentation previous = (IMMTopicPresentation) rightChildren.get(i);
				double previousY = previous.getLocation().y;
	            if (i == 0 && descendantY <= previousY) {
	                return indexInParent(previous);
	            }
	            if (i < rightChildren.size() - 1) {
	                IMMTopicPresentation next = (IMMTopicPresentation) rightChildren.get(i + 1);
	                double nextY = next.getLocation().y;
					if (previousY <= descendantY && descendantY < nextY) {
	                    return indexInParent(previous);
	                }
	            } else if (i == rightChildren.size() - 1 && descendantY >= previousY) {
	                return indexInParent(previous) + 1;
				}
	        }
		} else {
	        // An empty left list skips the loop and returns -1, so the topics are appended.
	        List leftChildren = parentTopic.getLeftChildrenTopics();
			for (int i = 0; i < leftChildren.size(); i++) {
	            IMMTopicPresentation previous = (IMMTopicPresentation) leftChildren.get(i);
				double previousY = previous.getLocation().y;
	            if (i == 0 && descendantY <= previousY) {
	                // One place before the first left child, so that it stays in front when a moved
	                // topic sat before it in the list; at list index 0 it stays 0, as -1 would append.
	                return Math.max(0, indexInParent(previous) - 1);
				}
				if (i < leftChildren.size() - 1) {
	                IMMTopicPresentation next = (IMMTopicPresentation) leftChildren.get(i + 1);
	                double nextY = next.getLocation().y;
	                if (previousY <= descendantY && descendantY < nextY) {
	                    return indexInParent(previous);
	                }
	            } else if (i == leftChildren.size() - 1 && descendantY >= previousY) {
	                return indexInParent(previous) + 1;
				}	
	        }
	    }
	
	    return index;
	}
	
	/**
	 * Position in the parent's complete children list across both sides, not in the one-side list
	 * being scanned; -1 if absent.
	 */
	private int indexInParent(IMMTopicPresentation topic) {
		return topic.getParent().getChildren().indexOf(topic);
	}
	
	// 一番上にある descendant を見つける
	private IMMTopicPresentation findTopmost(IMMTopicPresentation[] descendants) {
		// The smallest y wins; on ties the topic earlier in child order is kept.
		IMMTopicPresentation topmost = descendants[0];
		for (int i = 1; i < descendants.length; i++) {
			if (descendants[i].getLocation().y < topmost.getLocation().y) {		
				topmost = descendants[i];
			}
		}	
		return topmost;
	}
	
	/**
	 * For a demotion each topic is appended as the last child of the neighbour sibling. For a
	 * promotion it is inserted into the grandparent just after its old parent, offset by i so the
	 * block keeps its sorted order. Example: an old parent at index 2 in the grandparent with two
	 * topics gives indexes 3 and 4, and the old parent's index stays 2 because both inserts land
	 * after it.
	 */
	private void attachTo(IMMTopicPresentation[] descendants, IMMTopicPresentation targetParent) {
	
	    for (int i = 0; i < descendants.length; i++) {
	        if (sameSide) {
	
				IMMEdgePresentation edge = descendants[i].getEdge();		
				parentTopic.removeChildren(descendants[i]);
	            targetParent.addChildren(descendants[i]);
				descendants[i].setParent(targetParent);
				edge.setParentTopic(targetParent);		
	        } else {
	
				// 親トピックの直後に挿入
				int number = targetParent.getChildren().indexOf(parentTopic) + 1;
				IMMEdgePresentation edge = descendants[i].getEdge();		
				parentTopic.removeChildren(descendants[i]);
	            targetParent.addChildren(descendants[i], number + i);
				descendants[i].setParent(targetParent);
				edge.setParentTopic(targetParent);		
	        }
	
			// Unfolds the new parent; repeating this for each topic has the same effect.
			targetParent.setFolded(false);
	    }
	   	
	}
	
	private IMMTopicPresentation findTargetParent(IMMTopicPresentation[] descendants) {
	    IMMTopicPresentation targetParent = null;
		if (parentTopic == null || descendants == null) {
		    return null;
		}
	    // The side is read from the first topic only; topic positions are "right" or "left", while
	    // direction is matched against "RIGHT".
	    boolean targetIsRight = descendants[0].getPosition().equals("right");
	
	    // sameSide is true when the direction points to the side the topics already lie on, i.e.
	    // away from the root, which makes this a demotion under a neighbour. Otherwise it is a
	    // promotion to the grandparent. Example: topics on the right with "RIGHT" give true.
	    // execute reads this field afterwards.
	    sameSide = targetIsRight == direction.equals("RIGHT");
	    if (sameSide) {
			targetParent = findTarget(descendants, targetIsRight);
		} else {
			targetParent = getParentTarget(descendants, targetIsRight);
	    }
	
		return targetParent;
	}
	
	// 親トピックの親を取得
	private IMMTopicPresentation getParentTarget(IMMTopicPresentation[] descendants, boolean targetIsRight) {
		// A root child has no grandparent to move to; the null result sends execute to the
		// opposite-side move.
		if (parentTopic.isRoot()) {
			return null;
		} else {
			return parentTopic.getParent();
		}
	}
	
	// 現在選択しているdescendantの親パネルから見て、同じ側の隣に移動する時の対象を取得
	private IMMTopicPresentation findTarget(IMMTopicPresentation[] descendants, boolean targetIsRight) {
	    IMMTopicPresentation targetParent = null;
	    // Under the root the neighbour is searched only in the topics' own side list, and only
	    // when they all share that side.
	    if (parentTopic.isRoot()) {
			//descendantsの位置が全部同じ場合のみ移動可能
			if (!allSamePosition(descendants)) {
			    return null;
			}
	        if (targetIsRight) {
	            targetParent = findNeighbor(descendants, parentTopic.getRightChildrenTopics());
	        } else {
	            targetParent = findNeighbor(descendants, parentTopic.getLeftChildrenTopics());
	        }
	    } else {
	        List children = parentTopic.getChildren();
	        targetParent = findNeighbor(descendants, children);
	    }
	    return targetParent;
	}
	
	private boolean allSamePosition(IMMTopicPresentation[] descendants) {
		String position = descendants[0].getPosition();
		for (int i = 0; i < descendants.length; i++) {
			if (!descendants[i].getPosition().equals(position)) {
				return false;
			}
		}
		return true;
	}
	
	// 移動対象のdescendantsと隣に並んでいるpanelを対象目標として取得
	private IMMTopicPresentation findNeighbor(IMMTopicPresentation[] descendants, List children) {
	
		// If every child in the list is selected, there is nothing to attach to.
		if (children.size() == descendants.length) {
		    return null;
		}
	    IMMTopicPresentation neighbor = null;
		// The sibling just above the first selected topic is chosen, or, when the first selected
		// topic is at index 0, the first unselected child. Example: children A, B, C, D with B and
		// C selected give A; with A and B selected they give C.
		int first = children.indexOf(descendants[0]);
		// 先頭の場合、選択されていない最初のトピックを対象とする
		if (first == 0) {
			for (int i = 0; i < children.size(); i++) {
			    IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
				if (!containsTopic(descendants, child)) {
					return child;
				}
			}
		} else {
			neighbor = (IMMTopicPresentation) children.get(first-1);
		}
		return neighbor;
	}
	
	private boolean containsTopic(IMMTopicPresentation[] descendants, IMMTopicPresentation boss) {
		for (int i = 0; i < descendants.length; i++) {
			if (boss == descendants[i]) {
				return true;
			}
		}
		return false;
	}

	// TOPICのみをとる。同一のparentが1つのみかを判断し除去
	private IMMTopicPresentation[] extractTopics(IUPresentation[] selection) {
		List descendants = null;
		
		descendants = new ArrayList();
		for (int i = 0; i < selection.length; i++) {
		    // Edges, boundaries and links are skipped silently; any other kind of presentation
		    // cancels the command by returning null.
		    if (selection[i] instanceof IMMTopicPresentation) {			
		        descendants.add(selection[i]);
		    } else if (selection[i] instanceof IMMEdgePresentation ||	
			           selection[i] instanceof IMMBoundaryPresentation ||	
			           selection[i] instanceof IMMLinkPresentation) {	
		    } else {
		        return null;
		    }
		}
		if (descendants == null || descendants.size() <= 0) {
		    return null;
		}
	
		// 共通の親を持つかを確認
	    if (!haveCommonParent(descendants)) {
		    return null;
	    }
	
		// Sorting relies on parentTopic, which haveCommonParent has just set.
		return sortByChildOrder(descendants);
	}
	
	/**
	 * Also clears each topic's fixed horizontal position as a side effect. Pairwise swaps order
	 * the array by index in parentTopic's children; for example, children A, B, C with selection
	 * C, A yield A, C.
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
	 * A selected root makes the selection invalid. The first topic's parent is stored in
	 * parentTopic only while that field is still null, and every other topic must have that same
	 * parent object.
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
	 * レイアウト後、選択トピックの中心付近へスクロールします。
	 *
	 * @param view エディタビュー。
	 */
	private void keepCenter(DiagramEditorView view) {
		// Takes the centre of the last topic found in the editor's presentations, or 0,0 if there
		// is none, converts it to screen coordinates through the viewport, and has the scroller
		// bring the presentations toward that point.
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
	    new PresentationEdgeScroller(view).scrollToRects(presentations, centerX, centerY);
	}
	
	/**
	 * 対象配列を設定します。
	 *
	 * @param selection 対象配列。
	 */
	public void setSelection(IUPresentation[] selection) {
	    // Null makes execute read the active editor's presentations instead.
	    this.selection = selection;
	}
	
	/**
	 * トランザクションの処理をするかどうかを設定します。
	 *
	 * @param transactional トランザクションの処理をするかどうか。
	 */
	public void setTransactional(boolean transactional) {
	    // With false, execute neither starts, commits nor rolls back a transaction.
	    this.transactional = transactional;
	}
	
	/**
	 * マインドマップを設定します。
	 *
	 * @param diagram マインドマップ。
	 */
	public void setDiagram(UMindMapDiagram diagram) {
	    // When this is left null, execute takes the active editor's diagram if it is a mind map.
	    this.diagram = diagram;
	}
}
