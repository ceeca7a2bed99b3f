package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

/**
 * The one-line twin of EditorTextArea: a text field that keeps its own undo and redo lists of
 * document edits, driven by modifier+Z and modifier+Y key presses.
 */
public class EditableTextField extends JTextField {
    /**
     * The last element is always the most recent edit. replaceText pops from this one directly.
     */
    public List undoStack = new ArrayList();
    /**
     * The last element is the next edit to redo.
     */
    public List redoStack = new ArrayList();

    public EditableTextField() {
        // Every recorded edit is appended and the redo list is emptied, because a fresh edit makes
        // the redone history unreachable.
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent event) {
                undoStack.add(event.getEdit());
                redoStack.clear();
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (MouseButtonUtil.isModifierHeld(event)) {
                    if (event.getKeyCode() == KeyEvent.VK_Z && !undoStack.isEmpty()) {
                        UndoableEdit edit = (UndoableEdit) undoStack.get(undoStack.size() - 1);
                        if (edit != null) {
                            edit.undo();
                            undoStack.remove(edit);
                            redoStack.add(edit);
                            // The key is consumed so the field does not handle it again.
                            event.consume();
                        }
                        return;
                    }
                    // This is reached only when the undo branch did not return, for example when
                    // modifier+Z is pressed with an empty undo list.
                    if (event.getKeyCode() == KeyEvent.VK_Y && !redoStack.isEmpty()) {
                        UndoableEdit edit = (UndoableEdit) redoStack.get(redoStack.size() - 1);
                        if (edit != null) {
                            edit.redo();
                            redoStack.remove(edit);
                            undoStack.add(edit);
                            event.consume();
                        }
                    }
                }
            }
        });
    }

    // Sets the text; unless flag is set, the edits recorded for it are dropped from the undo stack.
    public void replaceText(String s, boolean flag) {
        // The stack size is taken before setText, which may record several edits. Trimming back to
        // this size drops exactly those edits.
        int size = undoStack.size();
        // The edit listener still clears the redo list here, even when flag is false.
        super.setText(s);
        if (!flag)
            while (undoStack.size() > size)
                undoStack.remove(undoStack.size() - 1);
    }
}
