/*
 * Implements a stub state: a vertex that carries a UName naming an outer state. The reference is
 * saved and restored with the vertex snapshot, rebuilt from its name on clone, taken over in
 * copyAttributes and compared in attributesEqual. ensureWellFormed rejects a first outgoing
 * transition that targets another stub state.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Hashtable;

import unnamed.IconLoader;

/**
 * スタブ状態要素の実装クラスを定義します。
 */
public class UStubStateImp
    extends UStateVertexImp
    implements UStubState {

    public static final long serialVersionUID = -2742437124187593695L;

    /**
     * Model部における状態要素を保持する変数です。
     */
	public UName referenceState = new UName();
	
	/**
	 * Fully-qualifiedModel要素を使って、関連する外側の状態を設定します。
	 * @param referenceState 状態要素
	 */
	public void setReferenceState( UName referenceState ){
		this.referenceState = referenceState;
		setChanged();
	}

	/**
	 * Fully-qualifiedModel要素を使って、関連する外側の状態を返します。
	 * @return 状態要素
	 */
	public UName getReferenceState(){
		return referenceState;
	}

    /**
     * ステートメモリに状態の内容を保存します。
     * @param stateMemory ステートメモリ
     */
    public void storeState( Hashtable stateMemory ) {
        super.storeState( stateMemory );

        // The reference is written only when it is not null.
        if ( this.referenceState != null ) {
            stateMemory.put( "r6", this.referenceState );
        }
    }

	/**
	 * A missing or null entry keeps the current reference, and the superclass is restored
	 * afterwards.
	 */
	public void restoreState( Hashtable stateMemory ) {
        UName name = (UName)stateMemory.get( "r6" );
        if ( name != null ) {
			this.referenceState = name;
        }

        super.restoreState( stateMemory );
    }

    /**
     * 最初の出ていく遷移が、自身以外のスタブ状態を
     * 遷移先としていないことを確認します。
     * @exception UMLSemanticsException 不整合な遷移の場合
     */
    public void ensureWellFormed() {
        // Only the first outgoing transition is inspected, and a transition back to this stub
        // passes. Example: outgoing t1 to stub B, then t2 to state C, throws; outgoing t1 to C,
        // then t2 to stub B, does not. A stub with no outgoing transitions also passes.
        super.ensureWellFormed();

        // 他のスタブ状態への遷移は不正
        if ( outgoing.size() > 0 ) {
            UTransition trans = (UTransition)outgoing.get( 0 );
            if ( trans.getTarget() != this
                && trans.getTarget() instanceof UStubState ) {
                throw new UMLSemanticsException( "invalid_stub_transition.message" );
            }
        }

    }

    /**
     * このスタブ状態モデル要素をコピーして返します。<br>
     * @return コピーされたスタブ状態モデル要素
     */
    public Object clone() {
        UStubStateImp clone = (UStubStateImp) super.clone();

        // The copy gets a new UName built from the name string, so it does not share the
        // original's UName object.
        clone.referenceState = new UName(this.referenceState.getName());

        return clone;
    }

    /**
     * このスタブ状態モデル要素が検索可能かどうかを調べて返します。<br>
     * @return 常に false を返します。<br>
     */
    public boolean isSearchable() {
        // The result is always false, so stub states are never offered as searchable.
        return false;
    }

    /**
     * 指定された要素を自身にコピーします。
     * @param element 自身の属性値を補完するための要素
     */
    public void copyAttributes(UElement element) {
        super.copyAttributes(element);
        // The other stub's UName object is taken as it is, not rebuilt. The argument must be a
        // UStubState.
        this.referenceState = ((UStubState) element).getReferenceState();
    }

    /**
     * 自身の属性値と、指定された要素の属性値を比較します。
     * @param element UElement 比較対象要素
     * @return 比較の結果
     */
    public boolean attributesEqual(UElement element) {
        boolean equal = super.attributesEqual(element);
        if (!equal) {
            return false;
        }
        UStubState state = (UStubState) element;
        // The reference names are compared through IconLoader.objectsEqual, after the vertex
        // comparison has passed.
        equal = IconLoader.objectsEqual(this.referenceState, state.getReferenceState());
        if (!equal) {
            return false;
        }

        return true;
    }
}
