/*
 * Wraps a UCompositeState and manages its subvertexes, the child vertexes whose container points
 * back at it. Creating a state registers it, sets its container and, when a parent is given, adds
 * it to the parent's subvertexes through a second wrapper. remove() removes each child through the
 * wrapper SimpleUmlUtil returns for it before removing the state itself, and
 * removeElementFromEntityStore recurses through the children in the same way using
 * SimpleStateVertex. hasHistory, hasInitialState and getInitialState scan the subvertex list for
 * pseudostates of a given kind. resetSubStateContainer resets each child's container and store
 * entry, then calls validReferenceModel on a wrapper chosen by the child's type.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleCompositeState extends SimpleState {
    /**
     * Typed view of the superclass element; setElement assigns it only for a UCompositeState or
     * null.
     */
    private UCompositeState uCompositeState;

    public SimpleCompositeState(){
        super();
    }

    public SimpleCompositeState(EntityStore entityStore){
        super(entityStore);
    }

    public SimpleCompositeState(EntityStore entityStore,UCompositeState uCompositeState){
        super(entityStore);
        this.setElement(uCompositeState);
    }

    /**
     * UCompositeState を構築し、compositeState の子状態として追加します。
     * @return UCompositeState
     */
    public UCompositeState createCompositeState(UCompositeState compositeState){
        // The state is registered and bound, and its container is set. Then a separate wrapper
        // around the parent adds it to the parent's subvertexes, so both ends of the link are set;
        // with a null parent, no parent list is touched.
        UCompositeState craetedCompositeState = new UCompositeStateImp();
        this.entityStore.addEntity(craetedCompositeState);
        this.setElement(craetedCompositeState);
        this.setContainer(compositeState);
        if(compositeState!=null){
            SimpleCompositeState simpleCompositeState =
            new SimpleCompositeState(this.entityStore,compositeState );
            simpleCompositeState.addSubvertex(craetedCompositeState);
        }
        return craetedCompositeState;
    }

    /**
     * compositeStateを親状態としてUCompositeStateを構築し、
     *       #label によって与えられる文字列をnameStringに設定します。
     */
    public UCompositeState createCompositeState(UCompositeState compositeState, String label){
        UCompositeState retCompositeState = createCompositeState(compositeState);
        // The name is set after creation because setName acts on the state that
        // createCompositeState has just bound.
        this.setName(label);
        return retCompositeState;
    }

    public void setElement( UElement uElement ){
        if( uElement instanceof UCompositeState || uElement == null ){
            this.uCompositeState = (UCompositeState)uElement;
        }
        super.setElement( uElement );
    }

    /**
     * this が表すモデル要素、及び関連要素を削除します。
     * <li>この状態の子状態をすべて削除します。
     */
    public void remove(){
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uCompositeState);
        // The children are copied to an array first, so the loop does not walk the live list while
        // they are being removed.
        Object subvert[] = uCompositeState.getSubvertexes().toArray();
        // The state is saved here and bound again with setElement after the loop, so
        // super.remove() acts on this state whatever element the wrapper holds once the children
        // are gone.
        UCompositeState phantomCompositeState = uCompositeState;
        for(int i = 0; i < subvert.length; i++){
            UModelElement uModElem = (UModelElement)subvert[i];
            // A child that is itself a composite state clears its own children first, so nested
            // states are removed depth-first.
            SimpleUmlUtil.getSimpleUml(uModElem).remove();
        }
        setElement(phantomCompositeState);
        super.remove();
    }

    /**
     * 子状態を追加します。
     * UStateVertexのcontainerにthisを設定します。
     * @param sub
     */
    public void addSubvertex( UStateVertex sub ){
        // Both ends are set, the parent's list and the child's container, which is the pair
        // validateSubvertex checks.
        EntityStore.markActiveModified( uCompositeState );
        uCompositeState.addSubvertex( sub );
        EntityStore.markActiveModified( sub );
        sub.setContainer( uCompositeState );
    }

    public void removeSubvertex( UStateVertex sub ){
        EntityStore.markActiveModified( uCompositeState );
        uCompositeState.removeSubvertex( sub );
        EntityStore.markActiveModified( sub );
        // The child's container is cleared to null so it does not still point at this state.
        sub.setContainer( null );
    }

    /**
     * 合成状態がすでにヒストリ擬似状態を持っているかどうかチェックします。
     * @param comState
     * @return boolean true:ヒストリ擬似状態を含む場合。false:ヒストリ擬似状態を含まない場合。
     */
    public boolean hasHistory(UCompositeState comState){
        // Works on the state passed in, not the one this wrapper holds, and returns true at the
        // first SHALLOW_HISTORY or DEEP_HISTORY pseudostate; for children [simple state, initial,
        // deep history] it returns true at index 2.
        List lst = comState.getSubvertexes();
        for(int ii=0; ii<lst.size(); ii++){
            Object obj = lst.get(ii);
            if(    obj instanceof UPseudostate &&
                (
                    ((UPseudostate)obj).getKind().equals(UPseudostateKind.SHALLOW_HISTORY)||
                    ((UPseudostate)obj).getKind().equals(UPseudostateKind.DEEP_HISTORY)
                )
            ){
                return true;
            }
        }
        return false;
    }


    /**
     * 合成状態がすでに始状態擬似状態を持っているかどうかチェックします。
     * @param comState
     * @return boolean true:始状態を含む場合。false:始状態を含まない場合。
     */
    public boolean hasInitialState(UCompositeState comState){
        // Same scan as hasHistory, matching only INITIAL pseudostates, and it also checks the
        // state passed in.
        List lst = comState.getSubvertexes();
        for(int ii=0; ii<lst.size(); ii++){
            Object obj = lst.get(ii);
            if(    obj instanceof UPseudostate &&
                (
                    ((UPseudostate)obj).getKind().equals(UPseudostateKind.INITIAL)
                )
            ){
                return true;
            }
        }
        return false;
    }

    /**
     * この合成状態の始状態擬似状態を返します。
     */
    public UStateVertex getInitialState(){
        // The scan continues after a match, so if there are several initial pseudostates the last
        // one in the list is returned; with none, the result is null.
        UStateVertex initStat = null;
        List lst = uCompositeState.getSubvertexes();
        for(int ii=0; ii<lst.size(); ii++){
            Object obj = lst.get(ii);
            if(    obj instanceof UPseudostate &&
                (
                    ((UPseudostate)obj).getKind().equals(UPseudostateKind.INITIAL)
                )
            ){
                initStat = (UStateVertex)obj;
            }
        }
        return initStat;
    }

    /**
     * Each child gets this state as its container and is added to the entity store before its
     * wrapper is built.
     */
    public void resetSubStateContainer(){
        Iterator it = uCompositeState.getSubvertexes().iterator();
        while (it.hasNext())
        {
            UStateVertex vertex = (UStateVertex)it.next();
            vertex.setContainer(uCompositeState);
            entityStore.addEntity(vertex);
            SimpleStateVertex targetStateVertex = null;
            // The first matching type decides the wrapper; a vertex that matches none of the five
            // types gets no validReferenceModel call.
            if( vertex instanceof UCompositeState )
            {
                // For a composite child, the wrapper's validReferenceModel empties that child's
                // own subvertex list.
                targetStateVertex = new SimpleCompositeState(entityStore, (UCompositeState)vertex);
            }
            else if( vertex instanceof UPseudostate )
            {
                targetStateVertex = new SimplePseudoState(entityStore, (UPseudostate)vertex);
            }
            else if( vertex instanceof USimpleState )
            {
                targetStateVertex = new SimpleSimpleState(entityStore, (USimpleState)vertex);
            }
            else if( vertex instanceof UFinalState)
            {
                targetStateVertex = new SimpleState(entityStore, (UState)vertex);
            }
            else if( vertex instanceof UStubState )
            {
                targetStateVertex = new SimpleStubState(entityStore, vertex);
            }
            // 状態コンパートメントの見直し
            if( targetStateVertex != null )
            {
                targetStateVertex.validReferenceModel();
            }
        }
    }

    /**
     * 子状態の参照をすべて外します。
     */
    public void validReferenceModel()
    {
        // The superclass references are handled first, then this state's subvertex list is
        // emptied.
        super.validReferenceModel();
        uCompositeState.removeallSubvertexes();
    }


    /**
     * 子状態も含めてEntityStoreから削除します。
     */
    public void removeElementFromEntityStore(){
        // Children are taken out of the entity store before the state itself, each through a
        // SimpleStateVertex wrapper; null entries are skipped.
        Object[] subStates = uCompositeState.getSubvertexes().toArray();
        for(int i = 0; i<subStates.length; i++){
            UStateVertex stateVertex = (UStateVertex)subStates[i];
            if(stateVertex != null){
                SimpleStateVertex simStateVertex =
                    new SimpleStateVertex(entityStore,stateVertex);
                simStateVertex.removeElementFromEntityStore();
            }
        }
        super.removeElementFromEntityStore();
    }

    /**
     * Runs the concurrency, region and subvertex checks before the superclass checks.
     */
    public void validate(){
        validateConcurrent();
        validateRegion();
        validateSubvertex();
        super.validate();
    }

    private void validateConcurrent(){
        boolean concurrent = uCompositeState.isConcurrent();
        if(!concurrent){
            if(uCompositeState.isConcurrent()){
                System.out.println("ERROR : concurrent isn't true or false.");
            }
        }
    }

    private void validateRegion(){
        boolean region = uCompositeState.isRegion();
        if(!region){
            if(uCompositeState.isRegion()){
                System.out.println("ERROR : region isn't true or false ");
            }
        }
    }

    /**
     * Each child must be in the entity store, and its container must be this exact state, compared
     * by reference.
     */
    private void validateSubvertex(){
        Object[] subList = uCompositeState.getSubvertexes().toArray();
        for(int i=0;i<subList.length;i++){
            UStateVertex uStatVert = (UStateVertex)subList[i];
            if(!entityStore.containsEntity(uStatVert)){
                entityStoreErrorMsg(uStatVert,"subvertex");
            }
            UCompositeState container = uStatVert.getContainer();
            if(uCompositeState != container){
                inverseErrorMsg(uStatVert,"subvertex");
            }
        }
    }
}
