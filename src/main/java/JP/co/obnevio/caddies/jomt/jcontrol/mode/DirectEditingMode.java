/*
 * Lets a user start editing a selected figure's text by typing. keyPressed decides whether the
 * following keyTyped is ignored; keyTyped opens the in-place editor on the first printable
 * character or appends to it; keyReleased either commits on Escape or just repaints.
 * suppressTyping carries the keyPressed decision to keyTyped and is cleared on every release.
 * commitOnRelease is cleared when typing opens the editor, so releasing that key does not commit,
 * and is set again by a commit key. The target text is resolved from the current selection on each
 * call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.JTextComponent;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.ExtensionPointFigure;
import unnamed.FigureBase;
import unnamed.FramePresentationFigure;
import unnamed.MouseButtonUtil;
import unnamed.PresentationRef;
import unnamed.TextComponentAdapter;
import unnamed.TextFigureBaseImpl;

public class DirectEditingMode extends DiagramMode {
    private boolean suppressTyping;
    private boolean commitOnRelease;
    public DirectEditingMode(Map procMap)
    {
        suppressTyping = false;
        commitOnRelease = true;
    }

    public void keyPressed(KeyEvent e)
    {
        int k = e.getKeyCode();
        TextFigureBaseImpl active = getActiveText(false);
        if(active == null)
            suppressTyping = true;
        suppressTyping = false;
        int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if(k == KeyEvent.VK_ESCAPE)
            return;
        // Menu-shortcut chords for C (plain, with Alt or with Shift), A and V suppress the typed
        // character and end handling here.
        if(k == KeyEvent.VK_C && e.getModifiers() == (menuKey | InputEvent.ALT_MASK))
        {
            suppressTyping = true;
            return;
        }
        if(k == KeyEvent.VK_C && e.getModifiers() == (menuKey | InputEvent.SHIFT_MASK))
        {
            suppressTyping = true;
            return;
        }
        if(k == KeyEvent.VK_C && e.getModifiers() == menuKey)
        {
            suppressTyping = true;
            return;
        }
        if(k == KeyEvent.VK_A && e.getModifiers() == menuKey)
        {
            suppressTyping = true;
            return;
        }
        if(k == KeyEvent.VK_V && e.getModifiers() == menuKey)
        {
            suppressTyping = true;
            return;
        }
        // This key starts editing on the active text with auto-size on, if it is not already
        // editing; selected, the text shows its field (InPlaceEditorLayout).
        if(k == KeyEvent.VK_F2)
        {
            // Only a text that is not already editing is switched, so a second F2 changes nothing.
            if(active != null && !active.isEditorActive())
            {
                active.setSelected(true);
                active.setEditable(true);
                active.setAutoSize(true);
            }
        } else
        if((e.getModifiers() & menuKey) != 0)
        {
            if(k != menuKey && e.getKeyChar() != '\uFFFF')
                suppressTyping = true;
        } else
        if(e.getModifiers() == InputEvent.ALT_MASK)
            suppressTyping = true;
    }

    /**
     * Newline, backspace and Escape never open or extend the editor; of these, only Enter without
     * modifiers and Escape are recorded as commit keys in the last branch.
     */
    public void keyTyped(KeyEvent e)
    {
        if(suppressTyping)
            return;
        TextFigureBaseImpl previousTemp;
        previousTemp = getActiveText(true);
        if(previousTemp != null)
        {
            String text = (new StringBuilder()).append("").append(e.getKeyChar()).toString();
            if(!text.equals("") && !text.equals("\n") && !text.equals("\b") && !isEscapeKey(e))
            {
                JTextComponent ctrl = (JTextComponent)((TextComponentAdapter)previousTemp.getEditor()).getComponent();
                if(e.getKeyChar() == '\177' && (e.getKeyChar() == '\177' || e.getKeyChar() == '\b'))
                    return;
                // On the first character, the editor text is replaced by it, the figure is
                // flagged, activated and made editable with auto-size off, focus moves to the
                // field, and the event is consumed.
                if(!previousTemp.isEditorActive())
                {
                    previousTemp.setFlagged(true);
                    ctrl.setText(text);
                    // Active, as F2 makes it (StartEditingNodeCommand), the text takes its editor.
                    previousTemp.setActive(true);
                    previousTemp.setEditable(true);
                    previousTemp.setAutoSize(false);
                    ctrl.requestFocus();
                    commitOnRelease = false;
                    e.consume();
                } else
                if(e.getSource() != ctrl)
                {
                    previousTemp.setFlagged(true);
                    ctrl.setText((new StringBuilder()).append(ctrl.getText()).append(text).toString());
                    e.consume();
                }
            } else
            if(isCommitKey(e))
            {
                commitOnRelease = true;
                e.consume();
            }
            previousTemp = null;
        }
    }

    /**
     * Enter counts only without the modifier tested by isModifierHeld, Shift or Alt, which make it
     * a newline; Escape always counts. So Shift+Enter is a newline and plain Enter is a commit
     * key.
     */
    private boolean isCommitKey(KeyEvent e)
    {
        return e.getKeyChar() == '\n' && !isNewlineKey(e) || isEscapeKey(e);
    }

    private boolean isEscapeKey(KeyEvent e)
    {
        return e.getKeyChar() == '\033';
    }

    /**
     * A directly selected text figure wins, unless it shows a stereotype. Otherwise the text node
     * of the parent of a selected extension point figure is used, skipping frame figures: the name
     * that the figure shows. The selecting argument also marks that text as selected.
     */
    private TextFigureBaseImpl getActiveText(boolean selecting)
    {
        List selected = editor.getDiagramElement().collectSelection();
        for(Iterator it = selected.iterator(); it.hasNext();)
        {
            Object obj = it.next();
            if(obj instanceof TextFigureBaseImpl && !isStereotypeText(obj))
                return (TextFigureBaseImpl)obj;
        }

        if(!selected.isEmpty())
        {
            TextFigureBaseImpl active = findTextPresentation(selected);
            if(active != null && selecting)
                active.setSelected(true);
            return active;
        } else
        {
            return null;
        }
    }

    /** Whether the figure is the text of a stereotype (FigureBase's stereotype nodes). */
    public static boolean isStereotypeText(Object figure)
    {
        Object ref = ((ExtensionPointFigure)figure).getPresentationRef();
        return (ref instanceof PresentationRef) && ((PresentationRef)ref).getElement() instanceof UStereotype;
    }

    /**
     * Returns the text of the first selected extension point figure whose parent qualifies, in
     * selection order, or null when none does.
     */
    private TextFigureBaseImpl findTextPresentation(List objects)
    {
        for(Iterator it = objects.iterator(); it.hasNext();)
        {
            Object obj = it.next();
            if(obj instanceof ExtensionPointFigure)
            {
                ExtensionPointFigure p = ((ExtensionPointFigure)obj).getParent();
                if((p instanceof FigureBase) && !(p instanceof FramePresentationFigure))
                {
                    TextFigureBaseImpl text = (TextFigureBaseImpl)((FigureBase)p).getNode();
                    if(text != null)
                        return text;
                }
            }
        }

        return null;
    }

    private boolean isNewlineKey(KeyEvent e)
    {
        return e.getKeyChar() == '\n' && (MouseButtonUtil.isModifierHeld(e) || e.isShiftDown() || e.isAltDown());
    }

    /**
     * A non-commit key, or a commit key released after the keystroke that opened the editor, only
     * resets commitOnRelease and repaints while editing.
     */
    public void keyReleased(KeyEvent e)
    {
        suppressTyping = false;
        TextFigureBaseImpl active = getActiveText(false);
        if(active != null)
        {
            if(!isCommitKey(e) || !commitOnRelease)
            {
                commitOnRelease = true;
                if(active.isEditorActive())
                {
                    editor.repaintView();
                    e.consume();
                }
                return;
            }
            // Escape applies the name, clears the flag and closes the editor; the diagram is drawn
            // again at once. Plain Enter passes the check above but does nothing further here.
            if(isEscapeKey(e))
            {
                active.applyName();
                active.setFlagged(false);
                active.setEditable(false);
                DiagramEditorView activeEditor = AppContext.sessionManager.getActiveDiagramEditor();
                if(activeEditor != null)
                    activeEditor.repaintView();
            }
        }
    }
}
