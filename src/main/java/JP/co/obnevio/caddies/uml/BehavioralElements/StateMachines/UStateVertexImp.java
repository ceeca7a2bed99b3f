/*
 * Implements the common vertex of a state machine graph: lists of incoming and outgoing
 * transitions plus the composite state that contains it. States and stub states extend this class
 * and call into it for snapshots, cloning, merging and survival. storeState and restoreState save
 * and reload the two transition lists and the container under their own keys. clone rebuilds the
 * transition lists through IconLoader.cloneObservables, while mergeClone empties them. The parent
 * name is taken from the diagram of the first presentation.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

/**
 * Model部状態頂点要素の実装クラスを定義します。
 */
public class UStateVertexImp extends UModelElementImp
        implements UStateVertex {

    public static final long serialVersionUID = 959703571848299635L;

    /**
     * 状態頂点要素からでていく遷移を保持する変数です。
     */
    public List outgoing = new ArrayList(0);

    /**
     * 状態頂点要素にはいってくる遷移を保持する変数です。
     */
    public List incoming = new ArrayList(0);

    /**
     * 状態頂点要素の合成状態を保持する変数です。
     */
    public UCompositeState container = null;

    /**
     * 状態頂点要素からでていく遷移を取得します。
     * @return 状態頂点要素からでていく遷移
     */
    public List getOutgoings() {
        return this.outgoing;
    }

    /**
     * 状態頂点要素からでていく遷移を追加します。
     * @param outgoing　状態頂点要素からでていく遷移
     */
    public void addOutgoing ( UTransition outgoing ) {
        // Transitions are appended with no duplicate or null check, and the transition itself is
        // not updated here.
        this.outgoing.add( outgoing );
        setChanged();
    }

    /**
     * 状態頂点要素からでていく遷移を削除します。
     * @param outgoing　状態頂点要素からでていく遷移
     */
    public void removeOutgoing ( UTransition outgoing ) {
        this.outgoing.remove( outgoing );
        setChanged();
    }

    /**
     * 状態頂点要素からでていく遷移を全て削除します。
     */
    public void removeAllOutgoings () {
        this.outgoing.clear();
        setChanged();
    }

    /**
     * 状態頂点要素にはいってくる遷移を取得します。
     * @return 状態頂点要素にはいってくる遷移
     */
    public List getIncomings() {
        // The live list is returned, so edits through it bypass setChanged.
        return this.incoming;
    }

    /**
     * 状態頂点要素にはいってくる遷移を追加します。
     * @param incoming　状態頂点要素にはいってくる遷移
     */
    public void addIncoming ( UTransition incoming ) {
        this.incoming.add( incoming );
        setChanged();
    }

    /**
     * 状態頂点要素にはいってくる遷移を削除します。
     * @param incoming　状態頂点要素にはいってくる遷移
     */
    public void removeIncoming ( UTransition incoming ) {
        this.incoming.remove( incoming );
        setChanged();
    }

    /**
     * 状態頂点要素にはいってくる遷移を全て削除します。
     */
    public void removeAllIncomings () {
        this.incoming.clear();
        setChanged();
    }

    /**
     * 状態頂点要素の合成状態を取得します。
     * @return　状態頂点要素の合成状態
     */
    public UCompositeState getContainer() {
        return this.container;
    }

    /**
     * 状態頂点要素の合成状態を設定します
     * @param container　状態頂点要素の合成状態
     */
    public void setContainer( UCompositeState container ) {
        // Only this field changes; the container's own list of vertexes is not touched here.
        this.container = container;
        setChanged();
    }

    /**
     * ステートメモリに状態頂点の内容を保存します。
     * @param stateMemory ステートメモリ
     */
    public void storeState( Hashtable stateMemory ) {
        super.storeState( stateMemory );

        // The lists are written through ColorParser.copyList. The container is written as it is,
        // and only when set.
        if ( this.outgoing != null ) {
            stateMemory.put( "o4",
                    ColorParser.copyList( this.outgoing ) );
        }
        if ( this.incoming != null ) {
            stateMemory.put( "i6",
                    ColorParser.copyList( this.incoming ) );
        }
        if ( this.container != null ) {
            stateMemory.put( "c8", this.container );
        }
    }

    /**
     * Fields are restored before super.restoreState. A missing key leaves its field unchanged, so
     * a container that was null at snapshot time is not cleared on restore.
     */
    public void restoreState( Hashtable stateMemory ) {
        List list = (List)stateMemory.get( "o4" );
        if ( list != null ) {
            this.outgoing = ColorParser.copyList( list );
        }

        list = (List)stateMemory.get( "i6" );
        if ( list != null ) {
            this.incoming = ColorParser.copyList( list );
        }

        UCompositeState model =
            (UCompositeState)stateMemory.get( "c8" );
        if ( model != null ) {
            this.container = model;
        }
        super.restoreState( stateMemory );
    }

    public Object clone() {
        UStateVertexImp clone = (UStateVertexImp) super.clone();
        // incoming and outgoing are replaced with lists from IconLoader.cloneObservables. container is
        // left as super.clone set it.
        clone.incoming = IconLoader.cloneObservables(this.incoming);
        clone.outgoing = IconLoader.cloneObservables(this.outgoing);

        return clone;
    }

    /**
     * 最初の提示が属する図の名前を、親要素の名前として返します。
     */
    public String getParentName(){
        // Only the first presentation's diagram is used. A diagram named Main whose parent name is
        // Pkg gives Pkg::Main. With no presentations or no diagram, the result is the empty
        // string.
        String parentName = "";
        List list = getPresentations();
        if(list != null && list.size() > 0){
            UDiagram diagram = ((IUPresentation)list.get(0)).getDiagram();
            if( diagram != null){
                parentName = diagram.getNameString();
                String parent = diagram.getParentName();
                if( parent != null && !parent.equals("") ){
                    parentName = parent + "::" + parentName;
                }
            }
        }

        return parentName;
    }

    /**
     * 要素の表示文字列を返します。
     * @return
     */
    public String getSearchableTypeString(){
        // This fixed string is the display type, and the subclasses shown here inherit it.
        return "State";
    }

    /**
     * XMINamespace要素として合成状態を返します。
     */
    public UElement getXMINamespace() {
        // The namespace is the containing composite state, which is null for a vertex with no
        // container.
        return container;
    }

    /**
     * The result is always true.
     */
    public boolean isNameCopied() {
        return true;
    }

    /**
     * 属性・ステレオタイプ・タグ付き値を比較して等しいかどうかを返します。<br>
     * この要素では常に false を返します。<br>
     * @param element 比較する要素
     * @return 常に false
     */
    public boolean equivalent(UElement element) {
        // The result is always false, so no two vertexes are equivalent under this check.
        return false;
    }

    /**
     * この要素と一緒に存続させるべき要素のリストを取得します。<br>
     * このメソッドは、内含する要素も返します。<br>
     * @param onlyRef
     *            参照専用かどうか
     * @param result
     *            すでにほかの要素からこの要素を走査しているときに渡すリスト(result)。
     * @return この要素と一緒に存続させるべき要素のリスト
     */
    public List getSurviveTogetherElements(boolean onlyRef, List result) {
        super.getSurviveTogetherElements(onlyRef, result);

        // onlyRef=truの場合、onlyRef=falseの場合では、戻すリストは違う
        List list = new ArrayList();
        // With onlyRef, the container is collected as a reference when set. Otherwise every
        // incoming and then every outgoing transition is collected.
        if (onlyRef) {
            if(this.container != null){
                list.add(this.container);
            }
        } else {
            list.addAll(this.incoming);
            list.addAll(this.outgoing);
        }

        // 内含する要素も追加する
        addSubElementsIntoSurviveTogetherElements(onlyRef, result, list);

        return result;
    }

    /**
     * このインスタンスが表す要素の、マージ処理の参照要素をコピーしたインスタンスを取得します。<br>
     * 入ってくる遷移と出ていく遷移は除きます。
     * @return このインスタンスのコピー
     */
    public Object mergeClone() {
        // Apart from its transition lists, which are emptied through the interface methods, the
        // copy keeps what super.mergeClone gave it. Each removal also marks the copy changed.
        UStateVertex result = (UStateVertex) super.mergeClone();

        // incoming, outgoingは除く
        result.removeAllIncomings();
        result.removeAllOutgoings();

        return result;
    }

    /**
     * 自身の属性値と、指定された要素の属性値を比較します。
     * @param element UElement 比較対象要素
     * @return 比較の結果
     */
    public boolean attributesEqual(UElement element) {
        // The superclass comparison runs first, then visibilityEqual. The argument is cast to
        // UModelElement without a check.
        boolean equal = super.attributesEqual(element);
        if (!equal) {
            return false;
        }
        equal = visibilityEqual((UModelElement) element);
        if (!equal) {
            return false;
        }
        return true;
    }
}
