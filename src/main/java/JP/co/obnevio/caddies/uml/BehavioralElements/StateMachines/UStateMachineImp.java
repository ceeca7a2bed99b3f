/*
 * Implements a state machine element holding its context namespace, top state, transition list,
 * submachine state list and the diagram it belongs to. Mutators update a field or list and call
 * setChanged. storeState writes each non-null field under its own key, and restoreState reads them
 * back before calling the superclass, replacing a field only when its key holds a value. The same
 * fields feed the merge, XMI and survival hooks, and the parent name is built from the context's
 * name chain.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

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
 * Model部状態マシン要素の実装クラスを定義します。
 */
public class UStateMachineImp extends UModelElementImp
        implements UStateMachine {

    public static final long serialVersionUID = 9137036643939225196L;

    /**
     * 状態マシン要素の要素が属している名前空間を保持する変数です。
     */
    public UModelElement context = null;

    /**
     * 状態マシン要素のTop状態を保持する変数です。
     */
    public UState top = null;

    /**
     * 状態マシン要素の遷移を保持する変数です。
     */
    public List transition = new ArrayList();

    /**
     * サブマシン状態インスタンス
     */
    public List submachineInv = new ArrayList();

    /**
     * 状態マシン要素が属す状態マシン図を保持する変数です。
     */
    private UDiagram diagram = null;

    /**
     * 状態マシン要素が属す状態マシン図を取得します。
     * @return 状態マシン要素が属す状態マシン図
     */
    public UDiagram getDiagram() {
        return this.diagram;
    }

    /**
     * 状態マシン要素が属す状態マシン図を設定します。
     * @param diagram 状態マシン要素が属す状態マシン図
     */
    public void setDiagram( UDiagram diagram ){
        setChanged();
        this.diagram = diagram;
    }

    /**
     * 状態マシン要素の要素が属している名前空間を返します。
     * @return
     */
    public UModelElement getContext() {
        return context;
    }

    /**
     * 状態マシン要素の要素が属している名前空間を設定します。
     */
    public void setContext(UModelElement context) {
        // Only this field changes; nothing here tells the context about this machine.
        this.context =context;
        setChanged();
    }

    /**
     * 状態マシン要素のTop状態を返します。
     * @return
     */
    public UState getTop() {
        return top;
    }

    /**
     * 状態マシン要素のTop状態を設定します。
     */
    public void setTop(UState top) {
        this.top = top;
        setChanged();
    }

    /**
     * 状態マシン要素の遷移を返します。
     * @return
     */
    public List getTransitions() {
        return transition;
    }

    /**
     * 状態マシン要素の遷移を追加します。
     */
    public void addTransition(UTransition transition) {
        // Transitions are appended with no duplicate or null check.
        this.transition.add(transition);
        setChanged();
    }

    /**
     * 状態マシン要素の遷移をリストから削除します。
     */
    public void removeTransition(UTransition transition) {
        this.transition.remove(transition);
        setChanged();
    }

    /**
     * 状態マシン要素の遷移をリストから全て削除します。
     */
    public void removeAllTransitions() {
        this.transition.clear();
        setChanged();
    }

    /**
     * この状態マシンの内含するサブマシン状態インスタンスを取得します。
     */
    public List getSubmahinceInvs() {
        // The live list is returned, not a copy.
        return this.submachineInv;
    }

    /**
     * この状態マシンの内含するサブマシン状態インスタンスを追加します。
     * @param subMachineInv このサブマシン状態を追加します。
     */
    public void addSubmahinceInv(USubmachineState subMachineInv) {
        this.submachineInv.add(subMachineInv);
        setChanged();
    }

    public void removeSubmahinceInv(USubmachineState subMachineInv){
        this.submachineInv.remove(subMachineInv);
        setChanged();
    }

    /**
     * サブマシン状態インスタンスを全て削除します。
     */
    public void removeAllSubmahinceInvs(){
        this.submachineInv.clear();
        setChanged();
    }

    /**
     * ステートメモリに状態マシンの内容を保存します。
     * @param stateMemory ステートメモリ
     */
    public void storeState( Hashtable stateMemory ) {
        // restoreState reads these entries back under the same keys. Diagram, context and top are
        // stored as they are, and the two lists go through ColorParser.copyList.
        super.storeState( stateMemory );

        if ( this.diagram != null ) {
            stateMemory.put( "d12", this.diagram );
        }
        if ( this.context != null ) {
            stateMemory.put( "c7", this.context );
        }
        if ( this.top != null ) {
            stateMemory.put( "t4", this.top );
        }
        if ( this.transition != null ) {
            stateMemory.put( "t5", ColorParser.copyList(this.transition));
        }
        if ( this.submachineInv != null ) {
            stateMemory.put( "s10",
                ColorParser.copyList( this.submachineInv ) );
        }
    }

    public void restoreState( Hashtable stateMemory ) {
        // setChanged runs first and unconditionally. A missing entry never clears a field, so
        // restoring a snapshot taken while context was null keeps the current context.
        setChanged();
        UDiagram diagram = (UDiagram)stateMemory.get( "d12" );
        if ( diagram != null ) {
            this.diagram = diagram;
        }
        UModelElement context = (UModelElement)stateMemory.get( "c7" );
        if ( context != null ) {
            this.context = context;
        }
        UState model = (UState)stateMemory.get( "t4" );
        if ( model != null ) {
            this.top = model;
        }
        List list = (List)stateMemory.get( "t5" );
        if ( list != null ) {
            this.transition = ColorParser.copyList( list );
        }
        list = (List)stateMemory.get( "s10" );
        if ( list != null ) {
            this.submachineInv = ColorParser.copyList( list );
        }

        super.restoreState( stateMemory );
    }
    /**
     * この状態マシン要素をコピーして返します。<br>
     * @return コピーされた状態マシン要素
     */
    public Object clone() {
        UStateMachineImp clone = (UStateMachineImp)super.clone();

        // The copy takes its lists from IconLoader.cloneObservables and its top from top.clone().
        // context and diagram are left as super.clone set them.
        clone.submachineInv = IconLoader.cloneObservables(this.submachineInv);
        if (this.top != null) {
            clone.top = (UState) this.top.clone();
        }
        clone.transition = IconLoader.cloneObservables(this.transition);

        return clone;
    }

    /**
     * この状態マシンの親要素の名前を返します。
     * @return 親要素の名前
     */
    public String getParentName(){
        // The context's parent name and the context's name are joined with a double colon. For
        // example, a context named Order whose parent name is Shop gives Shop::Order, one with an
        // empty parent name gives Order, and no context gives the empty string.
        UModelElement model = null;
            if( getContext() != null){
                model = getContext();
            }

        if( model != null){
                    String parentName = model.getNameString();
                    String parentParentName = model.getParentName();

                    if( parentParentName != null && !parentParentName.equals("") ){
                        parentName =  parentParentName + "::" + parentName;
                    }
                    return parentName;
        }
        return "";
    }

    /**
     * 要素の表示文字列を返します。
     * @return
     */
    public String getSearchableTypeString(){
        // This fixed string is the element's display type.
        return "StateMachine";
    }

    /**
     * 属性・ステレオタイプ・タグ付き値を比較して等しいかどうかを返します。<br>
     * この要素では常に false を返します。<br>
     * @param element 比較する要素
     * @return 常に false
     */
    public boolean equivalent(UElement element) {
        // The result is always false, so this check never treats two machines as equivalent.
        return false;
    }

    /**
     * XMINamespace要素としてコンテキストを返します。
     */
    public UElement getXMINamespace() {
        // The namespace is the context, which is null while none is set.
        return context;
    }
    /**
     * XMIの参照要素にコンテキストを追加して返します。
     */
    public java.util.List getXMIReferenceElements() {
        // The context is appended unconditionally, after the superclass reference elements.
        List list = super.getXMIReferenceElements();
        list.add(context);
        return list;
    }

    /**
     * マージ対象の要素にTop状態と遷移を追加して返します。
     */
    public List getMergeSubset() {
        // The top state is added when set, then every transition. The empty check only skips an
        // addAll that would add nothing.
        List result = super.getMergeSubset();
        if (this.top != null) {
            result.add(this.top);
        }
        if (this.transition != null && !this.transition.isEmpty()) {
            result.addAll(this.transition);
        }
        return result;
    }

    /**
     * XMIの出力対象にTop状態と状態マシン図を追加して返します。
     */
    public List getXMISubset() {
        // The top state and the diagram are appended unconditionally, after the superclass
        // elements.
        List result = super.getXMISubset();
        result.add(this.top);
        result.add(this.diagram);
        return result;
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
    public List getSurviveTogetherElements(
        boolean onlyRef, List result) {

        super.getSurviveTogetherElements(onlyRef, result);

        // onlyRef=truの場合、onlyRef=falseの場合では、戻すリストは違う
        List list = new ArrayList();
        // With onlyRef, only the context is kept, as a reference. Otherwise the diagram, the top
        // state, every transition and every submachine state are collected as owned elements, in
        // that order.
        if (onlyRef) {
            list.add(this.context);
        } else {
            list.add(this.diagram); // diagram
            list.add(this.top); // state
            list.addAll(this.transition);
            list.addAll(this.submachineInv); // subStateInv
        }

        // 内含する要素も追加する
        addSubElementsIntoSurviveTogetherElements(onlyRef, result, list);

        // The result passed in has been filled by addSubElementsIntoSurviveTogetherElements and is
        // returned as is.
        return result;

    }

    /**
     * 自身の属性値と、指定された要素の属性値を比較します。
     * @param element UElement 比較対象要素
     * @return 比較の結果
     */
    public boolean attributesEqual(UElement element) {
        // The superclass comparison runs first, then visibilityEqual. The argument must be a
        // UModelElement, because it is cast without a check.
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
