/*
 * State machine that also keeps a list of partitions. Adding a partition already in the list is
 * ignored, and add, remove and clear each call setChanged. The partition list takes part in
 * hashtable snapshots, cloning, merge subsets and the set of elements that are saved together.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/** 
 * パーティションをサポートする特殊なステートマシンです。<p>アクティビティグラフはステートマシンのサブタイプです。
 */
public class UActivityGraphImp extends UStateMachineImp implements UActivityGraph {
    
    public static final long serialVersionUID = 7207632020705004959L;
    
    /** 
     * パーティション群です。
     */
    public List partition = new ArrayList(0);
    
    /** 
     * パーティションを追加します。既に含まれている場合は何もしません。
     * 
     * @param parti 追加するパーティション
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph#addPartition(UPartition)
     */
    public void addPartition(UPartition parti) {
        // contains uses equals, so a partition equal to one already in the list is ignored and
        // setChanged is not called.
        if (!partition.contains(parti)) {
            partition.add(parti);
            setChanged();
        }
    }
    
    /** 
     * パーティションを削除します。
     * 
     * @param partiti 削除するパーティション
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph#removePartition(UPartition)
     */
    public void removePartition(UPartition partiti) {
        // setChanged runs even when the partition was not in the list.
        partition.remove(partiti);
        setChanged();
    }
    
    /** 
     * すべてのパーティションを削除します。
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph#removeAllPartitions()
     */
    public void removeAllPartitions() {
        partition.clear();
        setChanged();
    }
    
    /** 
     * このアクティビティグラフで定義されているパーティション群を取得します。
     * @return このアクティビティグラフで定義されているパーティションのリスト
     * @see JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph#getPartitions()
     */
    public List getPartitions() {
        // The live field is returned, so edits made through this list bypass setChanged.
        return partition;
    }
    
    /** 
     * パーティションのキー
     */
    private static final String KEY_PARTITION = "p7";
    
    /** 
     * 状態をハッシュテーブルへ書き込みます。
     * @param hash 書き込み先
     */
    public void storeState(Hashtable hash) {
        super.storeState(hash);
        if (partition != null) {
            // コピーを格納する
            hash.put(KEY_PARTITION, ColorParser.copyList(partition));
        }
    }
    
    /** 
     * 状態をハッシュテーブルから読み込みます。
     * @param hash 読み込み元
     */
    public void restoreState(Hashtable hash) {
        List temp = (List)hash.get(KEY_PARTITION);
        // A hash without "p7" leaves the current partitions in place; this class's key is read
        // before super.restoreState runs.
        if (temp != null) {
            // コピーを受け取る
            partition = ColorParser.copyList(temp);
        }
        super.restoreState(hash);
    }
    
    public Object clone() {
        UActivityGraphImp imp = (UActivityGraphImp)super.clone();
        // The clone receives the list from IconLoader.cloneObservables in place of the field that
        // super.clone produced.
        imp.partition = IconLoader.cloneObservables(partition);
        return imp;
    }
    
    public String getSearchableTypeString() {
        return "ActivityGraph";
    }
    
    /** 
     * 範囲指定複製を行う可能性のあるコレクション群を返します。
     * @return 範囲指定複製を行う可能性のあるコレクション群 
     */
    public List getMergeSubset() {
        List set = super.getMergeSubset();
        // The superclass list is extended in place, so the result is that list with every
        // partition appended.
        set.addAll(getPartitions());
        return set;
    }
    
    /** 
     * 同時保存する必要のある従属要素を返します。
     * 
     * @param showDependency true の場合パーティションを含めません
     * @param instances 結果を格納するリスト
     * @return 同時保存する必要のある従属要素群
     */
    public List getSurviveTogetherElements(boolean showDependency, List instances) {
        super.getSurviveTogetherElements(showDependency, instances);
        
        // 関連要素
        List follows = new ArrayList();
        // When showDependency is true, no partition is passed on; when it is false, all of them go
        // to addSubElementsIntoSurviveTogetherElements, which fills the caller's instances list
        // that is then returned.
        if(!showDependency){
            follows.addAll(partition);
        }
        addSubElementsIntoSurviveTogetherElements(showDependency, instances, follows);
        
        return instances;
    }

}
