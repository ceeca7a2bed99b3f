/*
 * Text area that keeps its own undo and redo lists of document edits. Each constructor registers
 * the same pair of listeners. A document listener appends every new edit to undoStack and empties
 * redoStack. A key listener, while MouseButtonUtil.isModifierHeld reports true, undoes on Z and
 * redoes on Y by moving the last edit between the two lists. replaceText sets text through the
 * same document, so its edits pass through the listener before it trims them.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

public class EditorTextArea extends JTextArea {
    /**
     * Oldest edit first; the last element is the next one Z undoes. It is public, so other code
     * can read or change it directly.
     */
    public List undoStack = new ArrayList();
    /**
     * Holds edits undone by Z, oldest first; the last element is the next one Y redoes.
     */
    public List redoStack = new ArrayList();

    public EditorTextArea() {
        // The listener is attached to the document present now; a document installed later with
        // setDocument is not listened to.
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void undoableEditHappened(UndoableEditEvent event) {
                editor.undoStack.add(event.getEdit());
                // Any new edit empties the redo list, so after typing, Y does nothing until Z is
                // pressed again.
                editor.redoStack.clear();
            }
        });
        addKeyListener(new KeyAdapter() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void keyPressed(KeyEvent event) {
                if (MouseButtonUtil.isModifierHeld(event)) {
                    // With an empty undo list, Z falls through to the Y check, which a Z key code
                    // never matches.
                    if (event.getKeyCode() == KeyEvent.VK_Z && !editor.undoStack.isEmpty()) {
                        UndoableEdit edit = (UndoableEdit) editor.undoStack.get(editor.undoStack.size() - 1);
                        if (edit != null) {
                            // undo throws CannotUndoException if the edit cannot be undone,
                            // leaving both lists unchanged.
                            edit.undo();
                            // Worked trace: typing a then b gives undo [a, b]; Z undoes b, giving
                            // undo [a] and redo [b]; Y then redoes b, giving undo [a, b] and redo
                            // [].
                            editor.undoStack.remove(edit);
                            editor.redoStack.add(edit);
                            // Consuming the event keeps the key from also reaching the text area's
                            // own key handling.
                            event.consume();
                        }
                        // Returns after Z even when the last entry was null, so one key press
                        // never both undoes and redoes.
                        return;
                    }
                    // Y mirrors Z: the last redo entry is redone and pushed back on the undo list,
                    // keeping both lists in stack order.
                    if (event.getKeyCode() == KeyEvent.VK_Y && !editor.redoStack.isEmpty()) {
                        UndoableEdit edit1 = (UndoableEdit) editor.redoStack.get(editor.redoStack.size() - 1);
                        if (edit1 != null) {
                            edit1.redo();
                            editor.redoStack.remove(edit1);
                            editor.undoStack.add(edit1);
                            event.consume();
                        }
                    }
                }
            }
        });
    }

    public EditorTextArea(int i, int j) {
        // Same listener pair as the no-argument constructor; super(i, j) sets rows and columns
        // before the listeners are attached.
        super(i, j);
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void undoableEditHappened(UndoableEditEvent event) {
                editor.undoStack.add(event.getEdit());
                editor.redoStack.clear();
            }
        });
        addKeyListener(new KeyAdapter() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void keyPressed(KeyEvent event) {
                if (MouseButtonUtil.isModifierHeld(event)) {
                    if (event.getKeyCode() == KeyEvent.VK_Z && !editor.undoStack.isEmpty()) {
                        UndoableEdit edit = (UndoableEdit) editor.undoStack.get(editor.undoStack.size() - 1);
                        if (edit != null) {
                            edit.undo();
                            editor.undoStack.remove(edit);
                            editor.redoStack.add(edit);
                            event.consume();
                        }
                        return;
                    }
                    if (event.getKeyCode() == KeyEvent.VK_Y && !editor.redoStack.isEmpty()) {
                        UndoableEdit edit1 = (UndoableEdit) editor.redoStack.get(editor.redoStack.size() - 1);
                        if (edit1 != null) {
                            edit1.redo();
                            editor.redoStack.remove(edit1);
                            editor.undoStack.add(edit1);
                            event.consume();
                        }
                    }
                }
            }
        });
    }

    public EditorTextArea(String s) {
        // The initial text is set before the listeners are attached, so it is never on the undo
        // list and Z cannot remove it.
        super(s);
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void undoableEditHappened(UndoableEditEvent event) {
                editor.undoStack.add(event.getEdit());
                editor.redoStack.clear();
            }
        });
        addKeyListener(new KeyAdapter() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void keyPressed(KeyEvent event) {
                if (MouseButtonUtil.isModifierHeld(event)) {
                    if (event.getKeyCode() == KeyEvent.VK_Z && !editor.undoStack.isEmpty()) {
                        UndoableEdit edit = (UndoableEdit) editor.undoStack.get(editor.undoStack.size() - 1);
                        if (edit != null) {
                            edit.undo();
                            editor.undoStack.remove(edit);
                            editor.redoStack.add(edit);
                            event.consume();
                        }
                        return;
                    }
                    if (event.getKeyCode() == KeyEvent.VK_Y && !editor.redoStack.isEmpty()) {
                        UndoableEdit edit1 = (UndoableEdit) editor.redoStack.get(editor.redoStack.size() - 1);
                        if (edit1 != null) {
                            edit1.redo();
                            editor.redoStack.remove(edit1);
                            editor.undoStack.add(edit1);
                            event.consume();
                        }
                    }
                }
            }
        });
    }

    public EditorTextArea(String s, int i, int j) {
        // As with the text-only constructor, the starting text is not recorded for undo; i and j
        // set rows and columns.
        super(s, i, j);
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void undoableEditHappened(UndoableEditEvent event) {
                editor.undoStack.add(event.getEdit());
                editor.redoStack.clear();
            }
        });
        addKeyListener(new KeyAdapter() {
            private final EditorTextArea editor;

            {
                editor = EditorTextArea.this;
            }

            public void keyPressed(KeyEvent event) {
                if (MouseButtonUtil.isModifierHeld(event)) {
                    if (event.getKeyCode() == KeyEvent.VK_Z && !editor.undoStack.isEmpty()) {
                        UndoableEdit edit = (UndoableEdit) editor.undoStack.get(editor.undoStack.size() - 1);
                        if (edit != null) {
                            edit.undo();
                            editor.undoStack.remove(edit);
                            editor.redoStack.add(edit);
                            event.consume();
                        }
                        return;
                    }
                    if (event.getKeyCode() == KeyEvent.VK_Y && !editor.redoStack.isEmpty()) {
                        UndoableEdit edit1 = (UndoableEdit) editor.redoStack.get(editor.redoStack.size() - 1);
                        if (edit1 != null) {
                            edit1.redo();
                            editor.redoStack.remove(edit1);
                            editor.undoStack.add(edit1);
                            event.consume();
                        }
                    }
                }
            }
        });
    }

    // Sets the text; unless flag is set, the edits recorded for it are dropped from the undo stack.
    public void replaceText(String s, boolean flag) {
        // Example: with 3 entries before, and setText recording a removal and an insertion, the
        // list grows to 5 and the loop trims it back to 3.
        int before = undoStack.size();
        super.setText(s);
        // The document listener has already cleared the redo list, whatever the flag. Only the
        // entries added by setText are removed, so nothing is removed when it recorded nothing.
        if (!flag)
            while (undoStack.size() > before)
                undoStack.remove(undoStack.size() - 1);
    }
}
