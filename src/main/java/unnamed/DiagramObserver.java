/*
 * Routes mouse and key events from a drawing component to two groups of KeyListenerBase listeners.
 * One group is a mode stack, filled by addListener and emptied one entry at a time by
 * removeLastListener; the other is a fixed array set by setListeners. Each dispatch method walks
 * the stack from the newest entry down, then the array from its last element to its first, and
 * stops as soon as a listener consumes the event, so a consumed event never reaches later or
 * persistent listeners. The constructor builds a ProjectEventListener controller, which
 * setCurrentMode and detach notify; dispose ends every listener and then detaches.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

public class DiagramObserver {

    /**
     * Assigned at the end of the constructor; setCurrentMode and detach call it without a null
     * check, so they need a controller to be present.
     */
    public ProjectEventListener controller;

    // 現在のモード
    public Context currentMode;

    /**
     * Only stored and returned through setSavedMode and getSavedMode; dispose resets it to null.
     */
    private Context savedMode;

    // 描画コンポーネント
    public DiagramComponentBase viewport;

    // 登録されているモードスタック
    private List listenerStack = new ArrayList();

    // 永続リスナー
    private KeyListenerBase[] listeners = null;

    /**
     * Index of the newest entry in listenerStack, -1 when empty; addListener and
     * removeLastListener keep it equal to the list size minus one, and every stack loop starts
     * from it rather than from the list size.
     */
    private int stackTop;

    /**
     * When non-null it is called before the mode stack in the three key dispatch methods, and it
     * is ended first in dispose.
     */
    private KeyActionMap keyListener = null;

    // コントローラを生成して自身と接続
    public DiagramObserver() {
        // Starts at -1 so the stack counts as empty. handleChange(this) runs before setController,
        // so this.controller is still null during that call; createController is an overridable
        // call made from the constructor, so an override runs before subclass fields are
        // initialised.
        this.stackTop = -1;
        this.viewport = null;
        ProjectEventListener controller = this.createController();
        controller.handleChange(this);
        this.setController(controller);
    }

    public ProjectEventListener createController() {
        // Takes the controller from the shared WindowHelperFactory instance; a subclass can return
        // another one by overriding this method.
        return WindowHelperFactory.getInstance().getNodeFactory();
    }

    public void setViewport(DiagramComponentBase component) {
        this.viewport = component;
    }

    public void setCurrentMode(Context context) {
        // The mode is stored before handleSelection is called, so getCurrentMode already returns
        // the new mode during that call.
        this.currentMode = context;
        this.controller.handleSelection(context);
    }

    // 処理の終了

    public void detach() {
        // refresh is called while currentMode still holds the old mode; the mode is cleared only
        // afterwards.
        this.controller.refresh();
        this.currentMode = null;
    }

    public Context getCurrentMode() {
        return this.currentMode;
    }

    public void addListener(KeyListenerBase listener) {
        // The listener is pushed and stackTop raised before attach(this), so it is already the top
        // of the stack while it attaches.
        listenerStack.add(listener);
        stackTop ++;
        listener.attach(this);
    }

    public KeyListenerBase removeLastListener() {
        // An empty stack gives null instead of throwing; this method makes no call on the listener
        // it returns.
        if (stackTop < 0) {
            return null;
        }
        KeyListenerBase listener = (KeyListenerBase) listenerStack.get(stackTop);
        // Post-decrement removes the entry at the old top index and then lowers stackTop, keeping
        // the index and the list size in step.
        listenerStack.remove(stackTop--);
        return listener;
    }

    public void setListeners(KeyListenerBase[] array) {
        // The array reference is kept as given; each dispatch method reads the field once per
        // event, so replacing it takes effect from the next event.
        this.listeners = array;
    }
    public void clearListeners() {
        this.listeners = null;
    }

    // マウスやキーイベントの発生を検出してリスナーへ通知

    public void dispatchMouseClicked(MouseEvent e) {
        // モードスタックへ通知する
        dispatchClickedToStack(e);
        // 永続リスナーへ通知する
        dispatchClickedToArray(e);
    }

    /**
     * Reads the field once into ls, so a setListeners or clearListeners made by a listener during
     * this loop does not change the array being walked. The consumed check comes before each call,
     * so if the stack already consumed the event no array listener runs; with three listeners, a
     * consumer at index 2 keeps indices 1 and 0 from being called.
     */
    private void dispatchClickedToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseClicked(e);
            }
        }
    }

    /**
     * Walks indices stackTop down to 0, so the newest mode sees the event first; with stackTop at
     * -1 the loop body never runs.
     */
    private void dispatchClickedToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseClicked(e);
        }
    }

    public void dispatchMousePressed(MouseEvent e) {
        // While CommandDispatcher.busy is set, presses are dropped before any listener sees them.
        // Only presses and typed keys check this flag.
        if (CommandDispatcher.busy) {
            return;
        }
        // モードスタックへ通知する
        dispatchPressedToStack(e);
        // 永続リスナーへも通知する
        dispatchPressedToArray(e);
    }

    private void dispatchPressedToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mousePressed(e);
            }
        }
    }

    private void dispatchPressedToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mousePressed(e);
        }
    }

    public void dispatchMouseReleased(MouseEvent e) {
        // モードスタックへ通知する
        dispatchReleasedToStack(e);
        // 永続リスナーへも通知する
        dispatchReleasedToArray(e);
    }

    private void dispatchReleasedToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseReleased(e);
            }
        }
    }

    private void dispatchReleasedToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseReleased(e);
        }
    }

    public void dispatchMouseEntered(MouseEvent e) {
        // モードスタックへ通知する
        dispatchEnteredToStack(e);
        // 永続リスナーへも通知する
        dispatchEnteredToArray(e);
    }

    private void dispatchEnteredToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseEntered(e);
            }
        }
    }

    private void dispatchEnteredToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseEntered(e);
        }
    }

    public void dispatchMouseExited(MouseEvent e) {
        // モードスタックへ通知する
        dispatchExitedToStack(e);
        // 永続リスナーへも通知する
        dispatchExitedToArray(e);
    }

    private void dispatchExitedToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseExited(e);
            }
        }
    }

    private void dispatchExitedToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseExited(e);
        }
    }

    public void dispatchMouseDragged(MouseEvent e) {
        // モードスタックへ通知する
        dispatchDraggedToStack(e);
        // 永続リスナーへも通知する
        dispatchDraggedToArray(e);
    }

    private void dispatchDraggedToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseDragged(e);
            }
        }
    }

    private void dispatchDraggedToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseDragged(e);
        }
    }

    public void dispatchMouseMoved(MouseEvent e) {
        // モードスタックへ通知する
        dispatchMovedToStack(e);
        // 永続リスナーへも通知する
        dispatchMovedToArray(e);
    }

    private void dispatchMovedToArray(MouseEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseMoved(e);
            }
        }
    }

    private void dispatchMovedToStack(MouseEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseMoved(e);
        }
    }

    public void dispatchMouseWheelMoved(MouseWheelEvent e) {
        // モードスタックへ通知する
        dispatchWheelToStack(e);
        // 永続リスナーへも通知する
        dispatchWheelToArray(e);
    }

    private void dispatchWheelToArray(MouseWheelEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].mouseWheelMoved(e);
            }
        }
    }

    private void dispatchWheelToStack(MouseWheelEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.mouseWheelMoved(e);
        }
    }

    /**
     * The busy check comes first, so while busy not even keyListener sees the typed key.
     */
    public void dispatchKeyTyped(KeyEvent e) {
        if (CommandDispatcher.busy) {
            return;
        }
        if (keyListener != null) {
            keyListener.keyTyped(e);
        }
        // モードスタックへ通知する
        dispatchTypedToStack(e);
        // 永続リスナーへも通知する
        dispatchTypedToArray(e);
    }

    private void dispatchTypedToArray(KeyEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].keyTyped(e);
            }
        }
    }

    private void dispatchTypedToStack(KeyEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.keyTyped(e);
        }
    }

    /**
     * No busy check here: keyListener, then the stack, then the array see each key press.
     */
    public void dispatchKeyPressed(KeyEvent e) {
        if (keyListener != null) {
            keyListener.keyTyped(e);
        }
        // モードスタックへ通知する
        dispatchKeyPressedToStack(e);
        // 永続リスナーへも通知する
        dispatchKeyPressedToArray(e);
    }

    private void dispatchKeyPressedToArray(KeyEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].keyPressed(e);
            }
        }
    }

    private void dispatchKeyPressedToStack(KeyEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.keyPressed(e);
        }
    }

    public void dispatchKeyReleased(KeyEvent e) {
        if (keyListener != null) {
            keyListener.keyTyped(e);
        }
        // モードスタックへ通知する
        dispatchKeyReleasedToStack(e);
        // 永続リスナーへも通知する
        dispatchKeyReleasedToArray(e);
    }

    private void dispatchKeyReleasedToArray(KeyEvent e) {
        KeyListenerBase[] ls = this.listeners;
        if (ls != null) {
            // リスナーを登録順とは逆順で通知する
            for (int i = ls.length - 1; i >= 0; i --) {
                // イベントが消費されている
                if (e.isConsumed()) {
                    return;
                }
                ls[i].keyReleased(e);
            }
        }
    }

    private void dispatchKeyReleasedToStack(KeyEvent e) {
        // モードスタックのリスナーへ通知する
        for (int i = stackTop; i >= 0; i --) {
            // イベントが消費されている
            if (e.isConsumed()) {
                return;
            }
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.keyReleased(e);
        }
    }

    // 終了処理: リスナー群の終了処理を行う

    public void dispose() {
        // Listeners are ended in the same order events reach them: keyListener, the mode stack
        // from top to bottom, then the array from last to first. Stack entries stay in
        // listenerStack and stackTop is unchanged; only the array reference is dropped.
        if (this.keyListener != null) {
            keyListener.onDispose();
        }
        // モードスタックの終了処理を行う
        for (int i = stackTop; i >= 0; i --) {
            KeyListenerBase lis = (KeyListenerBase) listenerStack.get(i);
            lis.onDispose();
        }
        // リスナーの終了処理を行う
        if (this.listeners != null) {
            for (int i = listeners.length - 1; i >= 0; i --) {
                listeners[i].onDispose();
            }
        }
        // Runs after all onDispose calls, so the array, currentMode and the controller link are
        // still in place while listeners end.
        this.clearListeners();
        this.detach();
        this.savedMode = null;
    }

    // デフォルトのラベルを返す

    public String getTitle() {
        // getDisplayTitle delegates here, so overriding getTitle changes both.
        return "<No Title>";
    }

    public String getDisplayTitle() {
        return this.getTitle();
    }

    // オーバライド可能な独自処理

    public void onStart() {

    }

    public ProjectEventListener getController() {
        return controller;
    }

    public void setController(ProjectEventListener controller) {
        this.controller = controller;
    }

    public void setSavedMode(Context context) {
        this.savedMode = context;
    }

    public Context getSavedMode() {
        return this.savedMode;
    }

    public void onDispose() {

    }

}
