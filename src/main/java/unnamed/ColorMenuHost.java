/*
 * Wraps a Swing popup menu so callers can show it, list its entries and attach or strip action
 * listeners. Showing is deferred to the event thread. Listener wiring walks the popup's direct
 * children: menu items, including those nested in submenus, and buttons placed directly in panels.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;

public class ColorMenuHost extends ComponentView implements PopupMenu {

    public ColorMenuHost(JPopupMenu container) {
        super(container);
    }

    /**
     * @return the wrapped popup menu
     */
    public Component getPopupMenu() {
        // Every cast to JPopupMenu in this class assumes this returns the popup passed to the
        // constructor.
        return component;
    }

    // コンテキストメニュー表示処理
    public void showPopup(final Component pane,
                          final int x,
                          final int y) {
        // invokeLater returns at once and shows the menu later on the event dispatch thread, after
        // pending events; the captured fields hold the arguments for that later run.
        SwingUtilities.invokeLater(new Runnable() {

            private final Component parent = pane;

            private final int left = x;

            private final int top = y;

            public void run() {
                ((JPopupMenu) getPopupMenu()).show(parent, left, top);
            }
        });
    }

    /**
     * Makes one wrapper per direct sub-element, in menu order; entries inside submenus are not
     * flattened.
     */
    public ItemHolder[] getItems() {
        MenuElement[] children = ((JPopupMenu) getPopupMenu()).getSubElements();
        MenuElementWrapper[] components = new MenuElementWrapper[children.length];
        for (int i = 0; i < children.length; i++) {
            components[i] = new MenuElementWrapper(children[i]);
        }
        return components;
    }

    /**
     * The flag shows or hides the popup; it changes no edit state.
     */
    public void setEditable(boolean flag) {
        ((JPopupMenu) getPopupMenu()).setVisible(flag);
    }

    public void addMenuListener(PopupMenuListener popupmenulistener) {
        ((JPopupMenu) getPopupMenu()).addPopupMenuListener(popupmenulistener);
    }

    /**
     * Menu items go through the recursive helper, which skips duplicates, but buttons inside
     * panels get the listener on every call, so repeated calls add it again there.
     */
    public void addActionHandler(ActionListener actionlistener) {
        JPopupMenu popupMenu = (JPopupMenu) getPopupMenu();
        for (int i = 0; i < popupMenu.getComponentCount(); i++) {
            if (popupMenu.getComponent(i) instanceof JMenuItem) {
                addActionListenerRecursive((JMenuItem) popupMenu.getComponent(i), actionlistener);
            } else if (popupMenu.getComponent(i) instanceof JPanel) {
                JPanel paletteContainer = (JPanel) popupMenu.getComponent(i);
                for (int j = 0; j < paletteContainer.getComponentCount(); j++) {
                    if (paletteContainer.getComponent(j) instanceof AbstractButton) {
                        ((AbstractButton) paletteContainer.getComponent(j)).addActionListener(actionlistener);
                    }
                }
            }
        }
    }

    /**
     * JMenu is tested first because it is itself a JMenuItem; a submenu takes no listener, only
     * its leaf items do.
     */
    private void addActionListenerRecursive(JMenuItem comp, ActionListener al) {
        if (comp instanceof JMenu) {
            JMenu menu = (JMenu) comp;
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getMenuComponent(i) instanceof JMenuItem) {
                    addActionListenerRecursive((JMenuItem) menu.getMenuComponent(i), al);
                }
            }
        } else {
            if (!Arrays.asList(comp.getActionListeners()).contains(al)) {
                comp.addActionListener(al);
            }
        }
    }

    /**
     * Strips every action listener, not only those added by addActionHandler; a top-level JMenu
     * loses only its own listeners, since its items are not visited.
     */
    public void removeActionHandlers() {
        JPopupMenu popupMenu = (JPopupMenu) getPopupMenu();
        for (int i = 0; i < popupMenu.getComponentCount(); i++) {
            if (popupMenu.getComponent(i) instanceof JMenuItem) {
                removeButtonListeners((AbstractButton) popupMenu.getComponent(i));
            } else if (popupMenu.getComponent(i) instanceof JPanel) {
                JPanel paletteContainer = (JPanel) popupMenu.getComponent(i);
                for (int j = 0; j < paletteContainer.getComponentCount(); j++) {
                    if (paletteContainer.getComponent(j) instanceof AbstractButton) {
                        removeButtonListeners((AbstractButton) paletteContainer.getComponent(j));
                    }
                }
            }
        }
    }

    private void removeButtonListeners(AbstractButton btn) {
        // Walks backward and re-reads the array on each pass; every removal shrinks the array by
        // one, so index j still points at a listener.
        for (int j = btn.getActionListeners().length - 1; j >= 0; j--) {
            btn.removeActionListener(btn.getActionListeners()[j]);
        }
    }
}
