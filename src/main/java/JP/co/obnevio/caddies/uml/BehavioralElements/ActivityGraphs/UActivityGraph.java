package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;

import java.util.List;

/** 
 * パーティションをサポートする特殊なステートマシンです。<p><STRONG>Activity Graph</STRONG> はステートマシンのサブタイプです。
 */
public interface UActivityGraph extends UStateMachine {
        
        /** 
             * <P>このアクティビティグラフにパーティションを追加します。</P>
             *
             * @param    parti  追加するパーティション 
             */
        void addPartition(UPartition parti);
        
        /** 
             * <P>このアクティビティグラフからパーティションを削除します。</P>
             *
             * @param    parti  削除するパーティション 
             */
        void removePartition(UPartition parti);
        
        /** 
             * <P>このアクティビティグラフで定義されているすべてのパーティションを削除します。</P>
             */
        void removeAllPartitions();
        
        /** 
             * <P>このアクティビティグラフで定義されているパーティション群を取得します。</P>
             */
        List getPartitions();
        
}
