/*
 * Builds a chooser tree of model elements, the diagrams attached to them and chosen presentations
 * on those diagrams. buildSubtree first recurses through the owned elements of each namespace,
 * then through the diagrams that getViewDiagrams reports for the element. For a diagram, it adds
 * either a mind-map structure or its presentation nodes. Presentation nodes are placed under the
 * diagram's node, which is looked up through getNode, and are recorded in the shared
 * nodesByElement map keyed by presentation.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.ConflictTreeNode;
import unnamed.MindMapUtil;
import unnamed.ElementUtil;

/** 
 * ツリーチューザー用のTreeModelです。
 */
public class TreeChooserModel extends StructureTreeModel {
    
    /**
     * オブジェクトを構築します。 
     * 
     * @param root ルート
     */
    public TreeChooserModel(TreeNode root) {
        super(root);
    }
    
    /**
     * 指定要素以下の要素、ダイアグラム、プレゼンテーションをツリーに追加します。
     * 
     * @param ele 起点となる要素
     */
    public void buildSubtree(UModelElement ele) {
        // The current model is the one element that gets no node of its own, but its contents are
        // still walked below.
        if (ele != ElementUtil.getCurrentModel()) {
            addElementNode(ele);
        }
        // 名前空間なら子要素を再帰的に追加
        if (ele instanceof UNamespace) {
            UNamespace namesp = (UNamespace)ele;
            List elements = namesp.getAllOwnedElements();
            for (int i=0; i<elements.size(); i++) {
                Object obj = elements.get(i);
                // Owned entries that are not UModelElement are skipped; every other entry goes
                // through the full buildSubtree, including its own diagrams.
                if (obj instanceof UModelElement) {
                    buildSubtree((UModelElement)obj);
                }
            }
        }
        // 要素に属するダイアグラムを追加
        Iterator views = getViewDiagrams(ele).iterator();
        // Each diagram goes through buildSubtree, so its own node is added before its
        // presentations are, and findDiagramNode can then locate that node.
        for (; views.hasNext();) {
            UDiagram diagram = (UDiagram)views.next();
            buildSubtree(diagram);
        }
        // ダイアグラムならその中のプレゼンテーションを追加
        if (ele instanceof UDiagram) {
            // The cast to UMindMapDiagram requires that every diagram accepted by isMindMap is of
            // that type; any other type throws ClassCastException.
            if (MindMapUtil.isMindMap((UDiagram)ele)) {
                buildMindMap((UMindMapDiagram)ele);
            } else {
                addPresentations((UDiagram)ele);
            }
        }
    }
    
    /** 
     * プレゼンテーションノードを追加します。<br><br>
     * 
     * @param diagram ダイアグラム
     */
    private void addPresentations(UDiagram diagram) {
        List pres = diagram.getPresentations();
        for (int i = 0; i < pres.size(); i++) {
            IUPresentation presentation = (IUPresentation)pres.get(i);
            // Only these nine presentation kinds become tree nodes; a presentation of any other
            // kind is ignored.
            if ((presentation instanceof IClassifierPresentation) ||
                    (presentation instanceof IObjectPresentation) ||
                    (presentation instanceof IObjectClassPresentation) ||
                    (presentation instanceof IClassifierRolePresentation) ||
                    (presentation instanceof ISimpleStatePresentation) ||
                    (presentation instanceof ICompositeStatePresentation) ||
                    (presentation instanceof IPackagePresentation) ||
                    (presentation instanceof IMMTopicPresentation) ||
                    (presentation instanceof INotePresentation)) {
                addPresentation(presentation);
            }
        }
    }
    
    /**
     * プレゼンテーションをモデルに追加します。
     * 
     * @param pre プレゼンテーション
     */
    public void addPresentation(IUPresentation pre) {
        // Nothing is added, and nodesByElement is left untouched, when no node is created, the
        // label is null, or the diagram has no node yet.
        ConflictTreeNode node = createPresentationNode(pre);
        if (node == null) {
            return;
        }
        String name = node.getLabel();
        ConflictTreeNode parent = findDiagramNode(pre);
        if (name != null && parent != null) {
            // 親ノードに挿入し、対応表を更新
            parent.insert(node, parent.typeOffset(pre.getModel(), name));
            nodesByElement.put(pre, node);
        }
    }
    
    /**
     * プレゼンテーションの親ノードを検索します。<br>
     * 
     * @param pre プレゼンテーション
     * @return プレゼンテーションの親ノード
     */
    public ConflictTreeNode findDiagramNode(IUPresentation pre) {
        // If the diagram has no node, getNode's result is passed back, and addPresentation drops
        // the presentation when that result is null.
        UDiagram parent = pre.getDiagram();
        return getNode(parent);
    }

}
