/*
 * Renders project tree nodes by setting the inherited label text, colour and icon, then returns
 * the shared panel. Icons are applied in rising priority: leaf, open or closed state; then the
 * ".." and "Relation" texts; then the node's PresentationRef element or presentation; last the
 * root package icon. statusLabel shows a hyperlink icon when that element or presentation has
 * hyperlinks.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.awt.Component;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * プロジェクトビューの Tree 用のrenderer。
 */
public class PackageTreeRenderer extends ModelTreeCellRenderer {

	/**
	 * ツリーセルレンダラーコンポーネントを返します。
	 */
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        String stringValue = tree.convertValueToText(value, sel, expanded,
                leaf, row, hasFocus);

        // Cleared first because one renderer draws every row, so a hyperlink icon from an earlier
        // row would otherwise remain.
        statusLabel.setIcon(null);

        setEnabled(tree.isEnabled());

        setText(stringValue);
        if (sel)
        	setForeground(getTextSelectionColor());
        else
        	setForeground(getTextNonSelectionColor());
        
        // Always replaced by the leaf, open or closed icon just below.
        setIcon(ProjectViewIcons.getClassIcon ());
        // アイコンを設定する。
        if (leaf) {
        	setIcon(getLeafIcon());
        } else if (expanded) {
        	setIcon(getOpenIcon());
        } else {
        	setIcon(getClosedIcon());
        }
        
        if(stringValue != null){
            if(stringValue.equals("..")) {
                setIcon(getClosedIcon ());
            }
            if(stringValue.equals("Relation")) {
            	setIcon(ProjectViewIcons.getRelationIcon ());
            }
        }

        if(value instanceof DefaultMutableTreeNode){
            Object owner = ((DefaultMutableTreeNode)value).getUserObject();
			if (owner != null && owner instanceof PresentationRef) {    			
    			UElement element =
    			    ((PresentationRef)owner).getElement();
    			List ids;
    			// A ref without a model element is drawn from its presentation: a mind-map topic,
    			// an object in a collaboration diagram or a classifier role elsewhere, or else the
    			// icon of the presentation's model.
    			if (element == null) {
	    			IUPresentation presentation =
	    			    ((PresentationRef)owner).getPresentation();
	    			if (presentation instanceof IMMTopicPresentation) {
	    				setIcon(ProjectViewIcons.getMindmapTopicIcon());
	    			} else if(presentation instanceof IObjectPresentation){
	    				if (presentation.getDiagram().getDiagramType().equals("Collaboration Diagram"))
	    				    setIcon(ProjectViewIcons.getObjectIcon());
	    				else 
	    					setIcon(ProjectViewIcons.getClassifierRoleIcon());
	    			} else {
	    				setIcon(ProjectViewIcons.getElementIcon(
	    				    presentation.getModel()));
	    			}
	    			ids = HyperlinkUtil.getHyperlinks(presentation);
    			} else {
        			setIcon(ProjectViewIcons.getElementIcon(element));
    				ids = HyperlinkUtil.getHyperlinks(element);
    			}
    			if (!ids.isEmpty()) {
        			statusLabel.setIcon(ProjectViewIcons.getHyperlinkIcon());
    			}
    		}
        	// Checked after the element icons, so the root always shows the project package icon.
        	if(((DefaultMutableTreeNode)value).isRoot()) {
        		setIcon(ProjectViewIcons.getProjectPackageIcon());
        	}
        }
        // 文字の背景設定
        selected = sel;

        // The returned component is panel, not this label, so it is laid out again after the label
        // and status icon change.
        panel.doLayout();

        return panel;
    }
}
