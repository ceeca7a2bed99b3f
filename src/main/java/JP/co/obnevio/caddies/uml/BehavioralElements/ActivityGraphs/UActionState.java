package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UArgListsExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

/** 
 * アクションステートを表すインターフェースです。
 */
public interface UActionState extends USimpleState {
    
    /**
     * 動的に実行されるかどうかを設定します。
     *  
     * @param dyn 動的な場合 true
     */
    public void setDynamicStatus(boolean dyn);
    
    /**
     * 動的に実行されるかどうかを返します。
     *  
     * @return 動的な場合 true
     */
    public boolean setDynamicStatus();
    
    /**
     * 動的な引数を設定します。
     *  
     * @param dynArgs 動的な引数
     */
    public void setDynamicArguments(UArgListsExpression dynArgs);
    
    /**
     * 動的な引数を返します。
     *  
     * @return 動的な引数
     */
    public UArgListsExpression getDynamicArguments();
    
    /**
     * 動的な多重度を設定します。
     *  
     * @param dynMult 動的な多重度
     */
    public void setDynamicMultiplicity(UMultiplicity dynMult);
    
    /**
     * 動的な多重度を返します。
     *  
     * @return 動的な多重度
     */
    public UMultiplicity getDynamicMultiplicity();
}
