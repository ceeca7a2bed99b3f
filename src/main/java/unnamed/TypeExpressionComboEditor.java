/*
 * Combo box editor for TypeExpression items. When an item's classifier lives in a namespace other
 * than the current model, it shows " - " and the namespace path after the name. getItem maps that
 * exact text back to the original item; other text is returned as a plain string.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * TypeExpressionComboEditorは、TypeExpressionのComboBoxEditorです。
 */
public class TypeExpressionComboEditor extends BasicComboBoxEditor {

    private TypeExpression suffixedItem;
    private String suffixedText;

    public void setItem(Object item) {
        super.setItem(item);
        // Reset on every call, so a suffix from an earlier item can never map new text.
        suffixedItem = null;
        suffixedText = null;
        JTextField tf = (JTextField)getEditorComponent();
        if (item instanceof TypeExpression) {
            String name = item.toString();
            UModelElement classifier = ((TypeExpression)item).getClassifier();
            if (classifier != null) {
                UModelElement namespace = classifier.getNamespace();
                if (namespace != null && namespace != ElementUtil.getCurrentModel()) {
                    String path = namespace.getFullNameWithoutRoot(".");
                    // A type "Foo" whose namespace full name is "a.b" is shown as "Foo - a.b".
                    name = name + " - " + path;
                    suffixedItem = (TypeExpression)item;
                    suffixedText = name;
                }
            }
            tf.setText(name);
            
        }
    }

    public Object getItem() {
        String text = editor.getText();
        // Once the user edits the text it no longer equals suffixedText, so the typed string is
        // returned. super.getItem is reached only when getText returns null.
        if (suffixedItem != null && text.equals(suffixedText)) {
            return suffixedItem;
        }
        if (text instanceof String) {
            return text;
        }
        return super.getItem();
    }
}
