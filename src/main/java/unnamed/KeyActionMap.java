/*
 * Maps key strokes to Swing Actions. When a key is released, the matching action is run and the
 * key event is consumed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class KeyActionMap extends KeyListenerBase {

    public Map actionMap = new HashMap();
    
    /**
     *  対応するアクションの実行
     *
     * @param    evt                 KeyEvent
     */
    public void keyReleased(KeyEvent evt) {
        // For a release event this gives a stroke with onKeyRelease true, so actions must be
        // registered under release strokes to be found.
        KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(evt);
        Action action = getAction(keyStroke);
        if(action != null) {
            // The action's NAME value becomes the command string, and this map, not the component,
            // is the event source.
            ActionEvent aevt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME));
            action.actionPerformed(aevt);
            evt.consume();
        }
    }
    
    public boolean putAction(KeyStroke key, Action action) {
        // A null key or action is refused with false and nothing is stored.
        if(key == null || action == null) {
            return false;
        } else {
            // Putting a key that is already mapped replaces its earlier action.
            actionMap.put(key, action);
            return true;
        }
    }

    public Action getAction(KeyStroke key) {
        return (Action)actionMap.get(key);
    }
}
