/*
 * Implements a state chart diagram that owns one state machine and passes it through the snapshot,
 * clone, merge, naming and survival hooks inherited from UDiagramImp. storeState and restoreState
 * save and read the machine under a single key alongside the superclass entries. clone gives the
 * copy its own cloned machine and points that machine back at the copy. Parent and full names are
 * taken from the machine, and the full name also needs the machine's context.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 状態マシン図の実装クラスを定義します。
 */
public class UStateChartDiagramImp extends UDiagramImp
    implements UStateChartDiagram {

    public static final long serialVersionUID = -2098902235614466883L;

    /**
     * 状態マシンを保持する変数です。
     */
    private UStateMachine stateMachine = null;

    /**
     * 状態マシンを取得します。
     * @return 状態マシン
     */
    public UStateMachine getStateMachine() {
        return this.stateMachine;
    }

    /**
     * 状態マシンを保持します。
     * @param stateMachine 状態マシン
     */
    public void setStateMachine(UStateMachine stateMachine) {
        // setChanged runs before the field is assigned, and both happen even when the same machine
        // is set again.
        setChanged();
        this.stateMachine = stateMachine;
    }

    /**
     * ステートメモリに状態マシンの内容を保存します。
     * @param stateMemory ステートメモリ
     */
    public void storeState(Hashtable stateMemory) {
        super.storeState(stateMemory);
        // A null machine writes no entry, so a later restoreState keeps whatever machine the
        // diagram holds at that time rather than clearing it.
        if (this.stateMachine != null) {
            stateMemory.put("s16", this.stateMachine);
        }
    }

    /**
     * This class's field is restored before the superclass is called, which is the reverse of
     * storeState's order. An absent or null entry leaves the current machine untouched.
     */
    public void restoreState(Hashtable stateMemory) {
        UStateMachine sm = 
                (UStateMachine) stateMemory.get("s16");
        if (sm != null) {
            this.stateMachine = sm;
        }
        super.restoreState(stateMemory);
    }

    /**
     * この状態マシン図をコピーして返します。<br>
     * 状態マシンもコピーされます。<br>
     * @return コピーされた状態マシン図
     */
    public Object clone() {
        UStateChartDiagramImp result = (UStateChartDiagramImp) super.clone();

        if (this.stateMachine != null) {
            // setDiagram repoints the cloned machine at the copy, so the copy's machine does not
            // refer to the original diagram.
            result.stateMachine = (UStateMachine) this.stateMachine.clone();
            result.stateMachine.setDiagram(result);
        }

        return result;
    }

    /**
     * ステート図には親は存在しません。
     * ∴状態マシンの親要素の名前を返します。
     */
    public String getParentName() {
        // The result is the machine's parent name. With no machine, or a null or empty parent
        // name, it is the empty string, so the result is never null.
        UModelElement model = null;
        if ( getStateMachine() != null ) {
            model = getStateMachine();
        }

        if ( model != null ) {
            String parentName = model.getParentName();
            if ( parentName != null && !parentName.equals("") ) {
                return parentName;
            }
        }
        return "";
    }

    /**
     * マージ対象の要素に状態マシンを追加して返します。
     */
    public List getMergeSubset(){
        // The state machine is added to the superclass merge list only when one is set.
        List result = super.getMergeSubset();
        if (this.getStateMachine() != null) {
            result.add(this.getStateMachine());
        }
        return result;
    }

    /**
     * XMINamespace要素を取得します。
     * @return XMINamespace要素
     */
    public UElement getXMINamespace() {
        // The namespace is the state machine itself, and it is null while no machine is set.
        return this.stateMachine;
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
        boolean onlyRef,
        List result) {

        super.getSurviveTogetherElements(onlyRef, result);

        // onlyRef=truの場合、onlyRef=falseの場合では、戻すリストは違う

        List list = new ArrayList();

        // With onlyRef, the machine's namespace, the machine and each submachine state directly
        // under its top composite state are collected; otherwise only the machine is. For example,
        // a top state with three subvertexes, one of them a USubmachineState, adds three elements:
        // namespace, machine and that one submachine state.
        if(onlyRef){

            list.add(this.stateMachine.getXMINamespace());
            list.add(this.stateMachine);

            // SubmachineModel
            UState topState =
                this.getStateMachine().getTop();
            List subElements =
                ((UCompositeState) topState).getSubvertexes();
            for (int i = 0; i < subElements.size(); i++) {
                if (subElements.get(i) instanceof USubmachineState) {
                    list.add(subElements.get(i));
                }
            }

        }else{

            list.add(this.stateMachine);

        }

        // 内含する要素も追加する
        addSubElementsIntoSurviveTogetherElements(onlyRef, result, list);

        // addSubElementsIntoSurviveTogetherElements fills the caller's result from the collected
        // list, and that same result object is returned.
        return result;

    }

    /**
     * The superclass merge copy has its machine's context, transitions, submachine state
     * references and top-level subvertexes removed, leaving the bare machine. The copy must carry
     * a machine whose top state is a composite state.
     */
    public Object mergeClone() {
        UStateChartDiagram result = (UStateChartDiagram) super.mergeClone();
        // SuperのstateMachineには、およそ余計な関係がセットされているので、削除する
        result.getStateMachine().setContext(null);
        result.getStateMachine().removeAllTransitions();
        result.getStateMachine().removeAllSubmahinceInvs();
        ((UCompositeState) result.getStateMachine().getTop()).removeallSubvertexes();
        return result;
    }

    /**
     * フル・ネームを取得します。
     * @return フル・ネーム
     */
    public String getFullName(){
        // The full name is the context's full name, a double colon and this diagram's name. For
        // example, a context whose full name is Pkg::Order and a diagram named Life give
        // Pkg::Order::Life. A machine and a context must both be set.
        UModelElement model = getStateMachine().getContext();
        return model.getFullName() + "::" + getNameString();
    }

    public String getAbbreviateType(){

        // This is the fixed abbreviation for this diagram type.
        return "stm";

    }

}
