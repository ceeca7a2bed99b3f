package unnamed;

import java.awt.Component;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

/**
 * Builds menu bars, tool bars and popup menus from a resource bundle.
 * <p>
 * A menu, tool bar or popup key lists its entries, separated by spaces. An entry is a separator
 * ("-"), an item (a key with an ".action" entry: the action string of its command) or a submenu
 * (a key listing entries of its own). Each key may have ".label" (a '$' marks the mnemonic
 * character), ".tooltip", ".key" (an accelerator such as "control S") and ".icon" (an image
 * name). A tool bar entry with a ".toggle" entry is a toggle button (see createToggleButton). The
 * menu bar lists its menus under "menubar".
 * <p>
 * Items use the action registered for their action string, or a new ToolAction when none is.
 * Every menu and item is named after its key, and its action command is its action string (the
 * key for a menu), so menus can be found again by key.
 */
public class ResourceUiFactory {

    /** 区切りを表すエントリ */
    private static final String SEPARATOR = "-";

    private ConfigProperties resources;

    /** アクション文字列からアクションへのマップ */
    private Map actions;

    /**
     * @param resources メニュー定義のリソース
     */
    public ResourceUiFactory(ConfigProperties resources) {
        this.resources = resources;
    }

    /**
     * Components already built keep their labels; only later create calls and replaceLabel read
     * the new resources.
     */
    public void setResources(ConfigProperties resources) {
        this.resources = resources;
    }

    /**
     * @param actions アクション文字列からアクションへのマップ
     */
    public void setActions(Map actions) {
        // Null is allowed: getAction then makes a new ToolAction for every command. Actions are
        // looked up only while building, so set this before the create calls.
        this.actions = actions;
    }

    /**
     * @return the menu bar listed under "menubar"
     */
    public JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        String[] keys = resources.getStringArray("menubar");
        for (int i = 0; i < keys.length; i++) {
            // Every menubar entry is built as a menu: neither "-" nor an ".action" entry is
            // checked here.
            menuBar.add(createMenu(keys[i]));
        }
        return menuBar;
    }

    public JToolBar createToolBar(String key) {
        JToolBar toolBar = new JToolBar();
        toolBar.setName(key);
        String[] keys = resources.getStringArray(key);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(SEPARATOR)) {
                toolBar.addSeparator();
            } else if (getOptionalString(keys[i] + ".toggle") != null) {
                toolBar.add(createToggleButton(keys[i]));
            } else {
                // Tool bar entries are never submenus. Without an ".action" entry, the button gets
                // getAction(null).
                toolBar.add(createButton(keys[i]));
            }
        }
        return toolBar;
    }

    public JPopupMenu createPopupMenu(String key) {
        JPopupMenu popup = new JPopupMenu();
        popup.setName(key);
        String[] keys = resources.getStringArray(key);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(SEPARATOR)) {
                popup.addSeparator();
            } else {
                popup.add(createMenuEntry(keys[i]));
            }
        }
        return popup;
    }

    /**
     * @return the entry list of the key, or null when the bundle does not define it
     */
    public String findMenuDefinition(String key) {
        return getOptionalString(key);
    }

    /**
     * Gives the tool bar button of keyOld the label, tooltip and icon of keyNew, and renames it
     * to keyNew. Buttons under other keys are left as they are.
     */
    public void replaceLabel(ItemContainer container, String keyOld, String keyNew) {
        for (int i = 0; i < container.getButtonCount(); i++) {
            // Every item of the container is cast to ComponentWrapper, so any other item throws
            // ClassCastException.
            Component component = ((ComponentWrapper) container.getItem(i)).getComponent();
            if (component instanceof AbstractButton && keyOld.equals(component.getName())) {
                AbstractButton button = (AbstractButton) component;
                // Renamed before decorating, so a later call must pass keyNew as keyOld; the
                // button's action is left as it was.
                button.setName(keyNew);
                decorateButton(button, keyNew);
            }
        }
    }

    /**
     * Finds the menu or item named key among the elements and their subelements.
     *
     * @return the item, or null when none has that name
     */
    public static JMenuItem findMenu(MenuElement[] elements, String key) {
        for (int i = 0; i < elements.length; i++) {
            Component component = elements[i].getComponent();
            // The name is checked before descending, so a menu named key wins over a same-named
            // item inside it; the first match depth-first is returned.
            if (component instanceof JMenuItem && key.equals(component.getName())) {
                return (JMenuItem) component;
            }
            JMenuItem found = findMenu(elements[i].getSubElements(), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Creates an item that runs the command of the action string through a new ToolAction.
     *
     * @param label 表示する文字列
     * @param command アクション文字列
     * @param icon アイコン、なければ null
     */
    public static JMenuItem createActionMenuItem(String label, String command, IconHolder icon) {
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(command);
        // No registered action is looked up here, unlike items built from the bundle.
        item.addActionListener(new ToolAction(command));
        if (icon != null) {
            item.setIcon(icon.getIcon());
        }
        return item;
    }

    private JMenuItem createMenuEntry(String key) {
        // The ".action" entry alone decides item or submenu; a key with neither is read as a
        // submenu listing entries of its own.
        if (getOptionalString(key + ".action") != null) {
            return createMenuItem(key);
        }
        return createMenu(key);
    }

    private JMenu createMenu(String key) {
        JMenu menu = new JMenu();
        menu.setName(key);
        setLabel(menu, key);
        menu.setActionCommand(key);
        String[] keys = resources.getStringArray(key);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(SEPARATOR)) {
                menu.addSeparator();
            } else {
                menu.add(createMenuEntry(keys[i]));
            }
        }
        return menu;
    }

    private JMenuItem createMenuItem(String key) {
        JMenuItem item = new JMenuItem();
        String command = getOptionalString(key + ".action");
        // setAction copies the action's properties, including its command, onto the item. The
        // command, label, key, tooltip and icon set after it therefore take precedence.
        item.setAction(getAction(command));
        item.setActionCommand(command);
        item.setName(key);
        setLabel(item, key);
        String accelerator = getOptionalString(key + ".key");
        if (accelerator != null) {
            // KeyStroke.getKeyStroke returns null for a string it cannot parse, which leaves the
            // item without an accelerator.
            item.setAccelerator(KeyStroke.getKeyStroke(accelerator));
        }
        String tooltip = getOptionalString(key + ".tooltip");
        if (tooltip != null) {
            item.setToolTipText(tooltip);
        }
        Icon icon = getIcon(key);
        if (icon != null) {
            item.setIcon(icon);
        }
        return item;
    }

    private JButton createButton(String key) {
        JButton button = new JButton();
        button.setAction(getAction(getOptionalString(key + ".action")));
        button.setName(key);
        // Clicking the button then does not take the keyboard focus.
        button.setRequestFocusEnabled(false);
        decorateButton(button, key);
        return button;
    }

    /**
     * A toggle button's action command is its ".toggle" entry: the mode it selects
     * ("CreateClassMode") or its own key for a switch ("diagramview.modetoolbar.lock"). Without an
     * ".action" entry clicking it only switches it.
     */
    private JToggleButton createToggleButton(String key) {
        JToggleButton button = new JToggleButton();
        String command = getOptionalString(key + ".action");
        if (command != null) {
            button.setAction(getAction(command));
        }
        // Set after setAction, which would otherwise leave the action's own command.
        button.setActionCommand(getOptionalString(key + ".toggle"));
        button.setName(key);
        button.setRequestFocusEnabled(false);
        decorateButton(button, key);
        return button;
    }

    /**
     * A button with an icon shows only the icon; one without shows its label.
     */
    private void decorateButton(AbstractButton button, String key) {
        Icon icon = getIcon(key);
        if (icon != null) {
            button.setIcon(icon);
            // Clears any text setAction copied from the action's name, so only the icon shows.
            button.setText(null);
        } else {
            setLabel(button, key);
        }
        String tooltip = getOptionalString(key + ".tooltip");
        if (tooltip == null) {
            // Falls back to the label without its '$', or to the key itself.
            tooltip = getLabelText(key);
        }
        button.setToolTipText(tooltip);
    }

    /**
     * For example "$File" shows "File" with mnemonic 'f', and "Save $As" shows "Save As" with
     * mnemonic 'a'.
     */
    private void setLabel(AbstractButton button, String key) {
        String label = getOptionalString(key + ".label");
        if (label == null) {
            label = key;
        }
        int index = label.indexOf('$');
        // Only the first '$' counts. A '$' as the last character is shown as is with no mnemonic:
        // "Save$" shows "Save$".
        if (index != -1 && label.length() - index > 1) {
            button.setText(label.substring(0, index) + label.substring(index + 1));
            button.setMnemonic(Character.toLowerCase(label.charAt(index + 1)));
            // Removing the '$' moves the mnemonic character to index: in "Save $As", 'A' is drawn
            // underlined at 5.
            button.setDisplayedMnemonicIndex(index);
        } else {
            button.setText(label);
        }
    }

    private String getLabelText(String key) {
        String label = getOptionalString(key + ".label");
        if (label == null) {
            return key;
        }
        int index = label.indexOf('$');
        if (index != -1) {
            // Unlike setLabel, a trailing '$' is dropped here too: "Save$" gives the tooltip
            // "Save".
            return label.substring(0, index) + label.substring(index + 1);
        }
        return label;
    }

    private Icon getIcon(String key) {
        String name = getOptionalString(key + ".icon");
        if (name == null) {
            return null;
        }
        return IconLoader.loadImageIcon(name);
    }

    /**
     * The registered action of the action string, or a new ToolAction when none is registered.
     */
    private Action getAction(String command) {
        Action action = null;
        if (actions != null) {
            // A value in the map that is not an Action throws ClassCastException.
            action = (Action) actions.get(command);
        }
        if (action == null) {
            // Each item gets its own new ToolAction; it is not shared or stored.
            action = new ToolAction(command);
        }
        return action;
    }

    private String getOptionalString(String key) {
        try {
            // Any key missing from the bundle reads as null.
            return resources.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
