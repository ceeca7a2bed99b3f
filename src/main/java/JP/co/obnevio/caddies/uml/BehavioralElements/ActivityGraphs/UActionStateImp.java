/*
 * Action state model element that adds a dynamic flag, dynamic arguments and a dynamic
 * multiplicity to a simple state. Each setter updates its field and then calls setChanged. The
 * same three values are carried through storeState/restoreState hashtable snapshots, clone,
 * copyAttributes and attributesEqual, each of which builds on the superclass version.
 * ensureWellFormed rejects any outgoing transition that has a trigger. setNameString keeps the
 * first transition's name in step when the state is an operation port.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UArgListsExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Hashtable;

import unnamed.AtlieTags;
import unnamed.IconLoader;
import unnamed.PseudostateTransitions;

/** 
 * アクションステートの実装クラスです。
 */
public class UActionStateImp extends USimpleStateImp implements UActionState {
    
    public static final long serialVersionUID = 75641589304447495L;
    
    /**
     * This flag is read back through the no-argument method named setDynamicStatus(), which acts
     * as its getter.
     */
    private boolean isDynamic;
    
    private UArgListsExpression dynamicArguments;
    
    private UMultiplicity dynamicMultiplicity;
    
    /** 
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState#setDynamicStatus(boolean)
     */
    public void setDynamicStatus(boolean b) {
        isDynamic = b;
        setChanged();
    }
    
    /** 
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState#setDynamicStatus()
     */
    public boolean setDynamicStatus() {
        return isDynamic;
    }
    
    /** 
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState#setDynamicArguments(UArgListsExpression)
     */
    public void setDynamicArguments(UArgListsExpression uale) {
        dynamicArguments = uale;
        setChanged();
    }
    
    /** 
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState#getDynamicArguments()
     */
    public UArgListsExpression getDynamicArguments() {
        return dynamicArguments;
    }
    
    /** 
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState#setDynamicMultiplicity(UMultiplicity)
     */
    public void setDynamicMultiplicity(UMultiplicity um) {
        dynamicMultiplicity = um;
        setChanged();
    }
    
    /** 
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState#getDynamicMultiplicity()
     */
    public UMultiplicity getDynamicMultiplicity() {
        return dynamicMultiplicity;
    }
    
    /** 
     * 動的フラグのキー
     */
    private static final String KEY_IS_DYNAMIC = "d8";
    
    /** 
     * 動的引数のキー
     */
    private static final String KEY_DYNAMIC_ARG = "d9";
    
    /** 
     * 動的多重度のキー
     */
    private static final String KEY_DYNAMIC_MULTI = "d10";

    /** 
     * 状態をハッシュテーブルへ書き込みます。
     * @param hash 書き込み先
     */
    public void storeState(Hashtable hash) {
        // super.storeState runs first here, while restoreState reads this class's keys before it
        // calls super.restoreState.
        super.storeState(hash);
        
        // The flag is always stored. Arguments and multiplicity are stored only when non-null,
        // with a "Set" flag beside each so that restoreState can bring a null value back.
        hash.put(KEY_IS_DYNAMIC, (Boolean)isDynamic);
        if (dynamicArguments != null) {
            hash.put(KEY_DYNAMIC_ARG, dynamicArguments);
        }
        // Example: when dynamicArguments is null, "d9" is absent and "d9Set" maps to FALSE; when
        // an argument list is set, both keys are present and "d9Set" is TRUE.
        hash.put(KEY_DYNAMIC_ARG + "Set", (Boolean)(dynamicArguments != null));
        if (dynamicMultiplicity != null) {
            hash.put(KEY_DYNAMIC_MULTI, dynamicMultiplicity);
        }
        hash.put(KEY_DYNAMIC_MULTI + "Set", (Boolean)(dynamicMultiplicity != null));
    }
    
    /** 
     * 状態をハッシュテーブルから読み込みます。
     * @param hash 読み込み元
     */
    public void restoreState(Hashtable hash) {
        // A missing key leaves the current value in place; a false "Set" flag clears the field.
        Boolean b = (Boolean)hash.get(KEY_IS_DYNAMIC);
        if (b != null) {
            isDynamic = b.booleanValue();
        }
        
        UArgListsExpression expression =
                (UArgListsExpression)hash.get(KEY_DYNAMIC_ARG);
        if (expression != null) {
            dynamicArguments = expression;
        } else if (Boolean.FALSE.equals(hash.get(KEY_DYNAMIC_ARG + "Set"))) {
            dynamicArguments = null;
        }
        
        UMultiplicity multiplicity =
                (UMultiplicity)hash.get(KEY_DYNAMIC_MULTI);
        
        if (multiplicity != null) {
            dynamicMultiplicity = multiplicity;
        } else if (Boolean.FALSE.equals(hash.get(KEY_DYNAMIC_MULTI + "Set"))) {
            dynamicMultiplicity = null;
        }
        // The superclass restore runs last, after this class's three fields have been updated.
        super.restoreState(hash);
    }
    
    /** 
     * 出ていく遷移がトリガーを持つ場合は例外を投げます。
     */
    public void ensureWellFormed() {
        super.ensureWellFormed();
        // A state with no outgoing transitions passes. After the superclass checks pass, the first
        // transition found with a non-null trigger throws UMLSemanticsException.
        for (int i = 0; i < outgoing.size(); i++) {
            UTransition trn = (UTransition)outgoing.get(i);
            if (trn.getTrigger() != null) {
                throw new UMLSemanticsException(
                        "actionstate_transition_has_no_trigger.message"); //$NON-NLS-1$
            }
        }
    }
    
    public Object clone() {
        // Non-null arguments and multiplicity are replaced in the copy by the results of their own
        // clone() calls; null values are left as super.clone set them.
        UActionStateImp imp = (UActionStateImp)super.clone();
        if (dynamicArguments != null) {
            imp.dynamicArguments = (UArgListsExpression)dynamicArguments.clone();
        }
        if (dynamicMultiplicity != null) {
            imp.dynamicMultiplicity = (UMultiplicity)dynamicMultiplicity.clone();
        }
        imp.isDynamic = this.isDynamic;
        return imp;
    }
    
    public String getSearchableTypeString() {
        // Constant type name returned for every action state.
        return "ActionState";
    }
    
    /** 
     * オブジェクトの属性値をコピーします。
     * @param target 属性値のコピー元
     */
    public void copyAttributes(UElement target) {
        super.copyAttributes(target);
        // The target must implement UActionState, or the cast throws ClassCastException; its
        // arguments and multiplicity are taken exactly as its getters return them, with no cloning
        // here.
        UActionState as = (UActionState)target;
        
        dynamicArguments = as.getDynamicArguments();
        dynamicMultiplicity = as.getDynamicMultiplicity();
        isDynamic = as.setDynamicStatus();
    }
    
    /** 
     * オブジェクトの属性値の比較をします。 
     * @param target 属性値の比較対象
     * @return 同じ場合にtrue、異なる場合にfalse
     */
    public boolean attributesEqual(UElement target) {
        // Any difference found by the superclass comparison ends the check before the dynamic
        // values are compared.
        if (!super.attributesEqual(target)) {
            return false;
        }
        UActionState s = (UActionState)target;
        UArgListsExpression arg = s.getDynamicArguments();
        UMultiplicity multi = s.getDynamicMultiplicity();
        
        // Arguments and multiplicity are compared through IconLoader.objectsEqual, and the flag
        // with ==; all three must agree.
        return IconLoader.objectsEqual(dynamicArguments, arg)
                && IconLoader.objectsEqual(dynamicMultiplicity, multi)
                && isDynamic == s.setDynamicStatus();
    }
    public void setNameString(String text) {
        // The name field is replaced directly rather than through a setter, and setChanged runs
        // once at the end, after any linked transition has been renamed.
        this.name = new UName(text);
        
        // 対応する遷移の名前も合わせて変更
        if (AtlieTags.isOperationPort(this)) {
            // The first transition is renamed only for operation ports, and each side gets its own
            // UName built from the same text; a missing transition is skipped.
            UTransition t = PseudostateTransitions.getFirstTransition(this);
            if (t != null) {
                t.setName(new UName(text));
            }
        }
        
        // 変更通知
        setChanged();
    }
}
