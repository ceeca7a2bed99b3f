/*
 * A Swing editor for table and tree cells of a use case description. It edits text in a
 * word-wrapped text area, or in a combo box for table rows whose template item is the use case
 * level type. The constructor loads shared resources once and builds the text area with focus
 * notification and a popup menu whose Paste item is rewritten to carry the click position. It also
 * installs an EditorValueHolder subclass that reads from whichever component is current. The
 * get*EditorComponent methods load the value into textComponent and set currentComponent, which
 * getCellEditorValue reads back. Stop and cancel reach AbstractCellEditor's fire methods through
 * static accessors.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Template;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionProperty;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeCellEditor;

/**
 * Cell editor of UseCase.
 * 
 */
public class UseCaseDescriptionCellEditor extends AbstractCellEditor
        implements
            TableCellEditor,
            TreeCellEditor {

    /**
     * textComponent holds the text being edited. Each get*EditorComponent call replaces it, and
     * setValue creates an empty text area first if it is still null.
     */
    public JTextComponent textComponent;

    private JTextArea textArea;

    private JTextField textField;

    private JScrollPane scrollPane;

    /**
     * currentComponent is the component last handed to the table or tree; getValue checks whether
     * it is a combo box.
     */
    private Component currentComponent;

    /** Resource manager for UseCase Description. */
    private static ConfigProperties resources;

    /** Component to compose for Description. */
    private ResourceUiFactory descriptionFormatter;

    /** Model for Description. */
    private DescriptionModel descriptionModel;

    /**
     * Popup menus are cached per editor by resource key, so each menu is built only once.
     */
    private HashMap popupMenuCache = new HashMap();

    // update notifier
    private UpdateNotifier updateNotifier = new UpdateNotifier("UCDescriptionUpdate");

    /** Editter value holder. */
    public EditorValueHolder editorValue;

    /** Click count. */
    public int clickCount = 1;

    private Template template;

    /** UseCaseDescriptionProperty. */
    private UCDescriptionProperty descriptionProperty = UCDescriptionProperty.getInstance();

    /**
     * Constructs to UseCaseDescrioptionCellEditor and initialize.
     */
    public UseCaseDescriptionCellEditor(Template template) {
        this.template = template;
        // This overrides the field's default of 1, so a mouse event starts editing only on a
        // double click; see isEditable.
        clickCount = 2;

        // リソース取得
        if (resources == null) {
            resources = ResourceManager.getUCDescriptionMessages();
            if (resources == null) {
                throw new RuntimeException("resource not found for usecase description");
            }
        }

        // コンポーネント生成
        descriptionModel = new DescriptionModel();
        descriptionFormatter = new ResourceUiFactory(resources);
        // The formatter gets the description model's action map and is later passed to the popup
        // menu factory.
        descriptionFormatter.setActions(descriptionModel.getActionMap());

        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // The same notifier listens to focus on both the text area and the text field.
        textArea.addFocusListener(updateNotifier);
        textArea.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
                // Only popup-trigger clicks without Shift open the menu, and middle-button events
                // are ignored too.
                if (!(MouseButtonUtil.isPopupClick(e)) || e.isShiftDown()) {
                    return;
                }
                if (MouseButtonUtil.isMiddleButtonEvent(e)) {
                    return;
                }
                showPopupMenu(e);
            }

            private void showPopupMenu(MouseEvent e) {
                // The dispatcher records the click point before the menu is shown.
                CommandDispatcher.getInstance().setClickPoint(new Point(e.getX(), e.getY()));

                PopupMenu pop = null;
                pop = getPopupMenu("diagramview.popupmenu.usecase_description_popup");

                if (pop != null) {
                    // The Paste item is rewritten before the menu appears, so its action carries
                    // this click's coordinates.
                    pasteAtPoint(pop, e);
                    pop.showPopup(e.getComponent(), e.getX(), e.getY());
                }
            }

            private void pasteAtPoint(PopupMenu pop, MouseEvent e) {
                double px = e.getX();
                double py = e.getY();
                // ペーストのアクションを探す
                ItemHolder[] itemStub = pop.getItems();
                String key = "Paste";
                ActionMenuItem item = findPasteItem(itemStub, key);
                if (item != null) {
                    StringBuffer buff = new StringBuffer();
                    // For a click at (12,30), opt becomes "12.0,30.0" and the item's text becomes
                    // "Paste%12.0,30.0".
                    buff.append(String.valueOf(px));
                    buff.append(",");
                    buff.append(String.valueOf(py));
                    String opt = buff.toString();
                    setPasteAction(item, key + "%" + opt);
                }
            }

            private ActionMenuItem findPasteItem(ItemHolder[] itemStub, String key) {
                for (int i = 0; i < itemStub.length; i++) {
                    if (itemStub[i] instanceof JMenuItem) {
                        ActionMenuItem item = (ActionMenuItem) itemStub[i];
                        // Because setPasteAction rewrites the text to "Paste%x,y", only the part
                        // before "%" is compared, so the item is still found on later clicks.
                        String cmd = item.getText().split("%")[0];
                        if (cmd.equals(key)) {
                            return item;
                        }
                    }
                }
                return null;
            }

            public PopupMenu getPopupMenu(String resourceKey) {
                PopupMenu pop = (PopupMenu) getPopupMenuCache(UseCaseDescriptionCellEditor.this).get(resourceKey);
                // Only non-null menus are cached; a null result is requested from the factory
                // again next time.
                if (pop == null) {
                    pop = AppContext.FigureFactory.createPopupMenu(resourceKey, getDescriptionFormatter(UseCaseDescriptionCellEditor.this));
                    if (pop != null) {
                        getPopupMenuCache(UseCaseDescriptionCellEditor.this).put(resourceKey, pop);
                    }
                }
                return pop;
            }

            public void setPasteAction(ActionMenuItem item, String key) {
                // リスナ削除
                ActionListener[] listeners = item.getActionListeners();
                // All existing listeners are removed so the item ends up with exactly one
                // ToolAction, the one carrying this click's coordinates.
                for (int i = 0; i < listeners.length; i++) {
                    item.removeActionListener(listeners[i]);
                }

                // 新しいリスナ設定
                ActionListener action = new ToolAction(key);
                item.setText(key);
                item.addActionListener(action);
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

        });

        textField = new JTextField();
        textField.addFocusListener(updateNotifier);

        scrollPane = new JScrollPane(textArea);
      
        // The anonymous subclass replaces the plain value field with text-component storage, and
        // reads from the combo box when that is current.
        editorValue = new EditorValueHolder() {
            public void setValue(Object value) {
                if (textComponent == null) {
                    textComponent = new JTextArea("");
                }

                textComponent.setText(value != null ? value.toString() : "");
            }

            public Object getValue() {
                if (getEditorComponent(UseCaseDescriptionCellEditor.this) instanceof JComboBox) {
                    // With no selection (-1), the value falls back to the first use case level
                    // string.
                    int itemNum = ((JComboBox)getEditorComponent(UseCaseDescriptionCellEditor.this)).getSelectedIndex();
                    if (itemNum == -1) {
                        itemNum = 0;
                    }

                    return getDescriptionProperty(UseCaseDescriptionCellEditor.this).getUseCaseLevelComboBoxStrings().get(itemNum);
                } else {
                    return textComponent.getText();
                }
            }
        };
    }

    public JTextArea getTextArea() {
        return textArea;
    }
   
    /**
     * @return Returns the cellEditorValue.
     */
    public Object getCellEditorValue() {
        // This returns the holder's getValue result: the combo box's level string or the text
        // component's text.
        return editorValue.getValue();
    }

    /**
     * @param anEvent
     * @return Returns the isCellEditable.
     */
    public boolean isCellEditable(EventObject anEvent) {
        // With clickCount 2, a single-click MouseEvent returns false; any non-mouse event is
        // always editable.
        return editorValue.isEditable(anEvent);
    }

    /**
     * @param anEvent
     * @return Returns the shouldSelectCell.
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return editorValue.shouldSelect(anEvent);
    }

    /**
     * Stops editing.
     */
    public boolean stopCellEditing() {
        // Stopping always succeeds, because the holder fires editing stopped and returns true.
        return editorValue.stopEditing();
    }

    /**
     * Cancels editing.
     */
    public void cancelCellEditing() {
        editorValue.cancelEditing();
    }

    public void notifyUpdate() {
        updateNotifier.fire();
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {
        // The tree path converts the value to display text, then builds a new text area and scroll
        // pane on each call.
        String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);

        this.editorValue.setValue(stringValue);
        // The text is read back after setValue, which turns a null value into "".
        String text = textComponent.getText();
        this.textComponent = new JTextArea(text);
        this.currentComponent = new JScrollPane(textComponent);
        return currentComponent;
    }

    /**
     * Returns initialized editor for this Description model.
     * 
     * @param table
     * @param value
     * @param isSelected
     * @param row
     * @param column
     * @return initialized Description editor.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        editorValue.setValue(value);

        String text = textComponent.getText();
        // The table path reuses the shared text area and scroll pane instead of creating new ones.
        textArea.setText(text);
        textComponent = textArea;
        currentComponent = scrollPane;
        // テンプレートの種類によってcombboxにするcombboxのitemを作成
        if (((UCDescriptionTemplateItem) template.getTemplateItem(row)).getOption().equals(
                UCDescriptionTemplateItem.USECASE_LEVEL_TYPE)) {
            // A null or empty value gives the default combo box; only rows whose template
            // option is the use case level type get a combo box instead of the text area.
            if (value != null && !value.equals("")) {
                currentComponent = this.descriptionProperty.createUseCaseLevelComboBox((String) value);
            } else {
                currentComponent = this.descriptionProperty.createUseCaseLevelComboBox();
            }
        }
        return currentComponent;
    }

    /**
     * The base holder stores a plain value, treats every event as selectable, and stops editing
     * when focus is lost.
     */
    protected class EditorValueHolder implements FocusListener, Serializable {

        public Object value;

        /**
         * @return Returns the editterValue.
         */
        public Object getValue() {
            return value;
        }

        /**
         * @param value The editterValue to set.
         */
        public void setValue(Object value) {
            this.value = value;
        }

        public boolean isEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                // With clickCount 2, a click count of 1 returns false and 2 or more returns true.
                return ((MouseEvent) anEvent).getClickCount() >= clickCount;
            }
            return true;
        }

        public boolean shouldSelect(EventObject anEvent) {
            return true;
        }

        public boolean stopEditing() {
            // fireEditingStopped notifies the CellEditorListeners registered on the outer editor.
            UseCaseDescriptionCellEditor.stopEditing(UseCaseDescriptionCellEditor.this);
            return true;
        }

        public void cancelEditing() {
            UseCaseDescriptionCellEditor.cancelEditing(UseCaseDescriptionCellEditor.this);
        }

        public void focusLost(FocusEvent e) {
            // Losing focus commits the edit through the outer editor's stopCellEditing.
            stopCellEditing();
        }

        public void focusGained(FocusEvent e) {
        }
    };

    /**
     * These static accessors return the given editor's private state; the holder and the mouse
     * listener call them with UseCaseDescriptionCellEditor.this.
     */
    public static Component getEditorComponent(UseCaseDescriptionCellEditor u) {
        return u.currentComponent;
    }

    public static UCDescriptionProperty getDescriptionProperty(UseCaseDescriptionCellEditor u) {
        return u.descriptionProperty;
    }
    
    public static void stopEditing(UseCaseDescriptionCellEditor u) {
        // fireEditingStopped is a protected AbstractCellEditor method that notifies the registered
        // cell editor listeners.
        u.fireEditingStopped();
    }
    
    public static void cancelEditing(UseCaseDescriptionCellEditor u) {
        // fireEditingCanceled notifies the same listeners that editing was cancelled.
        u.fireEditingCanceled();
    }
    
    public static HashMap getPopupMenuCache(UseCaseDescriptionCellEditor u) {
        return u.popupMenuCache;
    }
    
    public static ResourceUiFactory getDescriptionFormatter(UseCaseDescriptionCellEditor u) {
        return u.descriptionFormatter;
    }
}
