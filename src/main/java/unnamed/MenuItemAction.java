/*
 * Rebuilds numbered menu entries, one per name from getItemNames, in the project window's item
 * tree. rebuildFileMenu finds the group whose text is "managementview.menu.diagram" and, inside
 * it, the item titled getMenuTitle. When that item exists, everything after its child titled
 * getAnchorTitle is replaced by a separator and the names. Otherwise the group itself is trimmed
 * and refilled. Subclasses supply the three strings and the names.
 */
package unnamed;

import java.util.List;

public abstract class MenuItemAction extends RecentProjectsMenuUpdater
{

    public abstract List getItemNames();

    public abstract String getAnchorTitle();

    public abstract String getMenuTitle();

    public void rebuildFileMenu()
    {
        // Without a project window nothing is rebuilt.
        MainWindow mainwindow = AppContext.sessionManager.getProjectPane();
        if(mainwindow == null)
            return;
        ItemList statusbar = mainwindow.getStatusBar();
        ItemGroupNode groupmenunode = null;
        ActionMenuItem actionmenuitem = null;
        int i = statusbar.getCount();
        // The first group with a matching text is used.
        for(int j = 0; j < i; j++)
            if(statusbar.getItem(j).getText().equals("managementview.menu.diagram"))
            {
                groupmenunode = statusbar.getItem(j);
                break;
            }

        if(groupmenunode != null)
        {
            int k = groupmenunode.getCount();
            for(int l = 0; l < k; l++)
            {
                ActionMenuItem temp = groupmenunode.getItem(l);
                if(temp != null && temp.getText().equals(getMenuTitle()))
                {
                    actionmenuitem = temp;
                    break;
                }
            }

        }
        if(actionmenuitem != null)
        {
            ItemHolder children[] = actionmenuitem.getChildren();
            // If no child matches the anchor title, anchorIndex stays 0, and everything after the
            // first child is replaced.
            int anchorIndex = 0;
            for(int i2 = 0; i2 < children.length; i2++)
            {
                // Wrapper children without a component are skipped. Every other child is cast to
                // ActionMenuItem.
                if(children[i2] instanceof ComponentWrapper && ((ComponentWrapper)children[i2]).getComponent() == null)
                    continue;
                String temp = ((ActionMenuItem)children[i2]).getText();
                if(temp != null && temp.equals(getAnchorTitle()))
                {
                    anchorIndex = i2;
                    break;
                }
            }

            List itemNames = getItemNames();
            // Removal is always at anchorIndex + 1 because later items shift down; the loop only
            // counts how many follow the anchor.
            for(int j2 = anchorIndex + 1; j2 < children.length; j2++)
                actionmenuitem.removeItemAt(anchorIndex + 1);

            if(itemNames.size() > 0)
                actionmenuitem.addSeparator();
            for(int k2 = 0; k2 < itemNames.size(); k2++)
                actionmenuitem.addItem(createMenuItem(k2, (String)itemNames.get(k2)));

        } else if(groupmenunode != null)
        {
            // Items 0 and 1 are kept. For example, a group of 5 items goes through three removals
            // at index 2.
            int lastKept = 1;
            List list = getItemNames();
            i = groupmenunode.getCount();
            int l1 = i;
            // Drops every item after index 1. With a non-empty list, a separator goes before the
            // names.
            for(int k1 = lastKept + 1; k1 < l1; k1++)
                groupmenunode.removeItem(lastKept + 1);

            if(list.size() > 0)
                groupmenunode.clear();
            for(int j1 = 0; j1 < list.size(); j1++)
                groupmenunode.addItem(createMenuItem(j1, (String)list.get(j1)));

        }
    }

    /**
     * Labels the item "<n> <name>" with n = i + 1, then setText replaces that label with
     * "<anchor>%<name>", the same string given to ToolAction. The mnemonic is the first digit of
     * n, so i = 9 gives '1', the same as i = 0.
     */
    private ActionMenuItem createMenuItem(int i, String modelName)
    {
        String s = String.valueOf(i + 1);
        ActionMenuItem actionmenuitem = AppContext.FigureFactory.createMenuItem((new StringBuilder()).append(s).append(" ").append(modelName).toString());
        String paramString = "";
        paramString = (new StringBuilder()).append(getAnchorTitle()).append("%").append(modelName).toString();
        actionmenuitem.setText(paramString);
        actionmenuitem.addActionListener(new ToolAction(paramString));
        char c = s.charAt(0);
        actionmenuitem.setMnemonic(c);
        return actionmenuitem;
    }

}
