package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

/**
 * <P>
 * 振る舞いを表す UML ダイアグラムの1つである <STRONG>Activity
 * Diagram</STRONG> を示すインターフェースです。
 * </P>
 * 
 */
public interface UActivityDiagram extends UStateChartDiagram {
    
    /** 
     * このダイアグラムが表すアクティビティグラフを取得します。
     * 
     * @return アクティビティグラフ
     */
    public UActivityGraph getActivityGraph();
    
    /** 
     * このダイアグラムが表すアクティビティグラフを設定します。
     * 
     * @param activityGraph アクティビティグラフ
     */
    public void setActivityGraph(UActivityGraph activityGraph);
    
    /** 
     * 横の最大レベルを返します。
     * @return 横の最大レベル。
     */
    public int getHorizontalMaxLevel();
    
    
    /** 
     * 横の最大レベルを保存します。
     * @param horizontalMaxLevel 横の最大レベル。 
     */
    public void setHorizontalMaxLevel(int horizontalMaxLevel);
    
    /** 
     * 縦の最大レベルを返します。
     * 
     * @return 縦の最大レベル。 
     */
    int getVerticalMaxLevel();
    
    /** 
     * 縦の最大レベルを保存します。
     * 
     * @param verticalMaxLevel 縦の最大レベル。 
     */
    void setVerticalMaxLevel(int verticalMaxLevel);
    
}
