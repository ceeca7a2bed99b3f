package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds the popup menu of the model validation results (ValidationResultPanel).
 */
public class ContextMenuFactory {

    /**
     * The menu of a result row has one item, named after the element, that shows the element in
     * the property view. With no element (no row selected) the menu has no items.
     *
     * @param element 選択要素。選択がない場合 null
     * @return ポップアップメニュー
     */
    public JPopupMenu buildPopupMenu(final Object element) {
        // A new menu is built on each call, so items never pile up.
        JPopupMenu menu = new JPopupMenu();
        if (element instanceof UModelElement) {
            JMenuItem item = new JMenuItem(element.toString());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The element is captured when the menu is built; clicking later shows that
                    // same element.
                    AppContext.sessionManager.showElement((UModelElement) element);
                }
            });
            menu.add(item);
        }
        return menu;
    }
}
