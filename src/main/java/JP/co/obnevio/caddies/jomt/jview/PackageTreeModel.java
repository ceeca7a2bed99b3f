/*
 * Fills the tree with package nodes by walking the ownership hierarchy downward from a starting
 * element, adding each one through addElementNode from StructureTreeModel. The starting element
 * itself is added only when it is a package other than the current model. After that, only owned
 * packages are followed. A nested UModel is entered only when its SimpleModel is not an ER model,
 * so an ER model and everything beneath it are left out of the tree.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import javax.swing.tree.TreeNode;

import unnamed.ElementUtil;

/** 
 * パッケージツリー用のツリーデータ保有オブジェクトです。 
 */
public class PackageTreeModel extends StructureTreeModel {

    /**
     * オブジェクトを構築します。 
     * 
     * @param root ルート
     */
    public PackageTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * 指定要素以下のパッケージをツリーに追加します。
     * ERモデルは対象外です。
     * 
     * @param ele 起点となる要素
     */
    public void buildSubtree(UModelElement ele) {
        // パッケージのみ追加
        if (ele instanceof UPackage && ele != ElementUtil.getCurrentModel())
            addElementNode(ele);
        
        // 名前空間なら子パッケージを再帰的に追加
        if (ele instanceof UNamespace) {
            UNamespace namesp = (UNamespace) ele;
            List elements = namesp.getAllOwnedElements();
            for (int i = 0; i < elements.size(); i++) {
                Object obj = elements.get(i);
                if (obj instanceof UPackage) {
                    // Example: for a model owning package A and an ER model E, A and all of A's
                    // sub-packages are added, while E and its contents never reach buildSubtree.
                    if (obj instanceof UModel) {
                        UModel model = (UModel) obj;
                        SimpleModel simpleModel = (SimpleModel) SimpleUmlUtil
                                .getSimpleUml(model);
                        if (!simpleModel.isERModel()) {
                            buildSubtree((UPackage) obj);
                        }
                    } else {                    
                        buildSubtree((UPackage) obj);
                    }
                }
            }
        }
    }
}
