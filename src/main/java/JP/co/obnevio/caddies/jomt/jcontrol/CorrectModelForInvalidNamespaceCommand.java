/*
 * Repairs namespace links in two steps. First, actions and comments that have a namespace
 * ownership are collected from the document and detached from their namespace. Then every package
 * found under the store's root that has no namespace, other than the root model itself, is
 * attached to the root model. Each step collects its targets before changing anything, so no
 * iteration runs over entities that are being edited. The root model is looked up through
 * ElementUtil.getModel. Nothing happens when no project is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ModelDocument;

/**
 * Invalidな名前空間モデル矯正を行なうクラスです。<p>
 * 
 * @see JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand
 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace
 * @see JP.co.obnevio.caddies.uml.ModelManagement.UPackage
 *
 */
public class CorrectModelForInvalidNamespaceCommand extends CorrectModelCommand {

    /**
     * インバリッド名前空間モデルを矯正します。<br>
     * 名前空間に所有されたアクション・コメントの名前空間を解除し、
     * 名前空間を持たないパッケージをプロジェクトモデルに所属させます。
     */
    public void doCorrect() throws IllegalModelTypeException {
        if (project == null){
            return;
        }
        
        // 名前空間に所有されているアクション・コメントを収集
        ModelDocument doc = project.doc;
        // The matches are gathered first and changed afterwards, so the entity iterator is not
        // walked while ownerships are altered.
        List invalidNS = new ArrayList();
        
        for(Iterator iter = doc.entityIterator(); iter.hasNext();){
            Object ns = iter.next();
            // isNS is true only for actions and comments, the two types this step detaches from a
            // namespace.
            boolean isNS = ns instanceof UAction || ns instanceof UComment;
            if(isNS && ((UModelElement)ns).getNamespaceOwnership() != null){
                invalidNS.add(ns);
            }
        }
        
        // それらの名前空間を解除
        SimpleUmlUtil.setEntityStore(doc);
        for(Iterator iter = invalidNS.iterator(); iter.hasNext(); ){
            UModelElement element = (UModelElement)iter.next();
            ((SimpleModelElement)SimpleUmlUtil.getSimpleUml(element)).setNamespace(null, element);
        }
        
        // namespace未設定のPackageを設定
        assignPackageNamespaces(doc, ElementUtil.getModel(doc));
    }

    /**
     * 名前空間を持たないパッケージの名前空間をルートモデルに設定します。
     * 
     * @param doc エンティティストア
     * @param root UModel
     */
    private void assignPackageNamespaces(EntityStore doc, UModel root) {
        // All orphans are listed before any namespace is set, so attaching one package cannot
        // affect the search for the others.
        List orphanPkgs = collectOrphanPackages(doc, root);
        for (Iterator iter = orphanPkgs.iterator(); iter.hasNext();) {
            UPackage orphan = (UPackage) iter.next();
            SimpleModelElement sn = (SimpleModelElement)SimpleUmlUtil.getSimpleUml(orphan);
            sn.setNamespace(root, orphan);
        }
    }

    /**
     * モデルツリーのオーファンパッケージのリストを返します。
     * (名前空間モデルを持たない)
     * 
     * @param store エンティティストア
     * @param root UModel
     */
    private List collectOrphanPackages(EntityStore store, UModel root) {
        List orphanPkgs = new ArrayList();
        for (Iterator i = store.getRoot().entityIterator(); i.hasNext();) {
            Object e = i.next();
            // The e != root test keeps the root model out of the list, so it is never set as its
            // own namespace.
            boolean isOrphan =
                e instanceof UPackage
                    && ((UPackage) e).getNamespace() == null
                    && e != root;
            if (isOrphan) {
                orphanPkgs.add((UPackage) e);
            }
        }
        return orphanPkgs;
    }

}
