/*
 * Structure tree model that adds organizations, businesses and risk control matrices to the tree
 * its base model builds. Organizations get the package label, and the other two get the class
 * label. When the base model finds no container for a business or matrix, the node of its
 * organization or business is used instead. buildSubtree walks the model recursively: it adds an
 * element's node, then its children, then its diagrams, so each parent node exists before its
 * children are placed under it.
 */
package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.RiskControlMatrix;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.ConflictTreeNode;
import unnamed.MindMapUtil;
import unnamed.ElementUtil;

public class BizStructureTreeModel extends StructureTreeModel {

    public BizStructureTreeModel(TreeNode aRoot) {
        super(aRoot);
    }
    
    /**
     * @see StructureTreeModel#findContainerNode(UModelElement)
     */
    public ConflictTreeNode findContainerNode(UModelElement aModelElement) {
        // The base lookup always runs first. The owning organization or business supplies the
        // container only when that lookup returns null.
        ConflictTreeNode node = super.findContainerNode(aModelElement);
        if (node == null && aModelElement instanceof Business) {
            node = getNode(((Business)aModelElement).getOrganization());
        } else if (node == null && aModelElement instanceof RiskControlMatrix) {
            node = getNode(((RiskControlMatrix)aModelElement).getBusiness());
        }
        return node;
    }
    
    /**
     * @see StructureTreeModel#createNode(UModelElement)
     */
    public ConflictTreeNode createNode(UModelElement aModelElement) {
        ConflictTreeNode node = super.createNode(aModelElement);
        if (aModelElement instanceof Organization) {
            node.setLabel("package");
        } else if (aModelElement instanceof Business) {
            node.setLabel("class");
        } else if (aModelElement instanceof RiskControlMatrix) {
            node.setLabel("class");
        }
        return node;
    }
    
    /**
     * 組織・業務・リスクコントロールマトリクスはツリー要素としてtrueを返します。
     */
    public boolean isTreeElement(Object o) {
        if (o instanceof Organization
                || o instanceof Business
                || o instanceof RiskControlMatrix) {
            return true;
        }
        return super.isTreeElement(o);
    }
    
    public void buildSubtree(UModelElement aModelElement) {
        // The current model gets no node of its own, but its contents are still walked.
        if (aModelElement != ElementUtil.getCurrentModel()) {
            addElementNode(aModelElement);
        }
        // サブパッケージ
        if (aModelElement instanceof UNamespace) {
            // Organizations are not walked through their owned elements. Their businesses are
            // walked instead, so anything else an organization owns gets no node from this method.
            if (! (aModelElement instanceof Organization)){
                List elements = ((UNamespace)aModelElement).getAllOwnedElements();
                for (int i = 0; i < elements.size(); ++i) {
                    Object obj = elements.get(i);
                    if (obj instanceof UModelElement) {
                        buildSubtree((UModelElement)obj);
                    }
                }
            }
            if (aModelElement instanceof Organization) {
                List elements = ((Organization)aModelElement).getBusinesses();
                for (int i = 0; i < elements.size(); ++i) {
                    Object obj = elements.get(i);
                    if (obj instanceof Business) {
                        buildSubtree((Business)obj);
                    }
                }
            }
        }
        // Diagrams of the element are added after all of its children. A diagram that is a mind
        // map also has its own contents built.
        List diagramList = getViewDiagrams(aModelElement);
        for (Iterator i = diagramList.iterator(); i.hasNext(); ) {
            UDiagram diagram = (UDiagram)i.next();
            addElementNode(diagram);
        }
        if (aModelElement instanceof UDiagram && MindMapUtil.isMindMap((UDiagram)aModelElement)) {
            buildMindMap((UMindMapDiagram)aModelElement);
        }
    }
    
}
