/*
 * Base for text figures edited in place through an editor that wraps a Swing text component. Text
 * and font changes go both to the figure and to that component. setEditable swaps the static text
 * node for the editor layout and moves the figure and key listeners with it. Subclasses supply
 * setupEditor, and the methods here expect the editor and layout to be set up first.
 */
package unnamed;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public abstract class TextFigureBaseImpl extends ActiveFigure {

    /**
     * Lays out the editor while it is shown; set up by setupEditor, so it has no initializer.
     */
    public InPlaceEditorLayout layout;

    public TextFigureBaseImpl() {
    }

    public TextFigureBaseImpl(PresentationRef presentationref) {
        super(presentationref);
    }

  public abstract void setupEditor();

  public void setTextValue(String s) {
      super.setTextValue(s);
      // The editor must wrap a text component, or this cast throws.
      JTextComponent textComponent = (JTextComponent)
              ((TextComponentAdapter)editor).getComponent();


      String before = textComponent.getText();
      // An unchanged value returns early and leaves the component alone.
      if (before != null && before.equals(s)) {
          return;
      }

      // The two editor text classes get replaceText; any other text component gets plain setText.
      if (textComponent instanceof EditableTextField) {
          ((EditableTextField)textComponent).replaceText(s, false);
      }
      else if ((textComponent instanceof EditorTextArea)) {
          ((EditorTextArea)textComponent).replaceText(s, false);
      }
      else {
          textComponent.setText(s);
      }
  }


    public void setFont(Font font) {
        super.setFont(font);
        JTextComponent textComponent = (JTextComponent)
                ((TextComponentAdapter)editor).getComponent();
        textComponent.setFont(font);
    }

    /**
     * Width of the editor's text field in characters.
     */
    public void setColumns(int columns) {
        ((JTextField)((TextComponentAdapter)editor).getComponent()).setColumns(columns);
    }

    public int getColumnCount() {
        // Like setColumns, this only works when the editor wraps a JTextField.
        return ((JTextField)((TextComponentAdapter)editor).getComponent()).getColumns();
    }

    /**
     * A text figure that is no longer selected is no longer edited.
     */
    public void setSelected(boolean selected) {
        if (!selected) {
            setEditable(false);
        }
        super.setSelected(selected);
    }

    public void setEditable(boolean editable) {
        // Returns when the figure is inactive, has no editor, or the editor is already in the
        // requested state, so repeated calls add no duplicate listeners.
        if(! active || ! hasEditor() || editor.isVisible() == editable) {
            return;
        }

        editor.setVisible(editable);
        JTextComponent textComponent =
            (JTextComponent)((TextComponentAdapter)editor).getComponent();
        InPlaceEditorLayout adapter = layout;
        if (editable) {
            // When editing starts, the text node leaves and the layout takes its place and listens
            // to figure changes and keystrokes.
            removeChild(textNode);
            addChild(adapter);
            addFigureListener(adapter);
            textComponent.addKeyListener(adapter);
        } else {
            // When editing ends, each step is reversed, so the layout stops getting keys and the
            // text node comes back.
            removeChild(adapter);
            removeFigureListener(adapter);
            addChild(textNode);
            textComponent.removeKeyListener(adapter);
        }
    }
}
