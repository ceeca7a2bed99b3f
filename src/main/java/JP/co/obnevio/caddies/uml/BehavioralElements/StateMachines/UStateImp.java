/*
 * Implements a UML state on top of the vertex class. It adds entry, exit and do-activity actions,
 * plus lists of deferrable events, internal transitions and the classifier-in-state elements that
 * refer to the state. Each mutator calls setChanged after updating its field or list. storeState
 * and restoreState extend the vertex snapshot: each action is stored with a paired Boolean flag so
 * that a null action can be restored as null, and the three lists are stored through
 * ColorParser.copyList. clone clones each set action, empties the classifier-in-state references
 * and rebuilds internal transitions through IconLoader.cloneObservables.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

/**
 * Model部状態要素のクラスを定義します。
 */
public class UStateImp extends UStateVertexImp
        implements UState {

    public static final long serialVersionUID = -7194961838608411907L;

    /**
     * Entryアクションです。
     */
    public UAction entry = null;

    /**
     * Exitアクションです。
     */
    public UAction exit = null;

    /**
     * DoActivityです。
     */
    public UAction doActivity = null;

    /**
     *　遅延可能イベントです。
     */
    public List deferrableEvent = new ArrayList(0);

    /**
     * 内部遷移です。
     */
    public List internalTransitions = new ArrayList(0);

    /**
     * この状態を参照する状態付き分類子です。
     */
    public List inStateInv = new ArrayList(0);

    /**
     * Entryアクションを保持します。
     * @param entry Entryアクション
     */
    public void setEntry(UAction entry) {
        this.entry = entry;
        setChanged();
    }

    /**
     * Entryアクションを返します。
     * @return
     */
    public UAction getEntry() {
        return entry;
    }

    /**
     * Exitアクションを保持します。
     * @param exit Exitアクション
     */
    public void setExit(UAction exit) {
        this.exit = exit;
        setChanged();
    }

    /**
     * Exitアクションを返します。
     * @return
     */
    public UAction getExit() {
        return exit;
    }

    /**
     * DoActivityアクションを保持します。
     * @param doActivity DoActivityアクション
     */
    public void setDoActivity(UAction doActivity) {
        this.doActivity = doActivity;
        setChanged();
    }

    /**
     * DoActivityアクションを返します。
     * @return
     */
    public UAction getDoActivity() {
        return doActivity;
    }

    /**
     *　遅延可能イベントを追加します。
     * @param deferrableEvent　イベント
     */
    public void addDeferrableEvent( UEvent deferrableEvent) {
        // Duplicates are not rejected, so adding the same event twice stores it twice, and a
        // single removeDeferrableEvent then removes only one occurrence.
        this.deferrableEvent.add(deferrableEvent);
        setChanged();
    }

    /**
     *　遅延可能イベントをリストから削除します。
     * @param deferrableEvent　イベント
     */
    public void removeDeferrableEvent( UEvent deferrableEvent) {
        this.deferrableEvent.remove(deferrableEvent);
        setChanged();
    }

    /**
     *　遅延可能イベントを全て削除します。
     */
    public void removeAllDeferrableEvents() {
        this.deferrableEvent.clear();
        setChanged();
    }

    /**
     * この状態を参照する状態付き分類子を削除します。
     * @param inState
     */
    public void removeInStateInv(UClassifierInState inState) {
        // Only the given classifier-in-state is removed, and the classifier itself is not changed
        // here.
        this.inStateInv.remove(inState);
        setChanged();
    }

    /**
     * この状態を参照する状態付き分類子を全て削除します。
     */
    public void removeAllInStateInv() {
        this.inStateInv.clear();
        setChanged();
    }

    /**
     * 遅延可能イベントを返します。
     * @return 遅延可能イベント
     */
    public List getDeferrableEvents() {
        // The live field is returned, so a caller that edits it changes this state without
        // setChanged being called.
        return deferrableEvent;
    }

    /**
     * この状態を参照する状態付き分類子を返します。
     * @return 状態付き分類子のリスト
     */
    public List getInStatesInv() {
        return inStateInv;
    }

    /**
     * この状態を参照する状態付き分類子を追加します。
     * @param inStateInv
     */
    public void addInStateInv(UClassifierInState inStateInv) {
        this.inStateInv.add(inStateInv);
        setChanged();
    }
    /**
     * ステートメモリに状態の内容を保存します。
     * @param stateMemory ステートメモリ
     */
    public void storeState( Hashtable stateMemory ) {
        super.storeState( stateMemory );

        // Each action key is written only when the action is set, but its flag is always written.
        // A missing action key alone would leave the current value in place on restore, so the
        // false flag is what lets restoreState clear an action that was null at snapshot time.
        if ( this.entry != null ) {
            stateMemory.put( "e7", this.entry );
            stateMemory.put( "i20", (Boolean)true);
        } else {
            stateMemory.put( "i20", (Boolean)false);
        }
        if ( this.exit != null ) {
            stateMemory.put( "e9", this.exit );
            stateMemory.put( "i22", (Boolean)true);
        } else {
            stateMemory.put( "i22", (Boolean)false);
        }
        if ( this.doActivity != null ) {
            stateMemory.put( "d5", this.doActivity );
            stateMemory.put( "i21", (Boolean)true);
        } else {
            stateMemory.put( "i21", (Boolean)false);
        }

        // Each list is stored through ColorParser.copyList under its own key, and only when the
        // field is not null.
        if ( this.deferrableEvent != null ) {
            stateMemory.put( "d7",
                             ColorParser.copyList( this.deferrableEvent ) );
        }
        if ( this.internalTransitions != null ) {
            stateMemory.put( "i13",
                             ColorParser.copyList( this.internalTransitions ) );
        }
        if ( this.inStateInv != null ) {
            stateMemory.put( "i15",
                             ColorParser.copyList( this.inStateInv ) );
        }
    }

    /**
     * Each action is first taken from its key when present and then forced to null if its flag is
     * stored as false; an absent flag leaves it as it was. Example: entry is now A and the
     * snapshot had no entry, so the key is missing, the flag is false, and entry becomes null.
     * Fields are restored before super.restoreState, the reverse of storeState.
     */
    public void restoreState( Hashtable stateMemory ) {
        UAction action = (UAction)stateMemory.get("e7");
        if ( action != null ) {
            this.entry = action;
        }
        if( stateMemory.get( "i20" ) != null){
            if(!(Boolean)stateMemory.get("i20")){
                this.entry = null;
            }
        }
        action = (UAction)stateMemory.get("e9");
        if ( action != null ) {
            this.exit = action;
        }
        if( stateMemory.get( "i22" ) != null){
            if(!(Boolean)stateMemory.get("i22")){
                this.exit = null;
            }
        }
        action =(UAction)stateMemory.get("d5");
        if ( action != null ) {
            this.doActivity = action;
        }
        if( stateMemory.get( "i21" ) !=null){
            if(!(Boolean)stateMemory.get("i21")){
                this.doActivity = null;
            }
        }

        // A list field is replaced only when a stored list exists, and it is set to
        // ColorParser.copyList of that list rather than to the stored object.
        List list = (List)stateMemory.get( "d7" );
        if ( list != null ) {
            this.deferrableEvent = ColorParser.copyList( list );
        }

        list = (List)stateMemory.get( "i13" );
        if ( list != null ) {
            this.internalTransitions = ColorParser.copyList( list );
        }

        list = (List)stateMemory.get( "i15" );
        if ( list != null ) {
            this.inStateInv = ColorParser.copyList( list );
        }

        super.restoreState( stateMemory );
    }

    /**
     * Nothing checks for duplicates or null before the transition is added, and the state is then
     * marked changed.
     */
    public void addInternalTransition(UTransition internalTransition){
        this.internalTransitions.add(internalTransition);
        setChanged();
    }

    /**
     * 内部遷移を返します。
     * @return
     */
    public List getInternalTransition(){
        // The live list is returned, so callers that edit it bypass setChanged.
        return this.internalTransitions;
    }

    public void removeInternalTransition(UTransition internalTransition){
        this.internalTransitions.remove(internalTransition);
        setChanged();
    }

    /**
     * この状態モデル要素をコピーして返します。<br>
     * @return コピーされた状態モデル要素
     */
    public Object clone() {
        // deferrableEvent is rebuilt through ColorParser.copyList, while internal transitions go
        // through IconLoader.cloneObservables. An action that is null here is not cloned.
        UStateImp result = (UStateImp) super.clone();
        // 各属性やイベントなどをコピー
        result.deferrableEvent = ColorParser.copyList(this.deferrableEvent);
        if (this.doActivity != null) {
            result.doActivity = (UAction) this.doActivity.clone();
        }
        if (this.entry != null) {
            result.entry = (UAction) this.entry.clone();
        }
        if (this.exit != null) {
            result.exit = (UAction) this.exit.clone();
        }

        // 状態付き分類子の参照はコピーしない
        result.inStateInv = new ArrayList();

        // 内部遷移を複製する
        result.internalTransitions = IconLoader.cloneObservables(this.internalTransitions);

        return result;
    }

    /**
     * マージ対象の要素にアクションと内部遷移を追加して返します。
     */
    public List getMergeSubset() {
        // After the vertex merge elements come entry, do-activity and exit, each only when set,
        // followed by every internal transition, in that order.
        List result = super.getMergeSubset();
        if (this.entry != null) {
            result.add(this.entry);
        }
        if (this.doActivity != null) {
            result.add(this.doActivity);
        }
        if (this.exit != null) {
            result.add(this.exit);
        }
        if (this.internalTransitions != null) {
            result.addAll(this.internalTransitions);
        }
        return result;
    }

    /**
     * 自身の属性値と、指定された要素の属性値を比較します。
     * @param element UElement 比較対象要素
     * @return 比較の結果
     */
    public boolean attributesEqual(UElement element) {
        // The comparison stops at the first mismatch: the superclass check first, then
        // do-activity, entry and exit through isEqualName. The argument is cast to UState without
        // a check.
        boolean equal = super.attributesEqual(element);
        if (!equal) {
            return false;
        }
        UState state = (UState) element;
        equal = isEqualName(this.doActivity, state.getDoActivity());
        if (!equal) {
            return false;
        }
        equal = isEqualName(this.entry, state.getEntry());
        if (!equal) {
            return false;
        }
        equal = isEqualName(this.exit, state.getExit());
        if (!equal) {
            return false;
        }
        return true;
    }
}
