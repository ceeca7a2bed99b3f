/*
 * Keeps a tree of generalizable elements. In sort mode 0 each node is expanded with its supertypes
 * and used interfaces; in mode 1 it is expanded with its subtypes and, for interfaces, the
 * classifiers using them. Qualifying edit records trigger a full rebuild through rebuildTree,
 * which reads the current top-level elements, empties the root and re-adds those still in the
 * current project. Insertion recurses through addElementWithSupertypes or addElementWithSubtypes,
 * records each element's node in nodesByElement, and skips an element when createNode returns
 * null. stereotypeElements caches, per refresh, the elements shown in the tree.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.undo.StateEditable;

/**
 * 階層ツリー上のノードの追加、削除などを処理するモデルクラス。
 */
public class DiagramTreeModel extends BaseTreeModel {

    // 0:sub classifier -> super classifier, 1:super classifier -> sub classifier
    public int sortMode = 0;
    /**
     * Elements referenced by tree nodes. isRelevant collects them lazily, and each refreshNodes
     * call empties the list at its start.
     */
    private List stereotypeElements = new ArrayList();

    public DiagramTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * エンティティの編集時処理
     * 
     * @param editor
     *            エンティティ
     */
    public void onEntityStoreEdit(EntityStore editor) {
    }

    /**
     * ソートの種類を設定します。
     * 
     * @param sortMode 0:子から親, 1:親から子
     */
    public void setSortMode(int sortMode) {
        // Only an actual change rebuilds; setting the same mode again leaves the tree as it is.
        if (this.sortMode != sortMode) {
            this.sortMode = sortMode;
            rebuildTree();
        }
    }

    /**
     * 編集によるノードの追加、削除、再表示を行う
     * 
     * @param records
     *            編集レコード
     */
    public void refreshNodes(EditRecord[] records) {

        // The cache is cleared so that each batch of records collects elements from the tree as it
        // is now.
        stereotypeElements.clear();

        for (int n = 0; n < records.length; n++) {
            EditRecord record = records[n];
            StateEditable editable = record.getState();

            // 汎化可能要素・汎化・依存のみを対象とする
            if (editable instanceof UGeneralizableElement
                    || editable instanceof UGeneralization
                    || editable instanceof UDependency) {

                // 種別 0, 2 は無条件で再構築
                if (record.getType() == 0
                        || record.getType() == 2) {
                    // The first qualifying record rebuilds the whole tree and ends the loop, so at
                    // most one rebuild happens per call.
                    rebuildTree();
                    return;
                } // 種別 1 は関係のある対象の場合のみ再構築
                else if (record.getType() == 1
                        && isRelevant(editable)) {
                    // Type 1 rebuilds for generalizations, dependencies and any other model
                    // element, but for a stereotype only when one of its extended elements is
                    // already shown in the tree.
                    rebuildTree();
                    return;
                }
            }
        }
    }

    /**
     * 編集対象が関係のあるステレオタイプか。
     * 
     * @param obj
     *            対象
     * @return 一致するときtrue
     */
    private boolean isRelevant(Object obj) {
        // ユーザー定義記号
        if (obj instanceof UStereotype) {

            // ユーザー定義記号ノードがまだ参照されていない時
            if (stereotypeElements.size() == 0 && root != null) {
                // The tree is walked only while the cache is empty, so several stereotype records
                // in one batch share a single walk.
                ConflictTreeNode node = (ConflictTreeNode) root;
                collectElements(node);
            }

            // ユーザー定義記号の適用先が含まれている場合
            List extendedElements = ((UStereotype) obj).getExtendedElements();
            if (containsRelevant(extendedElements)) {
                return true;
            }
        } // 関係を無条件で判定
        else if (obj instanceof UGeneralization
                || obj instanceof UDependency) {
            return true;
        } // 要素
        else {
            if (obj instanceof UModelElement) {
                return true;
            }
        }
        return false;
    }

    /**
     * 編集対象が展開された要素に含まれているか。
     * 
     * @param relatedElements
     *            展開された要素
     * @return 一致するときtrue
     */
    private boolean containsRelevant(List relatedElements) {
        for (int n = 0; n < relatedElements.size(); n++) {
            if (stereotypeElements.contains(relatedElements.get(n))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 参照されている要素を収集します。
     * 
     * @param node
     *            ノード
     */
    private void collectElements(ConflictTreeNode node) {
        // Walks depth first from the given node and adds each node's element when it is a model
        // element.
        Object userObject = node.getUserObject();
        PresentationRef ref = (PresentationRef) userObject;
        if (ref.getElement() instanceof UModelElement) {
            stereotypeElements.add(ref.getElement());
        }

        int childCount = node.getChildCount();
        for (int n = 0; n < childCount; n++) {
            collectElements((ConflictTreeNode) node.getChildAt(n));
        }
    }

    /**
     * ルートの子ノードを全部削除します。
     */
    public void clearChildren() {
        ConflictTreeNode root = (ConflictTreeNode) getRoot();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Index 0 is removed on every pass because each removal shifts the remaining children
            // down. The count is read once, before the loop.
            removeNodeFromParent((MutableTreeNode) root.getChildAt(0));
        }
    }

    /**
     * ルートの子ノードを取得する。
     */
    public List getTopElements() {
        List topElements = new ArrayList();
        ConflictTreeNode root = (ConflictTreeNode) getRoot();

        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ConflictTreeNode node = (ConflictTreeNode) root.getChildAt(i);
            Object userObject = node.getUserObject();

            // Children whose user object is not a PresentationRef are skipped; for the others the
            // element is cast to UGeneralizableElement.
            if (userObject instanceof PresentationRef) {
                Object modelElement = ((PresentationRef) userObject).getElement();
                topElements.add((UGeneralizableElement) modelElement);
            }
        }
        return topElements;
    }

    /**
     * 現在のソート状態で反映します。
     */
    public void rebuildTree() {
        // Mode 0 builds subtype-to-supertype chains; any other value builds supertype-to-subtype
        // chains.
        if (sortMode == 0) {
            rebuildAll();
        } else {
            rebuildSpecialized();
        }
    }

    /**
     * サブクラス -> スーパークラスをソートして再表示
     */
    public void rebuildAll() {

        // 最上位の要素のみ取得
        List elements = getTopElements();

        // 全部削除
        clearChildren();

        // 取得した要素のうちプロジェクトに含まれるものを全て追加
        for (int n = 0; n < elements.size(); n++) {

            UModelElement me = (UModelElement) elements.get(n);            

            // Top elements were read before clearChildren removed their nodes. Elements the
            // current project no longer contains are not re-added, so a deleted top element
            // disappears after the rebuild.
            if (AppContext.recentHistory.getCurrentProject().doc.containsEntity((StateEditable) me)) {
                addElementWithSupertypes((UGeneralizableElement) elements.get(n), null);
            }
 
        }

    }

    /**
     * スーパークラス -> サブクラスをソートして再表示
     */
    public void rebuildSpecialized() {
        // As in rebuildAll, the top elements must be read before clearChildren discards their
        // nodes. Only those still in the current project are re-added, each with its subtypes.
        List elements = getTopElements();

        clearChildren();

        for (int n = 0; n < elements.size(); n++) {
            
            UModelElement me = (UModelElement) elements.get(n);            

            if (AppContext.recentHistory.getCurrentProject().doc.containsEntity((StateEditable) me)) {
                addElementWithSubtypes((UGeneralizableElement) elements.get(n), null);
            }
        }
    }

    /**
     * 指定されたターゲットノードのソート状態に基づき、その下に対象要素を登録します。
     * 
     * @param element
     *            対象要素
     * @param target
     *            基準ノード
     */
    public void addElement(UGeneralizableElement element, ConflictTreeNode target) {
        // The element becomes the last child of the target and is expanded in the direction of the
        // current sort mode.
        if (sortMode == 0) {
            addElementWithSupertypes(element, target);
        } else {
            addElementWithSubtypes(element, target);
        }
    }

    /**
     * すべてのスーパークラスが下層に登録されるように対象要素をツリーに登録します。
     * <p>
     * すでに表示されているツリーの配下に登録されることはありません。
     * 
     * @param element
     *            登録対象の要素
     * @param target
     *            対象要素の直下に登録されるターゲットノード、null ならばルート直下
     */
    public void addElementWithSupertypes(UGeneralizableElement element,
            ConflictTreeNode target) {

        // 新しいノードを作成
        ConflictTreeNode node = createNode(element);

        // When createNode yields null, the element and all of its relations are skipped.
        if (node == null) {
            return;
        }

        // ターゲットノードが null であれば、ルート直下に登録                
        if (target == null) {
            // Using the current child count as the index appends the node after the existing
            // children.
            int childCount = getChildCount(root);
            insertNodeInto(node, (ConflictTreeNode) getRoot(), childCount);
        } // ターゲットノードが見つかった場合は、ターゲットノードの下にツリーを構築
        else {
            insertNodeInto(node, target, getChildCount(target));
        }

        // ツリーに登録された要素を記録
        nodesByElement.put(element, node);

        // 生成した要素のすべての親クラスを登録
        addSupertypes(element, node);

        // 依存関係を定義しているインタフェースを追加
        addClientInterfaces(element, node);
    }

    /**
     * 「依存」関係で使用しているインタフェースをツリーに登録します。
     * 
     * @see #addElement(UGeneralizableElement, ConflictTreeNode)
     * @param element
     *            要素
     * @param node
     *            登録ノード
     */
    private void addClientInterfaces(UGeneralizableElement element,
            ConflictTreeNode node) {

        List dependencys = element.getClientDependencys();

        for (Iterator iter = dependencys.iterator(); iter.hasNext();) {
            UDependency dependency = (UDependency) iter.next();
            List suppliers = dependency.getSupplier();

            // suppliers は1つ
            if(suppliers==null || suppliers.size()==0){
                // Only the first supplier is used, and dependencies without suppliers are skipped.
                continue;
            }
            
            UModelElement metaSuppliers = (UModelElement)suppliers.get(0);
            
            // A supplier is followed only for a usage dependency, only when it is a classifier
            // other than the element itself, and only when it carries the interface stereotype.
            if (!(dependency instanceof UUsage)) {
                continue;
            }
            if (!(metaSuppliers instanceof UClassifier)) {
                continue;
            }

            UClassifier metaClassifiers = ((UClassifier) metaSuppliers);

            if (metaClassifiers == element) {
                continue;
            }
            if (SimpleModelElement.containsSpecifiedStereotype(metaClassifiers, "interface")) {
                // The interface is expanded like a supertype, so its own supertypes and used
                // interfaces appear beneath it.
                addElementWithSupertypes(metaClassifiers, node);
            }
        }
    }

    /**
     * すべての親クラスをツリーに登録します。
     * 
     * @see #addElement(UGeneralizableElement, ConflictTreeNode)
     * @param element
     *            要素
     * @param node
     *            登録ノード
     */
    private void addSupertypes(UGeneralizableElement element,
            ConflictTreeNode node) {

        List generalizations = element.getGeneralizations();

        Iterator iter = generalizations.iterator();
        while (iter.hasNext()) {
            UGeneralization generalization = (UGeneralization) iter.next();

            UGeneralizableElement supertype =
                    generalization.getSupertype();
            if (supertype == null) {
                continue;
            }

            // Each supertype is added under the node of its subtype and expanded in turn, so A
            // extends B extends C shows as A > B > C, and a type with two supertypes gets two
            // child nodes.
            addElementWithSupertypes(supertype, node);
        }
    }

    /**
     * すべてのサブクラスが下層に登録されるように対象要素をツリーに登録します。
     * <p>
     * すでに表示されているツリーの配下に登録されることはありません。
     * 
     * @param element
     *            登録対象の要素
     * @param target
     *            対象要素の直下に登録されるターゲットノード、null ならばルート直下
     */
    public void addElementWithSubtypes(UGeneralizableElement element,
            ConflictTreeNode target) {

        // 新しいノードを作成
        ConflictTreeNode node = createNode(element);

        if (node == null) {
            return;
        }

        // ターゲットノードが null であれば、ルート直下に登録                
        if (target == null) {
            int childCount = getChildCount(root);
            insertNodeInto(node, (ConflictTreeNode) getRoot(), childCount);
        } // ターゲットノードが見つかった場合は、ターゲットノードの下にツリーを構築
        else {

            insertNodeInto(node, target, getChildCount(target));
        }

        // ツリーに登録された要素を記録
        nodesByElement.put(element, node);

        // 生成した要素のすべての子クラスを登録
        addSubtypes(element, node);

        // インタフェースを依存関係で使用している分類子も追加
        addSupplierClients(element, node);
    }

    /**
     * すべてのサブクラスをツリーに登録します。
     * 
     * @see #addElement(UGeneralizableElement, ConflictTreeNode)
     * @param element
     *            要素
     * @param node
     *            登録ノード
     */
    private void addSubtypes(UGeneralizableElement element,
            ConflictTreeNode node) {

        List specializations = element.getSpecializations();

        Iterator iter = specializations.iterator();
        while (iter.hasNext()) {
            UGeneralization specialization = (UGeneralization) iter.next();

            UGeneralizableElement subtype = specialization.getSubtype();
            if (subtype == null) {
                continue;
            }

            // Each subtype is added under its supertype and expanded further, so B extends A shows
            // as A > B in mode 1.
            addElementWithSubtypes(subtype, node);
        }
    }

    /**
     * そのインタフェースと依存関係で使用しているクラスとコンポーネントをツリーに登録します。
     * 
     * @see #addElement(UGeneralizableElement, ConflictTreeNode)
     * @param element
     *            要素
     * @param node
     *            登録ノード
     */
    private void addSupplierClients(UGeneralizableElement element,
            ConflictTreeNode node) {

        // Only elements with the interface stereotype are expanded with their clients; for any
        // other element this does nothing.
        if (!SimpleModelElement.containsSpecifiedStereotype(element, "interface")) {
            return;
        }
        List dependencys = element.getSupplierDependencys();

        for (Iterator iter = dependencys.iterator(); iter.hasNext();) {
            UDependency dependency = (UDependency) iter.next();
            List clients = dependency.getClient();

            // clients は1つ
            if(clients==null || clients.size()==0){
                continue;
            }
            // Only the first client of each dependency is used, matching the single-supplier rule
            // on the supertype side.
            UModelElement metaClients = (UModelElement)clients.get(0);

            if (!(dependency instanceof UUsage)) {
                continue;
            }
            if (!(metaClients instanceof UClassifier)) {
                continue;
            }

            UClassifier metaClassifiers = ((UClassifier) metaClients);
            // Unlike addClientInterfaces, the client is not compared with the element and needs no
            // stereotype. Any classifier using the interface through a usage is added with its
            // subtypes.
            addElementWithSubtypes(metaClassifiers, node);
        }
    }

}
