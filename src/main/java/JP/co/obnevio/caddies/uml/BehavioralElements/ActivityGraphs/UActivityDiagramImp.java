/*
 * Activity diagram built on the state chart diagram. Its state machine is exposed as its activity
 * graph, and it adds two layout limits, a vertical and a horizontal max level. Both limits start
 * at -1, the getters report a stored 0 as -1, and the setters call setChanged only when the value
 * actually differs. The limits travel with storeState/restoreState, and mergeClone strips every
 * partition from the cloned diagram's graph.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/** 
 * アクティビティ図の実装です。<BR>
 */
public class UActivityDiagramImp extends UStateChartDiagramImp implements UActivityDiagram {
    public static final long serialVersionUID = -1180966599453412129L;
    
    /** 
     * 縦のレベルでの最大値です。
     */
    private int verticalMaxLevel = -1;
    
    /** 
     * 横のレベルでの最大値です。
     */
    private int horizontalMaxLevel = -1;
    
    /** 
     * アクティビティグラフを取得します。<BR>
     */
    public UActivityGraph getActivityGraph() {
        // The cast requires the state machine set on this diagram to be a UActivityGraph; any
        // other machine throws ClassCastException.
        return (UActivityGraph)getStateMachine();
    }
    
    /** 
     * アクティビティグラフを設定します。<BR>
     * 
     * @param stateMachine アクティビティグラフ
     */
    public void setActivityGraph(UActivityGraph stateMachine) {
        setStateMachine(stateMachine);
    }
    
    /** 
     * プレゼンテーションを削除します。<BR>
     * 
     * @param prs 削除するプレゼンテーション
     */
    public void removePresentation(IUPresentation prs) {
        super.removePresentation(prs);
    }
    
    /** 
     * オブジェクトを複製します。<BR>
     * 
     * @return 複製
     */
    public Object clone() {
        UActivityDiagramImp cloned = (UActivityDiagramImp)super.clone();
        return cloned;
    }
    
    /** 
     * マージ用に複製し、複製のアクティビティグラフからパーティションを取り除きます。
     * 
     * @return 複製されたアクティビティダイアグラム
     */
    public Object mergeClone() {
        UActivityDiagram cloned = (UActivityDiagram)super.mergeClone();
        UActivityGraph graph = cloned.getActivityGraph();
        // The graph is reached through the clone's getActivityGraph, and every partition in it is
        // removed.
        graph.removeAllPartitions();
        return cloned;
    }
    
    public String getAbbreviateType() {
        return "act";
    }
    
    /** 
     * 横の最大レベルを返します。0 の場合は -1 を返します。
     * @return 横の最大レベル。
     */
    public int getHorizontalMaxLevel() {
        // Example: a stored 0 reads as -1, the same as the initial value, while a stored 3 reads
        // as 3.
        if (horizontalMaxLevel == 0) {
            return -1;
        }
        return this.horizontalMaxLevel;
    }
    
    /** 
     * 横の最大レベルを保存します。
     * 
     * @param horizontalMaxLevel 横の最大レベル。 
     */
    public void setHorizontalMaxLevel(int horizontalMaxLevel) {
        if (this.horizontalMaxLevel != horizontalMaxLevel) {
            // setChanged is called before the new value is stored, and only on a real change, so
            // setting 5 twice marks the diagram changed once.
            setChanged();
            this.horizontalMaxLevel = horizontalMaxLevel;
        }
    }
    
    /** 
     * 縦の最大レベルを返します。0 の場合は -1 を返します。
     * 
     * @return 縦の最大レベル 
     */
    public int getVerticalMaxLevel() {
        if (verticalMaxLevel == 0) {
            return -1;
        }
        return this.verticalMaxLevel;
    }
    
    /** 
     * 縦の最大レベルを設定、変更します。
     * 
     * @param verticalMaxLevel 縦の最大レベル。 
     */
    public void setVerticalMaxLevel(int verticalMaxLevel) {
        // Same change rule as setHorizontalMaxLevel: setting an equal value leaves the diagram
        // unmarked.
        if (this.verticalMaxLevel != verticalMaxLevel) {
            setChanged();
            this.verticalMaxLevel = verticalMaxLevel;
        }
    }
    
    /** 
     * 状態をハッシュテーブルへ書き込みます。
     * 
     * @param hash 書き込み先
     */
    public void storeState(Hashtable hash) {
        super.storeState(hash);
        // 最大レベル設定
        hash.put("verticalMaxLevel", new Integer(verticalMaxLevel));
        hash.put("horizontalMaxLevel", new Integer(horizontalMaxLevel));
    }
    
    /** 
     * 状態をハッシュテーブルから読み込みます。
     * 
     * @param hash 読み込み元 
     */
    public void restoreState(Hashtable hash) {
        // 変更通知
        setChanged();
        Integer ret;
        // 最大レベル復元
        ret = (Integer)hash.get("verticalMaxLevel");
        // A missing key keeps the current level; setChanged has already run no matter what the
        // hash holds.
        if (ret != null) {
            verticalMaxLevel = ret.intValue();
        }
        ret = (Integer)hash.get("horizontalMaxLevel");
        if (ret != null) {
            horizontalMaxLevel = ret.intValue();
        }
        // Superclass state is restored only after both levels.
        super.restoreState(hash);
    }
    
    /** 
     * オブジェクトの逆シリアル化処理を担当します。<BR>
     * 縦横の最大レベルが0の場合は-1に置き換えます。
     * 
     * @throws IOException 読み込みに失敗した場合
     * @throws ClassNotFoundException クラスが見つからない場合
     * @param in 入力ストリーム
     */
    private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException {
        if (verticalMaxLevel == 0) {
            verticalMaxLevel = -1;
        }
        if (horizontalMaxLevel == 0) {
            horizontalMaxLevel = -1;
        }
        in.defaultReadObject();
    }
}
