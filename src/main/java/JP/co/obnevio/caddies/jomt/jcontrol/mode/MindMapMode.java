/*
 * Handles keyboard and mouse input for a mind map diagram editor. Arrow keys move the selection
 * between topics, and shortcut-modified arrows reorder topics or change their level. Other keys
 * look up named Swing Actions to create topics or start editing, and double-clicks fold or unfold
 * a topic. Structural changes are command objects wrapped in CommandEvents and passed to
 * executeCommand. The consumeTyped flag is shared by keyPressed and keyTyped so that the KEY_TYPED
 * event following a handled press is swallowed, and every selection change goes through
 * selectTopic, which also scrolls the view to the topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.MMChangeTopicLevelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MMChangeTopicOrderCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenCloseMMTopicCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CommandEvent;
import unnamed.DiagramEditorView;
import unnamed.ExtensionPointFigure;
import unnamed.MMTopicUtil;
import unnamed.MindMapUtil;
import unnamed.MouseButtonUtil;
import unnamed.PresentationEdgeScroller;
import unnamed.PresentationRef;
import unnamed.RectangleFigure;

/**
 * マインドマップモードクラス。
 * 
 */
public class MindMapMode extends DiagramMode {
    
    /**
     * アクション名とアクションの対応表
     */
	private Map actionMap;

    /**
     * 入力された TYPED イベントの処理を無視するかどうか
     */
    private boolean consumeTyped = false;
    
	/**
     * コンストラクタ
     */
    public MindMapMode(Map actionMap) {
        super();
		// The map is only read, in runAction on each handled key. Keys such as "CreateMMTopic" or
		// "CreateMMBrotherTopic%next" must be present for those shortcuts to act; a missing one is
		// silently ignored.
		this.actionMap = actionMap;
    }


    /**
     * キーイベントを処理します。
     *
     * @param ke キーイベント
     */
    public void keyPressed(KeyEvent ke) {
        int keyCode = ke.getKeyCode();
        // The figure found is the first RectangleFigure among the diagram element's descendants.
        // Null both enables the root-selection shortcut below and blocks every topic-creating and
        // editing key.
        RectangleFigure selectedFigure = findSelectedEditor();

        // 選択されたプレゼンテーションがない場合、矢印入力でルートを選択
    	if (selectedFigure == null && (keyCode == KeyEvent.VK_UP
    								|| keyCode == KeyEvent.VK_DOWN
    								|| keyCode == KeyEvent.VK_RIGHT
    								|| keyCode == KeyEvent.VK_LEFT)) {
    		// With no such figure, any arrow key selects the mind map's root and marks the editor
    		// selected, with no reordering, level change or navigation. The cast assumes the
    		// diagram is a UMindMapDiagram.
    		IMMTopicPresentation presentation 
    			= ((UMindMapDiagram) editor.getDiagram2()).getRoot();
    		selectTopic(presentation);
    		editor.setSelected(true);
    		return;
    	}

        String method = null;

         // Reset after the early return so each press that reaches here starts from false; the
         // branches below set it again when the following KEY_TYPED must be swallowed.
         consumeTyped = false;

        // The platform menu shortcut modifier (Ctrl on Windows, Command on macOS) separates
        // reordering, level changes and the cmd+i / cmd+e shortcuts from the plain keys.
        int modifiers = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // ESC キーは何もしない
        if (keyCode != KeyEvent.VK_ESCAPE) {
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) { // up, down
                // Shortcut+Up/Down reorders the topic among its siblings, and plain Up/Down moves
                // the selection. Shortcut+Shift reaches changeTopicOrder, which then does nothing.
                if ((ke.getModifiers() & modifiers) != 0) {
                    changeTopicOrder(ke, keyCode);
                } else {
                    navigateByArrow(ke, keyCode);
                }
            } else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT) { // right, left
                // Shortcut+Right/Left changes the topic's level; without the shortcut the arrow
                // navigates.
                if ((ke.getModifiers() & modifiers) != 0) {
                    changeTopicLevel(ke, keyCode);
                } else {
                    navigateByArrow(ke, keyCode);
                }
            } else if (keyCode == KeyEvent.VK_I
                    && (ke.getModifiers() & modifiers) != 0) { // cmd + i
                // Creating and editing apply only when a figure exists and is not editable, so
                // these keys are left alone while that figure is editable.
                if (selectedFigure != null && !selectedFigure.isEditable()) {
                    if (ke.isShiftDown()) {
                        method = "CreateMMParentTopic";
                    } else {
                        method = "CreateMMTopic";
                    }
                    // cmd+i consumes the press itself, because the shared block at the end skips
                    // consuming for the two create-topic action names.
                    consumeTyped = true;
                    ke.consume();
                }
            } else if (keyCode == KeyEvent.VK_E
                    && (ke.getModifiers() & modifiers) != 0) { // cmd + e
                if (selectedFigure != null && !selectedFigure.isEditable()) {
                    method = "StartEditingNode";
                    consumeTyped = true;
                    ke.consume();
                }
            } else if (MindMapUtil.isChildTopicKey(ke)) {
                if (selectedFigure != null && !selectedFigure.isEditable()) {
                    // Unlike cmd+i, the plain child and parent topic keys are neither consumed nor
                    // flagged, since the final block skips both steps for these two names.
                    method = "CreateMMTopic";
                }
            } else if (MindMapUtil.isParentTopicKey(ke)) {
                if (selectedFigure != null && !selectedFigure.isEditable()) {
                    method = "CreateMMParentTopic";
                }
            } else if (keyCode == KeyEvent.VK_ENTER
                    && !isNewlineKey(ke)) {
                // Shift+Enter adds a sibling before the topic ("%previous") and plain Enter adds
                // one after it ("%next"). An Enter that isNewlineKey accepts skips this branch and
                // is tried against the later ones.
                if (selectedFigure != null && !selectedFigure.isEditable()) {
                    if (ke.isShiftDown()) {
                        method = "CreateMMBrotherTopic%previous";
                    } else {
                        method = "CreateMMBrotherTopic%next";
                    }
                }
            } else if (MindMapUtil.isToggleTopicKey(ke)) {
                // The toggle key runs the open/close command directly and returns, never reaching
                // runAction. Only the following KEY_TYPED is swallowed; this press is not
                // consumed.
                openOrCloseTopic(ke);
                consumeTyped = true;
                return;
            }
        }

        if (method != null) {
        	runAction(method);
            // Every action except the two create-topic ones consumes the press and flags its
            // KEY_TYPED here. For cmd+i that already happened above.
            if (!method.equals("CreateMMTopic")
                    && !method.equals("CreateMMParentTopic")) {
                ke.consume();
                consumeTyped = true;
            }
        }
    }

	/**
	 * 開く/閉じるを実行します。
	 * @param ke
	 */
	private void openOrCloseTopic(KeyEvent ke) {
		// Unlike toggleFoldAtPoint, no topic is set on this command. It is passed with only the
		// key event's source, id and modifiers.
		OpenCloseMMTopicCommand command = new OpenCloseMMTopicCommand();
		CommandEvent ce = 
			new CommandEvent(ke.getSource(), 
				ke.getID(), 
				"OpenCloseMMTopic", 
				command,
				ke.getModifiers());
		executeCommand(ce);
	}

	/**
	 * トピックの階層を変更します。
	 * @param ke キーイベント
	 * @param keyCode キーコード
	 */
	private void changeTopicLevel(KeyEvent ke, int keyCode) {
		// With Shift held as well as the shortcut, nothing happens and the event stays unconsumed.
		if (ke.isShiftDown()) {
			return;
		}
		BaseCommand command = new MMChangeTopicLevelCommand();
		// Right gives the parameter "RIGHT", and any other key code passed in (in practice Left)
		// gives "LEFT".
		if (keyCode == KeyEvent.VK_RIGHT) {
			command.setParameter("RIGHT");
		} else {
			command.setParameter("LEFT");
		}
		CommandEvent ce = 
			new CommandEvent(ke.getSource(), 
				ke.getID(), 
				"MMChangeTopicLevel", 
				command,
				ke.getModifiers());
		executeCommand(ce);
		// Consumed so that listeners after this one see the arrow press as handled.
		ke.consume();
	}

    /**
     * Only even click counts of 2 or more count as a double-click. Counts 2 and 4 each toggle the
     * fold, while 3 does nothing.
     */
    public void mouseClicked(MouseEvent me) {
    	
    	// 偶数回のクリックをダブルクリックとして処理する
        if (me.getClickCount() >= 2  && me.getClickCount() % 2 == 0) {
            handleDoubleClick(me);
        }
    }

    /**
     * ダブルクリックを処理します。
     *
     * @param me MouseEvent
     */
    public void handleDoubleClick(MouseEvent me) {
        toggleFoldAtPoint(me);
    }

    /**
     * トピックの開閉を実行します。
     * @param me
     */
    private void toggleFoldAtPoint(MouseEvent me) {
        IMMTopicPresentation topic = null;
        Rectangle rect = getHitRect(me);
        // Moves the hit rectangle 12 units up and left and widens it by 12, so its right and
        // bottom edges stay put. For example, (90,90,20,20) becomes (78,78,32,32), spanning 78 to
        // 110 on both axes.
        rect.setBounds(rect.x - 12, rect.y - 12, rect.width + 12, rect.height + 12);
        if (topic == null) {
            // Candidates come from the canvas inside the enlarged rectangle. findHitTopic then
            // keeps a topic whose anchor point lies in the event's hit rectangle.
            List list = diagramCanvas.pickItems(rect, 1,
                                                   false);
            if (list != null && list.size() > 0) {
                topic = findHitTopic(list, me);
            }
            // isPointOnTopic returns false for null, so an empty pick and a failed anchor test
            // both leave topic null.
            if (!isPointOnTopic(topic, me)) {
                topic = null;
            }
        }
        // The root and topics without children are never toggled. Only a non-root topic with
        // children gets an open/close command carrying that topic, and only then is the click
        // consumed.
        if (topic != null && !topic.isRoot() && topic.getChildren().size() > 0) {
        	OpenCloseMMTopicCommand command = new OpenCloseMMTopicCommand();
        	command.setTopic(topic);
    		CommandEvent ce = new CommandEvent(me.getSource(), me.getID(),
    				"OpenCloseMMTopic", command, me.getModifiers());
    		executeCommand(ce);
            me.consume();
        }
    }

    /**
     * マウス座標がトピック上にあるかどうかを判断します。
     * @param topic
     * @param me
     * @return
     */
    private boolean isPointOnTopic(IMMTopicPresentation topic, MouseEvent me) {
        // Returning false for null lets callers pass findHitTopic results or an edge's parent
        // without checking.
        if (topic == null) {
            return false;
        }
        Rectangle rect = getHitRect(me);
        double x = 0;
        double y = 0;
        // The test point is the topic's edge that faces its children: the right edge for "right"
        // topics and the left edge otherwise. Vertically it is the bottom for the "line" shape
        // style and the middle for others. For example, a right topic at (100,50), 80 wide and 20
        // high and not line-styled, gives (180,60).
        if (topic.getPosition().equals("right")) {
            x = topic.getLocation().x + topic.getWidth();
        } else {
            x = topic.getLocation().x;
        }
        String style = MMTopicUtil.getShapeStyle(topic);
        if (style.equals("line")) {
            y = topic.getLocation().y + topic.getHeight();
        } else {
            y = topic.getLocation().y + topic.getHeight() / 2.0;
        }
        if (rect.contains(x, y)) {
            return true;
        }
        return false;
    }


    /**
     * 選択されたトピックを見つけます。
     * @param list 図形リスト
     * @param me MouseEvent
     * @return トピック
     */
    private IMMTopicPresentation findHitTopic(List list, MouseEvent me) {
        // Every picked figure is checked and the last match wins, because the loop never breaks.
        // Each item is cast to ExtensionPointFigure. An edge counts as a hit on its parent topic,
        // so a click where edges leave a topic finds that topic.
        IMMTopicPresentation topic = null;
        for (Iterator i = list.iterator(); i.hasNext();) {
            ExtensionPointFigure figure = (ExtensionPointFigure) i.next();
            PresentationRef ref = (PresentationRef) figure.getPresentationRef();
            IUPresentation pre = ref.getPresentation();
            if (pre instanceof IMMTopicPresentation) {
                if (isPointOnTopic((IMMTopicPresentation) pre, me)) { 
                    topic = (IMMTopicPresentation) pre;
                }
            } else if (pre instanceof IMMEdgePresentation) {
                IMMEdgePresentation edge = (IMMEdgePresentation) pre;
                IMMTopicPresentation parent = edge.getParentTopic();
                if (isPointOnTopic(parent, me)) {
                	topic = edge.getParentTopic();
                }
            }
        }
        return topic;
    }

    /**
     * 同じ階層のトピックの順番と変更します。
     * @param ke KeyEvent
     * @param keyCode 矢印のキーコード
     */
    private void changeTopicOrder(KeyEvent ke, int keyCode) {
        // As in changeTopicLevel, Shift together with the shortcut makes this a no-op and leaves
        // the event unconsumed.
        if (ke.isShiftDown()) {
            return;
        }
        BaseCommand command = new MMChangeTopicOrderCommand();
        // Up gives "UP"; any other key code gives "DOWN".
        if (keyCode == KeyEvent.VK_UP) {
            command.setParameter("UP");
        } else {
            command.setParameter("DOWN");
        }
        CommandEvent ce = 
            new CommandEvent(ke.getSource(), 
                             ke.getID(), 
                             "ChangeMMTopicOrder", command,
                             ke.getModifiers());
        executeCommand(ce);
        ke.consume();
    }

    /**
     * Consuming a KEY_PRESSED does not stop the KEY_TYPED generated for the same keystroke. The
     * flag set in keyPressed therefore swallows exactly one typed event and is then cleared.
     */
    public void keyTyped(KeyEvent ke) {
        if (consumeTyped) {
            ke.consume();
            consumeTyped = false;
        }
    }

    public void keyReleased(KeyEvent ke) {

    }

    /**
     * 改行キーかどうかを判定する。
     *
     * @param ke KeyEvent
     * @return true:改行 false:改行以外
     */
    private boolean isNewlineKey(KeyEvent ke) {
        // Enter counts as a newline only when its key char is '\n' and either the modifier tested
        // by MouseButtonUtil.isModifierHeld or Alt is down. keyPressed does not turn such presses
        // into sibling creation.
        if ((ke.getKeyChar() == '\n') && (MouseButtonUtil.isModifierHeld(ke) || ke.isAltDown())) {
            return true;
        }

        return false;
    }

    /**
     * アクション実行メソッド
     *
     * @param key actionMapに入った行為のキー
     */
    private void runAction(String key) {
    	// Keys that are not in the map are ignored. The ActionEvent's source is this mode, and its
    	// command string is the action's own NAME value, not the map key.
    	Action action = (Action) actionMap.get(key);

        if (action == null) {
            return;
        }
        action.actionPerformed(new ActionEvent(this,
                                               ActionEvent.ACTION_PERFORMED,
                                               (String) action.getValue(Action.NAME)));
    }

    /**
     * 選択されているエディタを取得します。
     * 選択されているエディタがない場合、null を返します。
     *
     * @return 選択されているエディタ
     */
    private RectangleFigure findSelectedEditor() {
        // Returns the first RectangleFigure in descendant order; any later ones are not seen.
        List list = editor.getDiagramElement().getAllDescendants();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object ele = iter.next();
            if (ele instanceof RectangleFigure) {
                return (RectangleFigure) ele;
            }
        }
        return null;
    }
    
    /**
     * 矢印キーによる選択位置の移動を実行します。
     * @param ke
     * @param keyCode
     */
    private void navigateByArrow(KeyEvent ke, int keyCode) {
		UDiagram diagram = editor.getDiagram2();
		// Navigation applies only to mind map diagrams; others are left untouched.
		if (!MindMapUtil.isMindMap(diagram)) {
			return;
		}
		UMindMapDiagram mindMap = (UMindMapDiagram) diagram;

    	UPresentation[] presentations = editor.getPresentations();
        boolean batch = false;
        // Batch mode requires Shift to be the only modifier, because the modifiers must equal
        // SHIFT_MASK exactly. Shift with any other modifier navigates as a plain arrow.
        if (ke.getModifiers() == KeyEvent.SHIFT_MASK) {
        	batch = true;
        }
    	// A single selected topic moves from itself. Anything else goes to the branch below,
    	// including one non-topic selection or several selections.
    	if (presentations.length == 1
    		&& presentations[0] instanceof IMMTopicPresentation) {
    		IMMTopicPresentation presentation = (IMMTopicPresentation) presentations[0];
    		if (keyCode == KeyEvent.VK_UP) {			// 上
    			moveUp(presentation, batch);
    		} else if (keyCode == KeyEvent.VK_DOWN) {	// 下
    			moveDown(presentation, batch);
    		} else if (keyCode == KeyEvent.VK_RIGHT) {	// 右
    			moveRight(presentation, batch);
    		} else if (keyCode == KeyEvent.VK_LEFT) {	// 左
    			moveLeft(presentation, batch);
    		}
    	} else {	// 複数選択の場合
    		List list = new ArrayList();
    		for (int i = 0; i < presentations.length; i++) {
    			if (presentations[i] instanceof IMMTopicPresentation) {
    				list.add(presentations[i]);
    			}
    		}
    		// With several topics, movement starts from the one furthest in the arrow's direction;
    		// for example, Up starts from the topmost. The selection is cleared first unless it is
    		// being extended.
    		if (list.size() > 0) {
                if (!batch) {
                    clearSelection();
                }
    			if (keyCode == KeyEvent.VK_UP) {			// 上
    				IMMTopicPresentation topic = getTopmostTopic(list);
    				moveUp(topic, batch);
    			} else if (keyCode == KeyEvent.VK_DOWN) {	// 下
    				IMMTopicPresentation topic = getBottommostTopic(list);
    				moveDown(topic, batch);
    			} else if (keyCode == KeyEvent.VK_RIGHT) {	// 右
    				IMMTopicPresentation topic = getRightmostTopic(list);
    				moveRight(topic, batch);
    			} else if (keyCode == KeyEvent.VK_LEFT) {	// 左
    				IMMTopicPresentation topic = getLeftmostTopic(list);
    				moveLeft(topic, batch);
    			}
    		} else {
                // When no topic is selected at all, the selection falls back to the root.
                if (!batch) {
                    clearSelection();
                }
    			selectTopic(mindMap.getRoot());
    		}
    	}
    }

    /**
     * トピックのリストを x 座標の順番でソートします。
     * @param list
     * @return
     */
    private List sortLocationsByX(List list) {
		// The first pass finds a location with the smallest x, with ties keeping the earliest in
		// list order. An empty list would leave null as the only element, but navigateByArrow
		// calls this only with at least one topic.
		Pnt2d minLocation = null;
		for (int i = 0; i < list.size(); i++) {
			IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
			Pnt2d location = topic.getLocation();
			if (minLocation == null) {
				minLocation = location;
			} else {	
				if (location.x < minLocation.x) {
					minLocation = location;
				}
			}
		}
		List result = new ArrayList();
		result.add(minLocation);
    	// Each location not yet present is appended if its x exceeds the current last element's x,
    	// and otherwise inserted just before the last. Presence is tested with equals, so topics
    	// at the same point collapse. The first element thus has the smallest x and the last the
    	// largest. For xs 30, 10, 20: [10], then [10,30], then [10,20,30].
    	for (int i = 0; i < list.size(); i++) {
			IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
			Pnt2d location = topic.getLocation();
			if (!result.contains(location)) {
	    		if (((Pnt2d) result.get(result.size() - 1)).x < location.x) {
	    			result.add(location);
	    		} else {
	    			result.add(result.size() - 1, location);
	    		}
			}
    	}
    	return result;
    }
    
    /**
     * トピックのリストを y 座標の順番でソートします。
     * @param list
     * @return
     */
    private List sortLocationsByY(List list) {
		// Same procedure as sortLocationsByX on y: the first element has the smallest y and the
		// last the largest, which are the only entries the callers read.
		Pnt2d minLocation = null;
		for (int i = 0; i < list.size(); i++) {
			IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
			Pnt2d location = topic.getLocation();
			if (minLocation == null) {
				minLocation = location;
			} else {	
				if (location.y < minLocation.y) {
					minLocation = location;
				}
			}
		}
		List result = new ArrayList();
		result.add(minLocation);
    	for (int i = 0; i < list.size(); i++) {
			IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
			Pnt2d location = topic.getLocation();
			if (!result.contains(location)) {
	    		if (((Pnt2d) result.get(result.size() - 1)).y < location.y) {
	    			result.add(location);
	    		} else {
	    			result.add(result.size() - 1, location);
	    		}
			}
    	}
    	return result;
    }
    
    /**
     * 選択されたトピックの中で最も上のトピックを取得します。
     * @param list
     * @return
     */
    private IMMTopicPresentation getTopmostTopic(List list) {
    	// Returns the first topic in list order whose location equals the smallest-y entry. The
    	// entries come from these same topics, so a non-empty list always yields a match.
    	List sorted = sortLocationsByY(list);
    	for (int i = 0; i < list.size(); i++) {
    		IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
    		if (topic.getLocation().equals(sorted.get(0))) {
    			return topic;
    		}
    	}
		return null;
    }

    /**
     * 選択されたトピックの中で最も下のトピックを取得します。
     * @param list
     * @return
     */
    private IMMTopicPresentation getBottommostTopic(List list) {
    	// Same lookup against the largest-y entry, the last in the sorted list.
    	List sorted = sortLocationsByY(list);
    	for (int i = 0; i < list.size(); i++) {
    		IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
    		if (topic.getLocation().equals(sorted.get(sorted.size() - 1))) {
    			return topic;
    		}
    	}
		return null;
    }
    
    /**
     * 選択されたトピックの中で最も右のトピックを取得します。
     * @param list
     * @return
     */
    private IMMTopicPresentation getRightmostTopic(List list) {
    	// Matches the largest-x entry, which is always the last element of the sorted list.
    	List sorted = sortLocationsByX(list);
    	for (int i = 0; i < list.size(); i++) {
    		IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
    		if (topic.getLocation().equals(sorted.get(sorted.size() - 1))) {
    			return topic;
    		}
    	}
		return null;
    }
    
    /**
     * 選択されたトピックの中で最も左のトピックを取得します。
     * @param list
     * @return
     */
    private IMMTopicPresentation getLeftmostTopic(List list) {
    	// Matches the smallest-x entry, which is always the first element of the sorted list.
    	List sorted = sortLocationsByX(list);
    	for (int i = 0; i < list.size(); i++) {
    		IMMTopicPresentation topic = (IMMTopicPresentation) list.get(i);
    		if (topic.getLocation().equals(sorted.get(0))) {
    			return topic;
    		}
    	}
		return null;
    }
    
    /**
     * 上にある兄弟ノードに移動します。
     * @param presentation トピック
     * @param batch 連続して選択（画面の選択をクリアしない）する場合はtrue
     */
    private void moveUp(IMMTopicPresentation presentation, boolean batch) {
		// With no previous sibling the selection is left untouched, even outside batch mode.
		IMMTopicPresentation preSib = getPreviousSibling(presentation);
		if (preSib != null) {
            if (!batch) {
                clearSelection();
            }
			selectTopic(preSib);
		}
    }
    
    /**
     * 上の兄弟ノードを取得します。
     * @param presentation トピック
     * @return 上の兄弟ノード。ない場合は null。
     */
    private IMMTopicPresentation getPreviousSibling(IMMTopicPresentation presentation) {
    	// The root has no parent and therefore no sibling.
    	IMMTopicPresentation parent = presentation.getParent();
    	if (parent == null) {
    		return null;
    	}
		// Siblings are looked up among the parent's children on this topic's own side, as given by
		// getPosition().
		List children = parent.getChildren(presentation.getPosition());
		if (children.isEmpty()) {
			return null;
		}
		int index = children.indexOf(presentation);
		if (index > 0) {
			return (IMMTopicPresentation) children.get(index - 1);
		} else {
			// At the first child, the search climbs to the nearest ancestor that has a previous
			// sibling. That sibling's getLastChildWithSameHierarchy, given this topic's
			// getTopicIndex(), supplies the result; null means no move.
			IMMTopicPresentation pre = 
					getPreviousInTree(presentation);
			if (pre != null) {
				return pre.getLastChildWithSameHierarchy(presentation.getTopicIndex());
			}
		}
		return null;
    }
    
    /**
     * 下の兄弟ノードを取得します。
     * @param presentation トピックプレゼンテーション
     * @return 下の兄弟ノード
     */
    private IMMTopicPresentation getNextSibling(IMMTopicPresentation presentation) {
    	IMMTopicPresentation parent = presentation.getParent();
    	if (parent == null) {
    		return null;
    	}
		// Mirror of getPreviousSibling: the next child on the same side, or, past the last one,
		// the answer of getFirstChildWithSameHierarchy on the next topic found up the tree.
		List children = parent.getChildren(presentation.getPosition());
		if (children.isEmpty()) {
			return null;
		}
		int index = children.indexOf(presentation);
		if (index + 1 < children.size()) {
			return (IMMTopicPresentation) children.get(index + 1);
		} else {
			IMMTopicPresentation next = 
				getNextInTree(presentation);
			if (next != null) {
				return next.getFirstChildWithSameHierarchy(presentation.getTopicIndex());
			}
		}
		return null;
    }        
    
    /**
     * トピックツリーにおける、前のトピックを取得します。
     * @param presentation 現在のトピック
     * @return 前のトピック。なければnull。
     */
	private IMMTopicPresentation getPreviousInTree(IMMTopicPresentation presentation) {
		// Recursive: returns the previous sibling of this topic or, failing that, of the nearest
		// ancestor that has one. Reaching the root returns null, and the recursion depth equals
		// the topic's depth.
		IMMTopicPresentation parent = presentation.getParent();
		if (parent == null) {
			return null;
		}
		List children = parent.getChildren(presentation.getPosition());
		int index = children.indexOf(presentation);
		if (index > 0) {
			return (IMMTopicPresentation) children.get(index - 1);
		} else {
			return getPreviousInTree(parent);
		}
	}
	
	/**
	 * ツリーにおける次のトピックを取得します。
	 * @param presentation
	 * @return
	 */
	private IMMTopicPresentation getNextInTree(IMMTopicPresentation presentation) {
		// Recursive mirror of getPreviousInTree: the next sibling of this topic or of the nearest
		// ancestor that has one, else null at the root.
		IMMTopicPresentation parent = presentation.getParent();
		if (parent == null) {
			return null;
		}
		List children = parent.getChildren(presentation.getPosition());
		int index = children.indexOf(presentation);
		if (index + 1 < children.size()) {
			return (IMMTopicPresentation) children.get(index + 1);
		} else {
			return getNextInTree(parent);
		}
	}
    
    /**
     * 下にある兄弟ノードへ移動します。
     * @param presentation トピック
     * @param batch 連続して選択（画面の選択をクリアしない）する場合はtrue
     */
    private void moveDown(IMMTopicPresentation presentation, boolean batch) {
		// As in moveUp, a missing next sibling leaves the selection unchanged.
		IMMTopicPresentation nextSib = getNextSibling(presentation);
		if (nextSib != null) {
            if (!batch) {
                clearSelection();
            }
			selectTopic(nextSib);
		}
    }
    
    /**
     * 右にある子ノードに移動します。
     * @param presentation トピック
     * @param batch 複数選択（画面の選択をクリアしない）する場合はtrue
     */
    private void moveRight(IMMTopicPresentation presentation, boolean batch) {
        // A right-side topic moves right into its children. Outside batch mode only the first
        // child is selected, since the loop breaks at i == 0. In batch mode every child is
        // selected and recursed into, adding the whole right subtree. With no children nothing
        // changes.
        if (presentation.getPosition().equals("right")) {
            List children = presentation.getChildren();
            for (int i = 0; i < children.size(); i++) {
                IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
                if (!batch) {
                    clearSelection();
                }
                selectTopic(child);
                if (!batch) {
                    if (i == 0) {
                        break;
                    }
                }
                moveRight(child, batch);
            }
        } else if (presentation.getPosition().equals("left")) {
            // A left-side topic moves right to its parent, toward the root. In batch mode the walk
            // continues from the parent, climbing to the root and then adding the root's entire
            // right subtree.
            IMMTopicPresentation parent = presentation.getParent();
            if (!batch) {
                clearSelection();
            }
            selectTopic(parent);
            if (batch) {
                moveRight(parent, batch);
            }
        } else { //center
            // A topic on neither side, such as the root, moves into its right-side children only.
            List children = presentation.getChildren("right");
            for (int i = 0; i < children.size(); i++) {
                IMMTopicPresentation child = (IMMTopicPresentation) children.get(i); 
                if (!batch) {
                    clearSelection();
                }
                selectTopic(child);
                if (!batch) {
                    if (i == 0) {
                        break;
                    }
                }
                moveRight(child, batch);
            }
        }
    }
    
    /**
     * 左にある親ノードに移動します。
     * @param presentation トピック
     * @param batch 複数選択（画面の選択をクリアしない）する場合はtrue
     */
    private void moveLeft(IMMTopicPresentation presentation, boolean batch) {
        // Mirror of moveRight: left-side topics and the root move out into their left-side
        // children. Only the first child is selected unless in batch mode, where the whole left
        // subtree is added.
        if (!presentation.getPosition().equals("right")) {
            if (presentation.getPosition().equals("left")) {
                List children = presentation.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);   
                    if (!batch) {
                        clearSelection();
                    }
                    selectTopic(child);
                    if (!batch) {
                        if (i == 0) {
                            break;
                        }
                    }
                    moveLeft(child, batch);
                }
            } else {
                List children = presentation.getChildren("left");
                for (int i = 0; i < children.size(); i++) {
                    IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);     
                    if (!batch) {
                        clearSelection();
                    }
                    selectTopic(child);
                    if (!batch) {
                        if (i == 0) {
                            break;
                        }
                    }
                    moveLeft(child, batch);
                }
            }
		} else { // RIGHT
			// A right-side topic moves left to its parent. Unlike moveRight's left-side branch,
			// batch mode does not continue past the parent.
			IMMTopicPresentation parent = presentation.getParent();
            if (!batch) {
                clearSelection();
            }
			selectTopic(parent);
		}
    }
    
    /**
     * 選択をクリアします。
     */
    private void clearSelection() {
        // In debug mode nothing is cleared, so moves add to the existing selection.
        if (AppContext.isDebugMode()) {
        	return;
        }
    	
    	// Without an active editor there is nothing to clear.
    	AbstractDiagramView view = AppContext.sessionManager.getActiveEditor();

    	if (view == null) {
    		return;
    	}
    	// Non-DiagramEditorView views have no selection model, and onClose is called on them instead.
    	if (view instanceof DiagramEditorView) {
    		((DiagramEditorView) view).getSelectionModel().validateView();
    	} else {
    		// View の選択をクリアします。
    		view.onClose();
    	}
    }

    /**
     * presentation を選択します。
     * @param presentation プレゼンテーション
     */
    private void selectTopic(IMMTopicPresentation presentation) {
    	// A topic hidden inside a folded branch is replaced by its parent, only one level up, or
    	// by the root when it has no parent.
    	if (!presentation.isShowWithFolded()) {
    		// 折りたたまれて表示されていない場合は親を選択する
    		IMMTopicPresentation parent = presentation.getParent();
    		if (parent != null) {
    			presentation = parent;
    		} else {
    			presentation = ((UMindMapDiagram) editor.getDiagram2()).getRoot();
    		}
    	}

    	editor.selectPresentation(presentation);
       	scrollToCenter(editor);
    }

    /**
     * 選択されたトピックを中心に表示するようスクロールします。
     *
     * @param editor DiagramEditorView
     */
    private void scrollToCenter(DiagramEditorView editor) {
        if (editor == null) {
            return;
        }
        // The scroll target is the center of the last topic in the current selection, staying at
        // (0,0) if none is a topic. The parameter shadows the editor field.
        double x = 0;
        double y = 0;
    	UPresentation[] presentations = editor.getPresentations();
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
            	IMMTopicPresentation presentation = (IMMTopicPresentation) presentations[i];
                x = presentation.getCenterX();
                y = presentation.getCenterY();
            }
        }
        // Diagram coordinates are converted to screen coordinates before the scroller uses them.
        x = coordinateConverter.toScreenX(x);
        y = coordinateConverter.toScreenY(y);
        PresentationEdgeScroller eScroller = new PresentationEdgeScroller(editor);
        eScroller.scrollToRects(presentations, x, y);
    }
    
    
    /**
     * Returns a 20-by-20 square centered on the point; for example, (100,50) gives x from 90 to
     * 110 and y from 40 to 60. The hitRect field is reused and returned, so each call overwrites
     * the rectangle from the previous call.
     */
    public Rectangle hitRectAt(int x, int y) {
        hitRect.setBounds(x - 10, y - 10, 20, 20);
        return hitRect;
    }
}
