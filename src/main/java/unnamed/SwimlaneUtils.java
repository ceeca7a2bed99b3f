/*
 * Answers position and structure questions about the swimlanes of an activity diagram and moves,
 * resizes and aligns them. Lanes are a tree of UPartition objects: the first top partition of each
 * orientation acts as that orientation's root, and each partition is drawn by the first
 * presentation in its list. Most queries start at one root, collect its sub-lane presentations
 * depth first, sort them by edge or level, then test coordinates against them, recursing into
 * sub-lanes where needed. Layout methods change presentations in place through setLength,
 * setLocation, setSpan, move and resize. They also read shared state such as span totals, the
 * diagram's maximum levels and UndoCommand's static undo flag. adjustLanesForLevels and
 * adjustLaneLengths compare requested levels with the diagram's current maximums, so they only
 * take effect when called before those maximums rise.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.UndoCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Swimlane用ユーティリティクラスです。
 */
public class SwimlaneUtils {
    
    /**
     * すべてのswimlaneプレゼンテーションをx座標の
     * 小さい順にソートしたリストを返します。
     */
    public static List allLanesSortedByX(UActivityDiagram diagram){
        // allLanePresentations builds a new ArrayList on each call, so the in-place sort reorders
        // only this result and no list held by the model.
        List lanes = allLanePresentations(diagram);
        sortByMinX(lanes);
        return lanes;
    }
    
    /**
     * Vertical laneを表すswimlaneプレゼンテーションを
     * すべて取得します。
     */
    public static List verticalLanesSortedByX(UActivityDiagram diagram){
        // verticalLanePresentations returns a new list, empty when there is no vertical root,
        // holding only sub-lanes of that root; the root's own presentation is not included, so it
        // is never first here.
        List lanes = verticalLanePresentations(diagram);
        sortByMinX(lanes);
        return lanes;
    }
    
    /**
     * Horizontal laneを表すswimlaneプレゼンテーションを
     * すべて取得します。
     */
    public static List horizontalLanesSortedByY(UActivityDiagram diagram){
        // Same as verticalLanesSortedByX for the horizontal root, ordered by top edge; ties keep
        // tree order because Collections.sort is stable.
        List lanes = horizontalLanePresentations(diagram);
        sortByMinY(lanes);
        return lanes;
    }
    
    /**
     * すべての図中のSwimlaneを取得します
     */
    public static List allPartitions(UActivityDiagram diagram) {
        // The result lists every partition depth first: a top partition, then all of its
        // descendants, before the next top partition. Example: tops A and B, with A holding A1 and
        // A1 holding A1a, give A, A1, A1a, B. Top partitions are added without a duplicate check;
        // only sub-partitions already present are skipped.
        List allPartitions = new ArrayList();
        List topPartitions = topPartitions(diagram);
        for(int i = 0; i < topPartitions.size(); i++) {
            UPartition partition = (UPartition) topPartitions.get(i);
            allPartitions.add(partition);
            allPartitions = collectSubPartitions(allPartitions, partition);
        }
        return allPartitions;
    }
    
    
    /**
     * Pre-order walk of the sub-group tree that appends into the caller's list and returns that
     * same list, so the reassignment at each call site keeps one list throughout. A partition
     * reached twice is added once, but its subtree is walked again.
     */
    private static List collectSubPartitions(List collection, UPartition partition) {
        List subPartitions = partition.getSubGroup();
        for(int i = 0; i < subPartitions.size(); i++){
            UPartition subPartition = (UPartition) subPartitions.get(i);
            if(!collection.contains(subPartition)){
                collection.add(subPartition);
            }
            collection = collectSubPartitions(collection, subPartition);
        }
        return collection;
    }
    
    /**
     * Top level（スイムレーンの階層構造の最上位）のUPartitionを取得します。
     */
    public static List topPartitions(UActivityDiagram diagram){
        // The list from getPartitions is passed through unchanged; the methods in this class only
        // read it.
        return diagram.getActivityGraph().getPartitions();
    }
    
    /**
     * 指定したSwimlane（横or縦）のUPartitionを取得します。
     */
    public static UPartition findLane(UActivityDiagram diagram, boolean isHorizontal){
        // A null diagram or graph yields null. Orientation is read from each top partition's first
        // presentation through firstPresentation, so partitions with none are skipped; the first
        // match in graph order wins, and a later top partition of the same orientation is never
        // returned.
        if (diagram == null) {
            return null;
        }
        UActivityGraph graph = diagram.getActivityGraph();
        if (graph == null) {
            return null;
        }
        List partitions = graph.getPartitions();
        for (int i = 0; i < partitions.size(); i++) {
            UPartition partition = (UPartition) partitions.get(i);
            ISwimlanePresentation presentation = firstPresentation(partition);
            if (presentation == null) {
                continue;
            }
            if (presentation.isHorizontal() == isHorizontal) {
                return partition;
            }
        }
        return null;
    }
    
    /**
     * Vertical Laneの先頭を取得します。
     */
    public static UPartition firstVerticalPartition(UActivityDiagram diagram){
        // Only the graph is checked for null; a null diagram throws. A partition qualifies when
        // its first presentation is vertical, and the cast requires that presentation to be a
        // swimlane presentation.
        UActivityGraph graph = diagram.getActivityGraph();
        if (graph == null) {
            return null;
        }
        List partitions = graph.getPartitions();
        for(int i = 0; i < partitions.size(); i++){
            UPartition partition = (UPartition) partitions.get(i);
            List presentations = partition.getPresentations();
            if(presentations.size()>0 && ((ISwimlanePresentation)presentations.get(0)).isHorizontal() == false){
                return partition;
            }
        }
        return null;
    }
    
    /**
     * Horizontal Laneの先頭を取得します。
     */
    public static UPartition firstHorizontalPartition(UActivityDiagram diagram){
        // Neither the diagram nor its activity graph is checked for null here, so a diagram
        // without a graph throws, and every method that starts from the horizontal root shares
        // that precondition.
        List partitions = diagram.getActivityGraph().getPartitions();
        for(int i = 0; i < partitions.size(); i++){
            UPartition partition = (UPartition) partitions.get(i);
            List presentations = partition.getPresentations();
            if(presentations.size()>0 && ((ISwimlanePresentation)presentations.get(0)).isHorizontal() == true){
                return partition;
            }
        }
        return null;
    }
    
    /**
     * すべてのswimlaneプレゼンテーションを取得します。
     */
    public static List allLanePresentations(UActivityDiagram diagram){
        // Starts below each top partition: the top partitions' own presentations are never added,
        // so the result is the sub-lanes of both orientations in one list, in tree order.
        List partitions = topPartitions(diagram);
        List laneList = new ArrayList();
        
        for(Iterator ite = partitions.iterator(); ite.hasNext();){
            UPartition partition = (UPartition) ite.next();
            laneList = collectPresentations(laneList, partition);
        }
        return laneList;
    }
    
    /**
     * Depth-first pre-order over sub-groups that takes the first presentation of each
     * sub-partition and skips one already in laneList. A sub-partition without a presentation adds
     * nothing, but its children are still visited. Returns the same list it was given.
     */
    public static List collectPresentations(List laneList, UPartition partition){
        List subPartitions = partition.getSubGroup();
        for(int i = 0; i < subPartitions.size(); i++){
            UPartition subPartition = (UPartition) subPartitions.get(i);
            List presentations = subPartition.getPresentations();
            if(presentations.size()>0){
                ISwimlanePresentation laneP = ((ISwimlanePresentation)presentations.get(0));
                if(laneList.contains(laneP)==false){
                    laneList.add(laneP);
                }
            }
            laneList = collectPresentations(laneList, subPartition);
        }
        return laneList;
    }
    
    /**
     * Vertical laneのswimlaneプレゼンテーションを取得します。
     */
    public static List verticalLanePresentations(UActivityDiagram diagram){
        // Returns an empty list rather than null when the diagram has no vertical root, so callers
        // can iterate and sort the result without a check.
        ArrayList retVal = new ArrayList();
        UPartition firstPartition = firstVerticalPartition(diagram);
        if (firstPartition == null) {
            return retVal;
        }
        return collectVerticalPresentations(retVal, firstPartition);
    }
    
    /**
     * Takes the first presentation of each child partition, keeps it when it is vertical and not
     * yet listed, then descends through collectPresentations; the list passed in is the one
     * returned.
     */
    private static List collectVerticalPresentations(List collectTo, UPartition partition){
        List subPartitions = partition.getSubGroup();
        for(int i = 0; i < subPartitions.size(); i++){
            UPartition subPartition = (UPartition) subPartitions.get(i);
            List presentations = subPartition.getPresentations();
            if(presentations.size()>0){
                ISwimlanePresentation laneP = ((ISwimlanePresentation)presentations.get(0));
                if(collectTo.contains(laneP)==false && laneP.isHorizontal() == false ){
                    collectTo.add(laneP);
                }
            }
            collectTo = collectPresentations(collectTo, subPartition);
        }
        return collectTo;
    }
    
    /**
     * Horizontal laneのswimlaneプレゼンテーションを取得します。
     */
    public static List horizontalLanePresentations(UActivityDiagram diagram){
        // Mirror of verticalLanePresentations for the horizontal root; an empty list when that
        // root is missing.
        ArrayList retVal = new ArrayList();
        UPartition firstPartition = firstHorizontalPartition(diagram);
        if (firstPartition == null) {
            return retVal;
        }
        return collectHorizontalPresentations(retVal, firstPartition);
    }
    
    /**
     * Keeps a child's first presentation when it is horizontal and not yet listed, then descends
     * through collectPresentations, returning the list it was given.
     */
    private static List collectHorizontalPresentations(List collectTo, UPartition partition){
        List subPartitions = partition.getSubGroup();
        for(int i = 0; i < subPartitions.size(); i++){
            UPartition subPartition = (UPartition) subPartitions.get(i);
            List presentations = subPartition.getPresentations();
            if(presentations.size()>0){
                ISwimlanePresentation laneP = ((ISwimlanePresentation)presentations.get(0));
                if(collectTo.contains(laneP)==false && laneP.isHorizontal() == true ){
                    collectTo.add(laneP);
                }
            }
            collectTo = collectPresentations(collectTo, subPartition);
        }
        return collectTo;
    }
    
    /**
     * Vertical laneの本数を数えます。
     */
    public static int countVerticalLanes(UActivityDiagram diagram){
        // The root partition itself goes into the list before collecting, so the count is the
        // collected sub-lane presentations plus one for that entry. Example: a vertical root with
        // three leaf children gives 1 + 3 = 4. Returns 0 when there is no vertical root.
        List firstLanes = new ArrayList();
        UPartition firstPartition = firstVerticalPartition(diagram);
        if (firstPartition == null) {
            return 0;
        }
        firstLanes.add(firstPartition);
        return collectVerticalPresentations(firstLanes, firstPartition).size();
    }
    
    /**
     * Counts like countVerticalLanes for the horizontal root: the root partition takes one list
     * entry before its sub-lane presentations are appended.
     */
    public static int countHorizontalLanes(UActivityDiagram diagram){
        List firstLanes = new ArrayList();
        UPartition firstPartition = firstHorizontalPartition(diagram);
        if (firstPartition == null) {
            return 0;
        }
        firstLanes.add(firstPartition);
        return collectHorizontalPresentations(firstLanes, firstPartition).size();
    }
    
    /**
     * ソート
     */
    public static void sortByLevelAscending(List list){
        // Orders lane presentations by the nesting level of their partition, shallowest first.
        // Collections.sort is stable, so lanes at the same level keep their earlier order. Each
        // element must be a swimlane presentation whose model is a UPartition, or the casts throw
        // ClassCastException.
        Collections.sort(list,new Comparator(){
            public int compare(Object obj1,Object obj2) {
                ISwimlanePresentation p1 = (ISwimlanePresentation) obj1;
                UPartition par1 = (UPartition) p1.getModel();
                ISwimlanePresentation p2 = (ISwimlanePresentation) obj2;
                UPartition par2 = (UPartition) p2.getModel();
                double min1 = par1.getLevel();
                double min2 = par2.getLevel();

                if( min1 < min2 ){
                    return -1;
                } else if( min1 > min2 ){
                    return 1;
                }
                return 0;
            }
        });
    }
    
    /**
     * Deepest level first; otherwise it matches sortByLevelAscending, including stable order for
     * equal levels.
     */
    public static void sortByLevelDescending(List list){
        Collections.sort(list,new Comparator(){
            public int compare(Object obj1,Object obj2) {
                ISwimlanePresentation p1 = (ISwimlanePresentation) obj1;
                UPartition par1 = (UPartition) p1.getModel();
                ISwimlanePresentation p2 = (ISwimlanePresentation) obj2;
                UPartition par2 = (UPartition) p2.getModel();
                double min1 = par1.getLevel();
                double min2 = par2.getLevel();

                if( min1 > min2 ){
                    return -1;
                } else if( min1 < min2 ){
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Left edge ascending; equal edges keep their earlier relative order because the sort is
     * stable. Works on any IRectPresentation, not only lanes.
     */
    public static void sortByMinX(List list){
        Collections.sort(list,new Comparator(){
            public int compare(Object obj1,Object obj2) {
                IRectPresentation pre1 = (IRectPresentation)obj1;
                IRectPresentation pre2 = (IRectPresentation)obj2;
                
                double min1 = pre1.getMinX();
                double min2 = pre2.getMinX();
                
                if( min1 < min2 ){
                    return -1;
                } else if( min1 > min2 ){
                    return 1;
                }
                return 0;
            }
        });
    }
    
    /**
     * Top edge ascending, stable on ties; each element must be an IRectPresentation or the cast
     * throws.
     */
    public static void sortByMinY(List list){
        Collections.sort(list,new Comparator(){
            public int compare(Object obj1,Object obj2) {
                IRectPresentation pre1 = (IRectPresentation)obj1;
                IRectPresentation pre2 = (IRectPresentation)obj2;

                double min1 = pre1.getMinY();
                double min2 = pre2.getMinY();

                if( min1 < min2 ){
                    return -1;
                } else if( min1 > min2 ){
                    return 1;
                }
                return 0;
            }
        });
    }
    
    /**
     * Vertical laneの指定ポイントのレーンを取得します。
     */
    public static ISwimlanePresentation verticalLaneAt(UActivityDiagram diagram, Pnt2d pnt){
        // Null when the diagram has no vertical root. The root's direct children, sorted by left
        // edge, give the first and last lanes used for the range tests below.
        UPartition partition = firstVerticalPartition(diagram);
        if (partition == null) {
            return null;
        }
        
        // presentationの先頭を取得
        List presentations = presentationsOf(partition.getSubGroup());
        sortByMinX(presentations);
        
        // Three cases: a point left of the first child descends through first sub-lanes, a point
        // right of the last child's right edge returns that child without descending, and anything
        // between is located by x among the children. Example: children spanning x 0 to 100 and
        // 100 to 200; x = 250 returns the second, x = 50 is searched.
        if (presentations.size() > 0) {
            ISwimlanePresentation lanePre = (ISwimlanePresentation) presentations
                    .get(0);
            ISwimlanePresentation lastLanePre = (ISwimlanePresentation) presentations
                    .get(presentations.size() - 1);

            // x座標より先頭のPresentationのx座標が大きい場合
            if (pnt.x < lanePre.getMinX()) {
                return verticalLaneAtRecursive(
                        lanePre, pnt);
            }
            // x座標より最後尾のPresentationのx座標が大きい場合
            else if (pnt.x > lastLanePre.getMaxX()) {
                return lastLanePre;
            }
            // それ以外の場合
            else {
                return findVerticalLaneIn(diagram, presentations, pnt);
            }
        }
        
        return null;
    }
    
    /**
     * Used when the point lies before the first vertical lane: steps into the first sub-lane by
     * left edge until a lane has no sub-lanes or no sub-lane presentations. It also stops at the
     * current lane when pnt.y lies above the lane's top by less than one name-block height; with
     * the top at y 100 and a block of 30 it stops for y strictly between 70 and 100.
     */
    private static ISwimlanePresentation verticalLaneAtRecursive(ISwimlanePresentation lanePre, Pnt2d pnt){
        // lanePreにサブレーンがない場合はlanePreを返す
        List subPartitions = ((UPartition)lanePre.getModel()).getSubGroup();
        if(subPartitions.size() == 0){
            return lanePre;
        }
        
        List subPresentations = presentationsOf(subPartitions);
        sortByMinX(subPresentations);
        
        if(subPresentations.size() == 0){
            return lanePre;
        }
        
        Pnt2d lloc = lanePre.getLocation();
        if(pnt.y < lloc.y && pnt.y + lanePre.getMyNameBlockHeight() > lloc.y){
            return lanePre;
        }
        
        return verticalLaneAtRecursive((ISwimlanePresentation)subPresentations.get(0), pnt);
    }
    
    /**
     * partitionsそれぞれの先頭のpresentationを取得します。
     */
    public static List presentationsOf(List partitions){
        // Takes only the first presentation of each partition, skips partitions without one and
        // keeps input order; the returned list is new, so sorting it leaves the partitions
        // untouched.
        List presentations = new ArrayList();
        for(int i = 0; i < partitions.size(); i++){
            List pp = ((UPartition)partitions.get(i)).getPresentations();
            if(pp.size()>0){
                presentations.add((ISwimlanePresentation)pp.get(0));
            }
        }
        return presentations;
    }
    
    /**
     * @param presentations 現在のx座標に含まれるSwimlanePresentationのリスト
     */
    private static ISwimlanePresentation findVerticalLaneIn(UActivityDiagram diagram, List presentations, 
            Pnt2d pnt){
        // Sorts the caller's list in place. A lane matches when pnt.x lies in (minX, maxX], so a
        // point exactly on a left edge belongs to the lane on its left. Inside a matching lane, a
        // y strictly between minY and minY plus laneThickness selects that lane. Otherwise the
        // search recurses into its sub-lanes, or returns the lane when it has none. Null when no
        // lane's x range holds the point.
        sortByMinX(presentations);
        if (presentations.size() > 0) {
            // サブレーンを選択していく
            for ( Iterator ite = presentations.iterator(); ite.hasNext();) {
                ISwimlanePresentation pre = (ISwimlanePresentation) ite.next();
                if( pnt.x > pre.getMinX() && pnt.x <= pre.getMaxX() ){
                    if(pnt.y > pre.getMinY() && pnt.y < ( pre.getMinY() + laneThickness(diagram, pre) )){
                        return pre;
                    }
                    // Reached for a point in the lane body below its header band. When sub-lanes
                    // exist, the recursive call decides alone, so a point outside every sub-lane's
                    // x range yields null rather than this lane.
                    List subPartitions = ((UPartition)pre.getModel()).getSubGroup();
                    if(subPartitions.size()>0){
                        List subPresentations = presentationsOf(subPartitions);
                        if(subPresentations.size()>0){
                            return findVerticalLaneIn(diagram, subPresentations, pnt);
                        }
                    }
                    return pre;
                }
            }
        }
        return null;
    }
    
    /**
     * Horizontal laneの指定ポイントのレーンを取得します。
     */
    public static ISwimlanePresentation horizontalLaneAt(UActivityDiagram diagram, Pnt2d pnt){
        // Mirror of verticalLaneAt with axes swapped: root children are sorted by top edge, a
        // point above the first goes to horizontalLaneAtRecursive, a point below the last child's
        // bottom returns that child, and anything between is searched by y.
        UPartition partition = firstHorizontalPartition(diagram);
        if (partition == null) {
            return null;
        }

        // presentationの先頭を取得
        List presentations = presentationsOf(partition.getSubGroup());
        sortByMinY(presentations);

        if (presentations.size() > 0) {
            ISwimlanePresentation lanePre = (ISwimlanePresentation) presentations
                    .get(0);
            ISwimlanePresentation lastLanePre = (ISwimlanePresentation) presentations
                    .get(presentations.size() - 1);

            // y座標より先頭のPresentationのy座標が大きい場合
            if (pnt.y < lanePre.getMinY()) {
                return horizontalLaneAtRecursive(
                        lanePre, pnt);
            }
            // y座標より最後尾のPresentationのy座標が大きい場合
            else if (pnt.y > lastLanePre.getMaxY()) {
                return lastLanePre;
            }
            // それ以外の場合
            else {
                return findHorizontalLaneIn(diagram, presentations, pnt);
            }
        }

        return null;
    }
    
    /**
     * Horizontal counterpart of verticalLaneAtRecursive: descends through the first sub-lane by
     * top edge, stopping at the current lane when pnt.x lies left of its location by less than one
     * name-block height, so x plays the part y plays for vertical lanes.
     */
    private static ISwimlanePresentation horizontalLaneAtRecursive(ISwimlanePresentation lanePre, Pnt2d pnt){
        // lanePreにサブレーンがない場合はlanePreを返す
        List subPartitions = ((UPartition)lanePre.getModel()).getSubGroup();
        if(subPartitions.size() == 0){
            return lanePre;
        }
        
        List subPresentations = presentationsOf(subPartitions);
        sortByMinY(subPresentations);
        
        if(subPresentations.size() == 0){
            return lanePre;
        }
        
        Pnt2d lloc = lanePre.getLocation();
        if(pnt.x < lloc.x && pnt.x + lanePre.getMyNameBlockHeight() > lloc.x){
            return lanePre;
        }
        
        return horizontalLaneAtRecursive((ISwimlanePresentation)subPresentations.get(0), pnt);
    }
    
    /**
     * @param presentations 現在のy座標に含まれるSwimlanePresentationのリスト
     */
    private static ISwimlanePresentation findHorizontalLaneIn(UActivityDiagram diagram, List presentations, 
            Pnt2d pnt){
        // Same search as findVerticalLaneIn with axes swapped: y in (minY, maxY] picks a lane, an
        // x strictly within laneThickness of its left edge returns that lane, and otherwise its
        // sub-lanes are searched. The list argument is reordered in place.
        sortByMinY(presentations);
        if (presentations.size() > 0) {
            // サブレーンを選択していく
            for ( Iterator ite = presentations.iterator(); ite.hasNext();) {
                ISwimlanePresentation pre = (ISwimlanePresentation) ite.next();
                if( pnt.y > pre.getMinY() && pnt.y <= pre.getMaxY() ){
                    if(pnt.x > pre.getMinX() && pnt.x < ( pre.getMinX() + laneThickness(diagram, pre) )){
                        return pre;
                    }
                    List subPartitions = ((UPartition)pre.getModel()).getSubGroup();
                    if(subPartitions.size()>0){
                        List subPresentations = presentationsOf(subPartitions);
                        if(subPresentations.size()>0){
                            return findHorizontalLaneIn(diagram, subPresentations, pnt);
                        }
                    }
                    return pre;
                }
            }
        }
        return null;
    }
    
    /**
     * 引数の場所に対応する<code>Lane</code>の<code>Partition</code>に
     * 持たせます。また、必要であれば<code>presentation</code>を
     * レーンの端に配置する。
     */
    public static void addElementToLane(EntityStore store,
		UActivityDiagram diagram, UModelElement element, 
        IRectPresentation ip) {
        
        // x軸方向の処理
        ISwimlanePresentation lp = SwimlaneUtils.verticalLaneBelowHeader(diagram, ip.getLocation());
        // verticalLaneBelowHeader returns null for a point above the header bottom or left of the
        // first vertical leaf, so an element placed there joins no vertical partition.
        if ( lp != null ) {
            UPartition p = (UPartition)lp.getModel();
            // Content is added through a SimplePartition built from the store and p, rather than
            // by editing the UPartition directly.
            SimplePartition partition = new SimplePartition(store, p);
            partition.addContent(element);
            
            // 最初のレーンの端に表示するものかチェックして必要なら移動
            ISwimlanePresentation laneHead = (ISwimlanePresentation)SwimlaneUtils.verticalLanesSortedByX(diagram).get(0);
            // Identity comparison: only when the chosen lane is the leftmost sorted vertical lane
            // is the element pushed right so its left edge meets that lane's left edge. Example:
            // lane minX 40 and element minX 25 move the element by +15 in x.
            if(laneHead == p.getPresentations().get(0)){
                if(ip.getMinX() < laneHead.getMinX()){
                    ip.move(new Vec2d(laneHead.getMinX() - ip.getMinX(),0));
                }
            }
        }
        
        // y軸方向の処理
        lp = SwimlaneUtils.horizontalLaneAtPoint(diagram, ip.getLocation());
        if ( lp != null ) {
            UPartition p = (UPartition)lp.getModel();
            SimplePartition partition = new SimplePartition(store, (UPartition)lp.getModel());
            partition.addContent(element);
            
            // 最初のレーンの端に表示するものかチェックして必要なら移動
            ISwimlanePresentation laneHead = (ISwimlanePresentation)SwimlaneUtils.horizontalLanesSortedByY(diagram).get(0);
            // Same identity test against the topmost horizontal lane; when the element's top lies
            // above that lane's top, it is moved in y by the negative of its location's y.
            if(laneHead == p.getPresentations().get(0)){
                if(ip.getMinY() < laneHead.getMinY()){
                    ip.move(new Vec2d(0, 0-ip.getLocation().getY()));
                }
            }
        }
	}
    
    /**
     * ピンが<code>Swimlane</code>の中にいるかどうかを返します。
     * @arg pint ピン
     */
    public static boolean isInsideLanes(Pnt2d pint, UActivityDiagram diagram){
        // True when the diagram has no lanes at all. With lanes, false only when the point is in
        // neither a vertical lane below the header nor a horizontal lane right of the header
        // column.
        List lanes = allLanePresentations(diagram);
        if(lanes != null && lanes.size() != 0){
            ISwimlanePresentation vLane = verticalLaneBelowHeader(diagram, pint);
            ISwimlanePresentation hLane = horizontalLaneAtPoint(diagram, pint);
            if(vLane == null && hLane == null){
                return false;
            }
        }
        return true;
    }
    
    public static UPartition verticalPartitionContaining(UActivityDiagram diagram, UModelElement element){
        // Scans the vertical sub-lanes in tree order and returns the first partition whose
        // contents include element, or null. The vertical root partition itself is not checked,
        // since verticalLanePresentations leaves it out.
        List verticalLanes = verticalLanePresentations(diagram);
        for(Iterator ite = verticalLanes.iterator(); ite.hasNext();){
            ISwimlanePresentation lanePre = (ISwimlanePresentation)ite.next();
            UPartition part = lanePre.getPartition();
            if(part.containsContent(element)){
                return part;
            }
        }
        return null;
    }
    
    public static UPartition horizontalPartitionContaining(UActivityDiagram diagram, UModelElement element){
        // Horizontal counterpart: only sub-lanes of the horizontal root are checked, and the first
        // partition containing element wins.
        List horizontalLanes = horizontalLanePresentations(diagram);
        for(Iterator ite = horizontalLanes.iterator(); ite.hasNext();){
            ISwimlanePresentation lanePre = (ISwimlanePresentation)ite.next();
            UPartition part = lanePre.getPartition();
            if(part.containsContent(element)){
                return part;
            }
        }
        return null;
    }
    
    /**
     * レーンをリサイズします
     * @param diagram diagram どのActivityDiagramか
     * @param vertical vertical uml.Lane ( The upper( or right) one.)
     * @param horizontal horizontal uml.Lane ( The upper( or right) one.)
     */
    public static void resizeLanes(UActivityDiagram diagram, double vertical, double horizontal){
        // Both old totals are read before any length changes. A zero old total leaves that
        // direction unchanged. The vertical argument adjusts horizontal lanes and the horizontal
        // argument adjusts vertical lanes, each length dropping by new total minus old total; for
        // old 200 and new 260, every length shrinks by 60.
        double oldVertical = verticalSpanTotal(diagram);
        double oldHorizontal = horizontalSpanTotal(diagram);
        if ( vertical != oldVertical && oldVertical != 0) {
            List vLanes = horizontalLanePresentations(diagram);
            for (Iterator ite = vLanes.iterator(); ite.hasNext();) {
            	ISwimlanePresentation lanePre = (ISwimlanePresentation) ite.next();
                // The loop stops at the first level-0 lane in the list rather than skipping it, so
                // lanes after it keep their length.
                if(((UPartition)lanePre.getModel()).getLevel() == 0){
                    break;
                }
                lanePre.setLength(lanePre.getLength() - (vertical - oldVertical));
            }
        }
        
        if( horizontal != oldHorizontal && oldHorizontal != 0) {
            List hLanes = verticalLanePresentations(diagram);
            for (Iterator ite = hLanes.iterator(); ite.hasNext();) {
            	ISwimlanePresentation lanePre = (ISwimlanePresentation) ite.next();
                if(((UPartition)lanePre.getModel()).getLevel() == 0){
                    break;
                }
				lanePre.setLength(lanePre.getLength() - (
                        horizontal - oldHorizontal));
            }
        }
    }
    
    /**
     * レーンの階層が変化したときにTopレヴェルのレーンを調整します
     * @param diagram どのActivityDiagramか
     * @param verticalLevel 縦の階層
     * @param horizontalLevel 横の階層
     */
    public static void adjustLanesForLevels(UActivityDiagram diagram, int verticalLevel, int horizontalLevel){
        // Only growth is handled: lanes change only when the requested level exceeds the diagram's
        // current maximum. Each length drops by the level increase times the top lane's name-block
        // height; going from level 1 to 3 with a block of 30 shortens each lane by 60.
        int vl = diagram.getVerticalMaxLevel();
        int hl = diagram.getHorizontalMaxLevel();
        
        if( verticalLevel > vl ) {
            List vLanes = verticalLanePresentations(diagram);
        	for (Iterator ite = vLanes.iterator(); ite.hasNext();) {
            	ISwimlanePresentation lanePre = (ISwimlanePresentation) ite.next();
                if(((UPartition)lanePre.getModel()).getLevel() == 0){
                    break;
                }
                // firstVerticalPartition is not null here, because verticalLanePresentations
                // returned a non-empty list only when a vertical root exists.
                double diff = (verticalLevel - vl) * ((ISwimlanePresentation)(firstVerticalPartition(diagram).getPresentations().get(0))).getMyNameBlockHeight();
				lanePre.setLength(lanePre.getLength() - diff);
        	}
        }
        
        if( horizontalLevel > hl ) {
            List hLanes = horizontalLanePresentations(diagram);
        	for (Iterator ite = hLanes.iterator(); ite.hasNext();) {
            	ISwimlanePresentation lanePre = (ISwimlanePresentation) ite.next();
                if(((UPartition)lanePre.getModel()).getLevel() == 0){
                    break;
                }
                double diff = (horizontalLevel - hl) * ((ISwimlanePresentation)(firstHorizontalPartition(diagram).getPresentations().get(0))).getMyNameBlockHeight();
				lanePre.setLength(lanePre.getLength() - diff);
            }
        }
    }
    
    /**
     * 基準レーンに合わせて他のレーンの長さと位置を揃えます。
     * @param lanePre 基準となる<code>SwimlanePresentation</code>。
     */
    public static void syncSiblingLanes(UActivityDiagram diagram, ISwimlanePresentation lanePre){
        // Makes every other lane agree with the reference lane: same orientation and level copy
        // its length and its cross-axis coordinate, while the rest get lengths from span totals
        // and levels. A level-0 reference changes nothing, since the loop breaks on its first
        // pass.
        UPartition part = (UPartition)lanePre.getModel();
        int level = part.getLevel();
        
        List allLanes = allLanePresentations(diagram);
        
        // The reference coordinates are read once: vertical siblings take its y and horizontal
        // siblings its x, so lanes at one level share a starting line.
        double x = lanePre.getLocation().x;
        double y = lanePre.getLocation().y;
        
        for(Iterator ite = allLanes.iterator(); ite.hasNext();){
            ISwimlanePresentation pre = (ISwimlanePresentation) ite.next();
            UPartition partition = (UPartition) pre.getModel();
            int tLevel = partition.getLevel();
            
            if(level == 0){
                break;
            } else if (partition == part){
                continue;
            } else if (pre.isHorizontal() == lanePre.isHorizontal()){
                if(level == tLevel){
                    pre.setLength(lanePre.getLength());
                    if(pre.isHorizontal() == false){
                        pre.setLocation(new Pnt2d(pre.getLocation().x, y));
                    } else {
                        pre.setLocation(new Pnt2d(x, pre.getLocation().y));
                    }
                }else {
                    // Same orientation at another level: length is the opposite span total plus
                    // one name block per level from tLevel up to the reference level, inclusive.
                    // Example: total 300, reference level 3, lane level 2 and block 20 give 300 +
                    // 2 * 20 = 340. A zero total falls back to the reference length less its own
                    // name block; a lane deeper than the reference gets zero or fewer blocks.
                    double spanTotal;
                    if (pre.isHorizontal()) {
                        spanTotal = verticalSpanTotal(diagram);
                    } else {
                        spanTotal = horizontalSpanTotal(diagram);
                    }
                    if(spanTotal == 0){
                        spanTotal = lanePre.getLength() - lanePre.getMyNameBlockHeight();
                    }
                    pre.setLength(
                            spanTotal
                                    + (double) (level - tLevel + 1) * pre
                                            .getMyNameBlockHeight());
                }
            } else {
                // Opposite orientation: length is that lane's opposite span total plus one name
                // block per level from tLevel through the diagram's maximum for its orientation,
                // with no fallback for a zero total. Example: total 400, max level 2, lane level
                // 1, block 25 give 400 + 2 * 25 = 450.
                double spanTotal;
                int maxLevel;
				if (pre.isHorizontal()) {
					spanTotal = verticalSpanTotal(diagram);
                    maxLevel = diagram.getHorizontalMaxLevel();
                } else {
					spanTotal = horizontalSpanTotal(diagram);
                    maxLevel = diagram.getVerticalMaxLevel();
                }
				pre.setLength(
						spanTotal + (double) (maxLevel - tLevel + 1) * 
                        pre.getMyNameBlockHeight());
            }
        }
    }
    
    /**
     * presentationsの中にvertical laneあるいはhorizontal laneをまたがるvertexが含まれているかどうかを返します。
     * @param presentations チェック対象となるpresentations
     * @param diagram diagram どのActivityDiagramか
     */
    public static boolean hasMixedVertexLanes(List presentations, UActivityDiagram diagram) {
        // While both references are null, each state vertex replaces them, so the first vertex
        // inside some lane sets the reference pair. A later vertex counts as mixed only when its
        // own partition is non-null and differs, so vertices outside every lane never yield true.
        // Other presentations are ignored. Example: vertices in (V1, H1) then (V1, H2) return
        // true.
        UPartition a_vPart = null, a_hPart = null;
        for (int i = 0; i < presentations.size(); i++) {
        	Object obj = presentations.get(i);
        	if (obj instanceof IStateVertexPresentation) {
        		IStateVertexPresentation selected = (IStateVertexPresentation) obj;
                UModelElement vertex = selected.getModel();
                
                UPartition vPart = SwimlaneUtils.verticalPartitionContaining(diagram, vertex);
                UPartition hPart = SwimlaneUtils.horizontalPartitionContaining(diagram, vertex);
                if ( a_vPart == null && a_hPart == null) {
                    a_vPart = vPart;
                    a_hPart = hPart;
                } else {
                    boolean vPartChanged = false;
                    boolean hPartChanged = false;
                    if ( vPart != null && vPart != a_vPart ) {
                        vPartChanged = true;
                    }
                    if ( hPart != null && hPart != a_hPart ) {
                        hPartChanged = true;
                    }
                    if (hPartChanged || vPartChanged ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * presentationsの中にvertical laneをまたがるvertexが含まれているかどうかを返します。
     * @param presentations チェック対象となるpresentations
     * @param diagram diagram どのActivityDiagramか
     */
    public static boolean hasMixedVerticalPartitions(List presentations, UActivityDiagram diagram) {
        // Same rule on vertical partitions only. a_hPart stays null throughout, so the reference
        // is replaced until a vertex inside a vertical lane is found. Example: vertices in V1, in
        // none, then in V1 give false; V1 then V2 give true.
        UPartition a_vPart = null, a_hPart = null;
        for (int i = 0; i < presentations.size(); i++) {
        	Object obj = presentations.get(i);
        	if (obj instanceof IStateVertexPresentation) {
        		IStateVertexPresentation selected = (IStateVertexPresentation)obj; 
                UModelElement vertex = selected.getModel();
                
                UPartition vPart = SwimlaneUtils.verticalPartitionContaining(diagram, vertex);
                if ( a_vPart == null && a_hPart == null) {
                    a_vPart = vPart;
                } else {
                    boolean vPartChanged = false;
                    if ( vPart != null && vPart != a_vPart ) {
                        vPartChanged = true;
                    }
                    if ( vPartChanged ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean hasMixedHorizontalPartitions(List presentations, UActivityDiagram diagram) {
        // Horizontal-only mirror: a_vPart stays null, so the seeding test reduces to a_hPart being
        // null.
        UPartition a_vPart = null, a_hPart = null;
        for (int i = 0; i < presentations.size(); i++) {
        	Object obj = presentations.get(i);
        	if (obj instanceof IStateVertexPresentation) {
        		IStateVertexPresentation selected = (IStateVertexPresentation)obj; 
                UModelElement vertex = selected.getModel();
                
                UPartition hPart = SwimlaneUtils.horizontalPartitionContaining(diagram, vertex);
                if ( a_vPart == null && a_hPart == null) {
                    a_hPart = hPart;
                } else {
                    boolean hPartChanged = false;
                    if ( hPart != null && hPart != a_hPart ) {
                        hPartChanged = true;
                    }
                    if ( hPartChanged ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * レーンの階層が深くなった分だけ、反対方向のtoplevelのレーンを移動します。
     */
    public static void adjustLaneLengths(UActivityDiagram diagram, int newVL, int newHL){
        // Each branch runs only when the other orientation's max level is not -1, and moves that
        // other orientation's top lane back by the level increase in name blocks. Coming from -1,
        // two levels are subtracted: newVL 1 from -1 gives 2 - 2 = 0 and no movement. newVL 2 from
        // 0 gives diff 2, moving the horizontal top lane by -2 times its block.
        int vl = diagram.getVerticalMaxLevel();
        int hl = diagram.getHorizontalMaxLevel();
		
        double diff = 0;
        
		if( newVL > vl && hl != -1) {
            diff = newVL - vl;
            if(vl == -1){
                diff -= 2;
            }
            // x軸方向
            UPartition partition = SwimlaneUtils.firstHorizontalPartition(diagram);
            if(partition != null){
                ISwimlanePresentation pre = SwimlaneUtils.firstPresentation(partition);
                if(pre != null){
                    moveLane(diagram, -(diff * pre.getMyNameBlockHeight()), true, true);
                }
            }
        }
        
        if (newHL > hl && vl != -1) {
            diff = newHL - hl;
            if(hl == -1){
                diff -= 2;
            }
            
            // y軸方向
            UPartition partition = SwimlaneUtils.firstVerticalPartition(diagram);
            if(partition != null){
                ISwimlanePresentation pre = SwimlaneUtils.firstPresentation(partition);
                if(pre != null){
                    moveLane(diagram, -(diff * pre.getMyNameBlockHeight()), false, true);
                }
            }
        }
    }
	
	/**
	 * Swimlaneの厚みを返します。
	 */
	public static double laneThickness(UActivityDiagram diagram, ISwimlanePresentation lanePre){
        // The 35.0 default is returned only for a null lane; otherwise the thickness is spanFor
        // with length 0.0, which yields one name-block height or a sum of them.
        double returnStr = 35.0;
        if(lanePre != null){
			returnStr = spanFor(diagram, lanePre, 0.0);
		}
        return returnStr;
    }
    
    /**
     * 最も深いレヴェルのレーンをリストにして返します。
     */
    public static List deepestLanes(UActivityDiagram diagram, boolean isH){
        // Lanes of one orientation are sorted shallowest first, then scanned from the deepest end:
        // a deeper level clears the result and starts again, an equal level appends. The result
        // lists the deepest lanes in reverse of their sorted order. maxLevel starts at 0, so when
        // every lane is level 0 all are returned; no lanes give an empty list.
        List returnList = new ArrayList();
        
		List vLanePres = null;
        if (isH){
            vLanePres = horizontalLanePresentations(diagram);
        } else {
            vLanePres = verticalLanePresentations(diagram);
        }
        
        // それぞれのPartitionの階層で安定ソート
        SwimlaneUtils.sortByLevelAscending(vLanePres);
        
        double maxLevel = 0;
       for (int i = vLanePres.size()-1; i > -1; i-- ) {
            ISwimlanePresentation lanePre = (ISwimlanePresentation) vLanePres.get(i);
            
            UPartition part = (UPartition)lanePre.getModel();
            double tt = part.getLevel();
            if( maxLevel < tt ){
                returnList.clear();
                returnList.add(lanePre);
                maxLevel = tt;
                continue;
            }
            if( maxLevel == tt ){
                returnList.add(lanePre);
                maxLevel = tt;
            }
        }
        return returnList;
    }
    
    /**
     * currentPresentationの祖先のうち、parentPresentationと同じ階層のものを
     * 取得します。
     */
    private static ISwimlanePresentation findAncestorPresentation( ISwimlanePresentation parentPresentation, ISwimlanePresentation currentPresentation ) {
        // Climbs from currentPresentation's partition to the ancestor at parentPresentation's
        // level and returns that ancestor's first presentation. Null for a missing model or a
        // level-0 parent. Example: current at level 3 and parent at level 1 climb two super
        // partitions. A current lane already at or above the parent's level yields its own
        // partition's first presentation.
        UPartition parentLane = (UPartition) parentPresentation.getModel();
        if(parentLane == null){
            return null;
        }
        
        UPartition partition = (UPartition) currentPresentation.getModel();
        if(partition == null){
            return null;
        }
        
        int parentLevel = parentLane.getLevel();
        if(parentLevel == 0){
            return null;
        }
        
        int sub = partition.getLevel() - parentLevel;
        if(sub > 0){
            for(; sub != 0; sub--){
                partition = partition.getSuperPartition();
            }
        }
        
        return (ISwimlanePresentation)( partition.getPresentations().get(0) );
    
    }
    
    /**
     * swimlaneプレゼンテーション同士の包含関係で
     * horiPresに対する親レーンに当たるものかどうか判定します。
     *
     */
    private static boolean isAncestorLane(ISwimlanePresentation currentPres,
            ISwimlanePresentation horiPres) {
        // True when both are the same lane, or when climbing super partitions from horiPres
        // reaches currentPres's partition. The climb ends with false at a top partition or at an
        // ancestor without presentations.
        if(currentPres.equals(horiPres)){
            return true;
        }
        
        UPartition ownPartition = (UPartition) currentPres.getModel();
        
        // 親のPartitionを辿って判定します。
        UPartition superPartition = ((UPartition) horiPres.getModel())
                .getSuperPartition();
        if (superPartition != null) {
            if (superPartition.equals(ownPartition)) {
                return true;
            } else {
                List presentations = superPartition.getPresentations();
                if (presentations.size() > 0) {
                    return isAncestorLane(currentPres,
                            (ISwimlanePresentation) presentations.get(0));
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
    
    
    /**
     * <code>SwimlanePresentation</code>が持つべきbarのサイズを返します。
     */
    public static double spanFor(UActivityDiagram diagram, ISwimlanePresentation laneP, double newLength){
        // Works on the deepest lanes of laneP's orientation. When laneP is a deepest lane or an
        // ancestor of one, or when it has sub-lanes, the result is its own name-block height. Only
        // a leaf shallower than the deepest level reaches the sum: the last deepest lane's
        // ancestor at laneP's level is found, and name blocks from there down are added. No
        // deepest lanes give the name block.
        List deepLanes = deepestLanes(diagram, laneP.isHorizontal());
        if (deepLanes.size() > 0) {
            ISwimlanePresentation lastLane = null;
            for(int i = 0; i < deepLanes.size(); i++) {
                ISwimlanePresentation aLane = (ISwimlanePresentation)deepLanes.get(i);
                if(isAncestorLane(laneP, aLane)) {
                    lastLane = aLane;
                    break;
                }
            }
            
            if (lastLane != null) {
                return laneP.getMyNameBlockHeight();
            }
            
            if(((UPartition)laneP.getModel()).getSubGroup().size() == 0){
                    lastLane = (ISwimlanePresentation) deepLanes
                            .get(deepLanes.size() - 1);
            }
            else {
                return laneP.getMyNameBlockHeight();
            }
            
            ISwimlanePresentation ancestorPres = null;
            ancestorPres = findAncestorPresentation(laneP, lastLane);
            if ( ancestorPres != null ) {
                return accumulatedHeight(ancestorPres, lastLane);
            } else {
                return laneP.getMyNameBlockHeight();
            }
        }
        return laneP.getMyNameBlockHeight();
    }
    
    /**
     * Starts from top's name block and adds the current lane's name block at each step while
     * climbing toward top. Example: top at level 1 and current at level 3, with a block of 30 for
     * top and 20 for the other two, give 30 + 20 + 20 = 70. current must descend from top;
     * otherwise the climb reaches a null super partition and throws.
     */
    private static double accumulatedHeight(ISwimlanePresentation top, ISwimlanePresentation current) {
        double ret = top.getMyNameBlockHeight();
        UPartition topPartition = (UPartition)top.getModel();
        UPartition currentPartition = (UPartition)current.getModel();
        while (topPartition.equals(currentPartition) == false) {
            ret += current.getMyNameBlockHeight();
            currentPartition = currentPartition.getSuperPartition();
            current = (ISwimlanePresentation)(currentPartition.getPresentations().get(0));
        }
        return ret;
    }
    
    /**
     * 水平レーンのレーン名領域の幅（span）の合計を返します。
     */
    public static double horizontalSpanTotal(UActivityDiagram diagram) {
        // Sums getSpan of the first presentation of each direct child of the horizontal root;
        // deeper lanes and the root itself are not counted, and no horizontal root gives 0.
        // Example: child spans 120, 80 and 100 give 300.
        double total = 0;
        UPartition firstPart = SwimlaneUtils.firstHorizontalPartition(diagram);
        if (firstPart != null) {
            List subPartition = firstPart.getSubGroup();
            for (int i = 0; i < subPartition.size(); i++) {
                UPartition part = (UPartition) subPartition.get(i);
                List presentations = part.getPresentations();
                if ( presentations.size() > 0 ) {
                    ISwimlanePresentation lanePre = (ISwimlanePresentation)presentations.get(0);
                    total += lanePre.getSpan();
                }
            }
        }
        return total;
    }
    
    /**
     * 垂直レーンのレーン名領域のspanの合計を返します。
     */
    public static double verticalSpanTotal(UActivityDiagram diagram) {
        // Same sum over the vertical root's direct children; syncSiblingLanes and getDiagramLength
        // use it when sizing horizontal lanes.
        double total = 0;
        UPartition firstPart = SwimlaneUtils.firstVerticalPartition(diagram);
        if (firstPart != null) {
            List subPartition = firstPart.getSubGroup();
            for (int i = 0; i < subPartition.size(); i++) {
                UPartition part = (UPartition) subPartition.get(i);
                List presentations = part.getPresentations();
                if ( presentations.size() > 0 ) {
                    ISwimlanePresentation lanePre = (ISwimlanePresentation)presentations.get(0);
                    total += lanePre.getSpan();
                }
            }
        }
        return total;
    }
    
    /**
     * 自分の親レーンのnameblockに相当するスパンの値を取得します。
     */
    public static double parentSpan(ISwimlanePresentation myPresentation){
        // Recursive form, so the result is the largest span found among all ancestors.
        return parentSpanOf(myPresentation, true);
    }

    /**
     * 自分の親レーンのnameblockに相当するスパンの値を取得します。
     * @param recursive trueの場合、さらに上の親レーンのスパンとも比較して
     * 大きい方を返す。
     */
    public static double parentSpanOf(ISwimlanePresentation myPresentation,
            boolean recursive) {
        // Reads the super partition's first presentation. With recursive set, parentSpan repeats
        // the lookup on that parent, so the result is the largest span along the whole ancestor
        // chain. Example: parent span 80 and grandparent span 120 give 120. A top lane, or a
        // parent without presentations, gives 0.0.
        UPartition partition = (UPartition)myPresentation.getModel();
        UPartition superPartition = partition.getSuperPartition();
        if(superPartition != null){
            List l = superPartition.getPresentations();
            if(l.size()>0){
                ISwimlanePresentation laneP = (ISwimlanePresentation)l.get(0);
                if(recursive){
                    return Math.max(laneP.getSpan(), parentSpan(laneP));
                }
                return laneP.getSpan();
            }
        }
        return 0.0;
    }
    
    /**
     * 自分の子swimlaneのnameblockに相当するスパンの合計を取得します。
     */
    public static double childrenSpan(ISwimlanePresentation myPresentation){
        // Adds the spans of direct children only, skipping children without a presentation; a leaf
        // lane gives 0.
        double summary = 0;
        UPartition partition = (UPartition)myPresentation.getModel();
        List children = partition.getSubGroup();
        for(int i = 0; i<children.size(); i++){
            UPartition aPartition = (UPartition)children.get(i);
            List l = aPartition.getPresentations();
            if(l.size()>0){
                ISwimlanePresentation laneP = (ISwimlanePresentation)l.get(0);
                summary += laneP.getSpan();
            }
        }
        return summary;
    }
    
    /**
     * 反対方向の末端レーンをリサイズします。
     */
    public static void resizeLanesOfKind(UActivityDiagram diagram, ISwimlanePresentation myPresentation){
        // Takes lanes of the orientation opposite to myPresentation and calls resize on each leaf
        // among them; that orientation's top partition is not in the list and is not resized here.
        List lanes = null;
        if(myPresentation.isHorizontal()){
            lanes = verticalLanePresentations(diagram);
        }else{
            lanes = horizontalLanePresentations(diagram);
        }
        
        for(Iterator i = lanes.iterator(); i.hasNext(); ){
            ISwimlanePresentation laneP = (ISwimlanePresentation)i.next();
            if(laneP.getPartition().getSubGroup().size() == 0){
                laneP.resize();
            }
        }
    }
    
    public static void setSpanOfOpposite(UActivityDiagram diagram,
            SwimlanePresentation myPresentation) {
        // Finds the first lane whose orientation differs from myPresentation, follows its
        // next-lane chain to the last sibling, and sets that sibling's span so it ends at
        // myPresentation's far edge; the break means only one chain is adjusted. Example:
        // myPresentation maxY 500 and a last horizontal sibling at minY 420 set its span to 80.
        List allA = SwimlaneUtils.allLanePresentations(diagram);
        for(Iterator i = allA.iterator(); i.hasNext(); ){
            ISwimlanePresentation p = (ISwimlanePresentation)i.next();
            if(p.isHorizontal() == myPresentation.isHorizontal()){
                continue;
            }
            
            ISwimlanePresentation last = lastLane(p);
            
            double myMax = 0;
            if(p.isHorizontal()){
                myMax = myPresentation.getMaxY();
                myMax = myMax - last.getMinY();
            }else{
                myMax = myPresentation.getMaxX();
                myMax = myMax - last.getMinX();
            }            
            
            last.setSpan(myMax);
            break;
        }
    }
    
    public static ISwimlanePresentation lastLane(ISwimlanePresentation siblingLane){
        // Follows getNextLane until it returns null; the cast requires each next lane to be a
        // SwimlanePresentation. A lane with no next lane is its own last.
        ISwimlanePresentation last = siblingLane;
        ISwimlanePresentation _last = siblingLane.getNextLane();
        while( _last != null ){
            last = (SwimlanePresentation)_last;
            _last = last.getNextLane();
        }
        
        return last;
    }
    
    /**
     * 同じ親レーンを持つレーン（自分を含む）を返します。
     * Top-level lanes are related to the top-level lanes of the same orientation.
     */
    public static List getRelatedLanes(ISwimlanePresentation lanePre){
        // A sub-lane gets the first presentations of all children of its parent, in model order
        // and including itself. A top lane gets the top partitions' presentations of the same
        // orientation; the diagram cast requires an activity diagram.
        UPartition superPartition = lanePre.getPartition().getSuperPartition();
        if(superPartition != null){
            return presentationsOf(superPartition.getSubGroup());
        }
        List related = new ArrayList();
        List tops = presentationsOf(topPartitions((UActivityDiagram)lanePre.getDiagram()));
        for(int i = 0; i < tops.size(); i++){
            ISwimlanePresentation top = (ISwimlanePresentation)tops.get(i);
            if(top.isHorizontal() == lanePre.isHorizontal()){
                related.add(top);
            }
        }
        return related;
    }
    
    /**
     * レーンと同じ向きの最上位のレーンを返します。
     */
    public static ISwimlanePresentation getTopLane(ISwimlanePresentation lanePre){
        // Delegates to findLane with the lane's orientation, so the answer is the first top
        // partition of that orientation in graph order, not an ancestor reached from lanePre.
        UPartition top = findLane((UActivityDiagram)lanePre.getDiagram(), lanePre.isHorizontal());
        if(top == null){
            return null;
        }
        return firstPresentation(top);
    }
    
    /**
     * 図のレーン構成からレーンが持つべき長さを返します。
     * This is the span total of the opposite orientation plus one name block for the lane's
     * level and for each deeper level, as syncSiblingLanes sets it. With no lanes of the
     * opposite orientation, the last deepest lane's length less its name block stands in for the
     * span total.
     */
    public static double getDiagramLength(UActivityDiagram diagram, ISwimlanePresentation lanePre){
        // Example: a vertical lane at level 1 with horizontal span total 300, vertical max level 2
        // and block 20 gives 300 + 2 * 20 = 340. In the fallback, the deepest lanes are sorted by
        // position and the last one, say length 380 with block 20, supplies 360.
        double spanTotal;
        int maxLevel;
        if (lanePre.isHorizontal()) {
            spanTotal = verticalSpanTotal(diagram);
            maxLevel = diagram.getHorizontalMaxLevel();
        } else {
            spanTotal = horizontalSpanTotal(diagram);
            maxLevel = diagram.getVerticalMaxLevel();
        }
        if(spanTotal == 0){
            List leaves = deepestLanes(diagram, lanePre.isHorizontal());
            if(lanePre.isHorizontal()){
                sortByMinY(leaves);
            }else{
                sortByMinX(leaves);
            }
            if(leaves.size() > 0){
                ISwimlanePresentation leaf = (ISwimlanePresentation)leaves.get(leaves.size() - 1);
                spanTotal = leaf.getLength() - leaf.getMyNameBlockHeight();
            }
        }
        int level = ((UPartition)lanePre.getModel()).getLevel();
        return spanTotal + (double)(maxLevel - level + 1) * lanePre.getMyNameBlockHeight();
    }
    
    /**
     * レーンの長さに合わせて、レーンの終端からはみ出した状態を
     * レーンの中に戻します。
     */
    public static void adjustStateLocations(ISwimlanePresentation lanePre){
        // Only state vertices are pulled back, and only along the lane's length, leaving the other
        // coordinate untouched. Example: a vertical lane at y 0 with length 600 and a state whose
        // maxY is 640 moves that state up by 40.
        Pnt2d loc = lanePre.getLocation();
        List contents = lanePre.getContents();
        for(int i = 0; i < contents.size(); i++){
            IRectPresentation statePre = (IRectPresentation)contents.get(i);
            if(!(statePre instanceof IStateVertexPresentation)){
                continue;
            }
            // The length runs along x for horizontal lanes and along y for vertical ones.
            if(lanePre.isHorizontal()){
                double end = loc.x + lanePre.getLength();
                if(statePre.getMaxX() > end){
                    statePre.move(new Vec2d(end - statePre.getMaxX(), 0));
                }
            }else{
                double end = loc.y + lanePre.getLength();
                if(statePre.getMaxY() > end){
                    statePre.move(new Vec2d(0, end - statePre.getMaxY()));
                }
            }
        }
    }
    
    public static boolean hasMixedOrientation(UActivityDiagram diagram){
        // Needs at least one sub-lane: with an empty list get(0) throws IndexOutOfBoundsException.
        // Returns true as soon as any lane's orientation differs from the first one's.
        List lanes = allLanePresentations(diagram);
        boolean ref = ((ISwimlanePresentation)lanes.get(0)).isHorizontal();
        for(int j = 1; j < lanes.size(); j++){
        	boolean tmp = ((ISwimlanePresentation)lanes.get(j)).isHorizontal();
            if(ref != tmp){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 一番上の階層のパーティションと同様の法線方向にあるかどうかを返します。
     */
    public static boolean hasSameOrientation(UActivityDiagram diagram, ISwimlanePresentation aLane){
        // Each top partition must have a presentation, since get(0) is called without a size
        // check; returns true at the first top lane sharing aLane's orientation.
        boolean isH = aLane.isHorizontal();
        
        List partitions = diagram.getActivityGraph().getPartitions();
        // Topレヴェルしか検査しません。
        for(int i = 0; i < partitions.size(); i++) {
            UPartition partition = (UPartition)partitions.get(i);
            ISwimlanePresentation lp = (ISwimlanePresentation)partition.getPresentations().get(0);
            if ( lp.isHorizontal() == isH ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates a partition in the diagram's activity graph, then a swimlane presentation with the
     * given orientation. The partition is named from the resource label plus the project's
     * dimensionNum counter, which rises on each call; the presentation is registered in the store
     * and attached to the diagram. If attachment throws IllegalModelTypeException, null is
     * returned with the presentation already in the store. Placement comes before
     * ensureWellFormed.
     */
    public static UPartition createPartition(Project project, EntityStore store, UActivityDiagram diagram, boolean isHorizontal){
        
        SimplePartition sp = new SimplePartition(store);
        UPartition partition = sp.createPartition(diagram.getActivityGraph());
        ISwimlanePresentation lp = new SwimlanePresentation();
        lp.setHorizontal(isHorizontal);
        sp.setName(ResourceManager.getInstance().getString("uml.dimension.label")+project.dimensionNum++);
        store.addEntity(lp);
        try {
            new SimpleActivityDiagram(store, diagram).addPresentation(lp, partition);
        } catch (IllegalModelTypeException e) {
            e.printStackTrace();
            return null;
        }
        // The new lane is measured once it shows its partition. laneThickness is 35 only for a
        // null lane. For a new lane it is computed through spanFor.
        if(isHorizontal){
            // Example: a thickness of 30 puts a new horizontal lane at (-60, 0) and a new vertical
            // lane at (0, -60).
            lp.setLocation(new Pnt2d(0 - laneThickness(diagram, lp)* 2 , 0 ));
        }else{
            lp.setLocation(new Pnt2d(0, 0 - laneThickness(diagram, lp)* 2 ));

        }
        
        partition.ensureWellFormed();
        
        return partition;
    }
    
    /**
     * Vertical Laneの先頭の<code>ISwimlanePresentation</code>を取得します。
     */
    public static ISwimlanePresentation firstVerticalPresentation(UActivityDiagram diagram){
        // firstVerticalPartition only selects partitions with at least one presentation, so get(0)
        // has an element whenever vPart is not null.
        UPartition vPart = firstVerticalPartition(diagram);
        if ( vPart != null ) {
            return (ISwimlanePresentation)vPart.getPresentations().get(0);
        }
        return null;
    }
    
    // 子レーンを辿って末端の最後のレーンを返します。
    public static ISwimlanePresentation lastLeafLane(ISwimlanePresentation aLanePre){
        // Among children sorted by position, takes the first whose getNextLane is null, or the
        // last child when each has a next lane, and repeats until a lane without sub-lane
        // presentations is reached. Children of horizontal lanes are ordered by minX and those of
        // vertical lanes by minY.
        UPartition partition = (UPartition)aLanePre.getModel();
        
        List children = partition.getSubGroup();
        List cPresentation = presentationsOf(children);
        if(aLanePre.isHorizontal()){
            sortByMinX(cPresentation);
        }else{
            sortByMinY(cPresentation);
        }
        
        if(cPresentation.size() > 0){
            ISwimlanePresentation p = null;
            for(int i = 0 ; i < cPresentation.size(); i++){
                p = (ISwimlanePresentation)cPresentation.get(i);
                if(p.getNextLane() == null){
                    break;
                }
            }
            return lastLeafLane(p);
        }
        
        return aLanePre;
    }
    
    /**
     * indexが若いレーン lanePreは基準レーン
     */
    public static List lanesBefore(ISwimlanePresentation lanePre){
        // Returns lanePre followed by its previous lanes, nearest first; recursion depth equals
        // the number of previous lanes. Example: lanes A, B, C linked in that order, called on C,
        // give C, B, A.
        List lanes = new ArrayList();
        lanes.add(lanePre);
        if(lanePre.getPreviousLane() != null){
            List prevs = lanesBefore(lanePre.getPreviousLane());
            lanes.addAll(prevs);
        }
        return lanes;
    }
    
    /** 
     * 直系子レーンの最後のレーンを返します。
     */
    public static ISwimlanePresentation lastChildLane(ISwimlanePresentation lanePre){
        // Same child choice as lastLeafLane but one level only; null when no child has a
        // presentation.
        UPartition partition = (UPartition)lanePre.getModel();
        
        List children = partition.getSubGroup();
        List cPresentation = presentationsOf(children);
        if(lanePre.isHorizontal()){
            sortByMinX(cPresentation);
        }else{
            sortByMinY(cPresentation);
        }
        
        if(cPresentation.size() > 0){
            ISwimlanePresentation p = null;
            for(int i = 0 ; i < cPresentation.size(); i++){
                p = (ISwimlanePresentation)cPresentation.get(i);
                if(p.getNextLane() == null){
                    break;
                }
            }
            return p;
        }
        return null;
    }
    
    /**
     * 指定方向の末端レーンをリサイズします。
     */
    public static void resizeLeafLanes(UActivityDiagram diagram, boolean isHorizontal){
        // The scan finishes before any resize runs. Lanes whose model is null are skipped; a leaf
        // is a lane whose partition has no sub-groups.
        List lanes = null;
        
        if (isHorizontal) {
            lanes = horizontalLanePresentations(diagram);
        } else {
            lanes = verticalLanePresentations(diagram);
        }
        
        List resizes = new ArrayList();
        for(int i = 0; i < lanes.size(); i++){
            ISwimlanePresentation lanePre = (ISwimlanePresentation)lanes.get(i);
            UPartition partition = (UPartition)lanePre.getModel();
            if(partition == null){
                continue;
            }
            if(partition.getSubGroup().size() == 0){
                resizes.add(lanePre);
            }
        }
        
        resizeAll(resizes);
    }
    
    /**
     * すべての末端レーンをリサイズします。
     */
    public static void resizeAllLeafLanes(UActivityDiagram diagram){
        List lanes = null;
        // The vertical lanes are appended onto the horizontal list, which is new on each call, so
        // one pass covers both orientations; the two top partitions are in neither list.
        List horiLanes = horizontalLanePresentations(diagram);
        List vertLanes = verticalLanePresentations(diagram);
        
		lanes = horiLanes;
        lanes.addAll(vertLanes);
        
        List resizes = new ArrayList();
        for(int i = 0; i < lanes.size(); i++){
            ISwimlanePresentation lanePre = (ISwimlanePresentation)lanes.get(i);
            UPartition partition = (UPartition)lanePre.getModel();
            if(partition == null){
                continue;
            }
            if(partition.getSubGroup().size() == 0){
                resizes.add(lanePre);
            }
        }
        
        resizeAll(resizes);
    }
    private static void resizeAll(List resizes){
        for(int j = 0; j < resizes.size(); j++){
            ISwimlanePresentation ps = (ISwimlanePresentation)resizes.get(j);
            ps.resize();
        }
    }

    
    /**
     * 指定のパーティションに属するleafである
     * <code>UPartition</code>群をcollectに追加します。
     */
    public static void collectLeaves(UPartition aPart, List collect){
        // Appends only partitions without sub-groups, depth first in model order; a leaf passed in
        // is added itself. Example: A with children B, a leaf, and C, holding leaf D, collects B
        // then D.
        List subParts = aPart.getSubGroup();
        if(subParts.size() == 0){
            collect.add(aPart);
        }else{
            for(int i = 0; i < subParts.size(); i++){
                UPartition part = (UPartition)subParts.get(i);
                collectLeaves(part, collect);
            }
        }
    }
    
    public static void collectDescendants(UPartition aPart, List collect){
        // Pre-order: each child is added before its own descendants, and aPart itself is never
        // added, unlike collectLeaves.
        List subParts = aPart.getSubGroup();
        for(int i = 0; i < subParts.size(); i++){
            UPartition subPart = (UPartition)subParts.get(i);
            collect.add(subPart);
            collectDescendants(subPart, collect);
        }
    }
    
    /**
     * 指定のPartitionがleafかどうかを返します。
     */
    public static boolean isLeaf(UPartition part){
        if(part.getSubGroup().size() == 0){
            return true;
        }
        return false;
    }
    
    public static ISwimlanePresentation firstPresentation(UPartition partition) {
        // Null when the partition has no presentation, which lets callers test for a missing lane
        // instead of catching an index error.
        ISwimlanePresentation lanePre = null;
        List plist = partition.getPresentations();
        if (plist.size() > 0) {
            lanePre = (ISwimlanePresentation) plist.get(0);
        }
        return lanePre;
    }
    
    /**
     * 指定方向のtoplevelのレーンを指定量だけ移動します。
     */
    public static void moveLane(UActivityDiagram diagram, double movement, 
            boolean isHorizontal, boolean moveChildren) {
        // Moves the first top lane of the orientation across its own axis: horizontal lanes shift
        // in y and vertical lanes in x. Returns without effect when no such lane or presentation
        // exists.
        UPartition partition = findLane(diagram, isHorizontal);
        if (partition == null) {
            return;
        }
        ISwimlanePresentation lanePre = firstPresentation(partition);
        if (lanePre == null) {
            return;
        }

        Vec2d v = null;
        if (isHorizontal) {
            v = new Vec2d(0,movement);
        } else {
            v = new Vec2d(movement,0);
        }
        
        lanePre.move(v, false, moveChildren, false);
    }
    
    /**
     * レーン内の要素とレーンに付随する要素を移動します。
     * @param isHorizontal 
     */
    public static void moveElements(UActivityDiagram diagram, double movement, boolean isHorizontal){
        // Gathers the first presentation of each state vertex in the lanes of one orientation,
        // once each even when several lanes list the same vertex, then shifts them. The cast
        // requires every partition content to be a UStateVertex.
        List lanes = null;
        if(isHorizontal){
            lanes = horizontalLanesSortedByY(diagram);
        }else{
            lanes = verticalLanesSortedByX(diagram);
        }
        
        List movables = new ArrayList();
        
        for(int i = 0; i < lanes.size(); i++){
            ISwimlanePresentation lanePre = (ISwimlanePresentation)lanes.get(i);
            UPartition partition = (UPartition)lanePre.getModel();
            
            List contents = partition.getContents();

            for(int j = 0; j<contents.size(); j++){
                UStateVertex aVertex = (UStateVertex)contents.get(j);
				List presentations = aVertex.getPresentations();
                if(presentations.size() > 0){
                    IStateVertexPresentation aPresentation = 
                        (IStateVertexPresentation)presentations.get(0);
                    if(!movables.contains(aPresentation)){
                        movables.add(aPresentation);
                    }
                }
            }
        }
        
        // Vertical lanes shift their contents in y and horizontal lanes in x, the reverse of the
        // mapping in moveLane.
        Vec2d v = null;
        if (isHorizontal == false) {
            v = new Vec2d(0, movement);
        } else {
            v = new Vec2d(movement, 0);
        }
        
        for(int i = 0; i < movables.size(); i++){
            IStateVertexPresentation vP = (IStateVertexPresentation)movables.get(i);
            vP.move(v);
        }
        
        // Every other presentation that isMovableByLane accepts moves by the same vector, wherever
        // it sits on the diagram.
        List all = diagram.getPresentations();
        List others = new ArrayList();
        for(int i = 0; i < all.size(); i++){
        	IUPresentation presentation = (IUPresentation) all.get(i);
            if(isMovableByLane(presentation)){
                others.add(presentation);
            }
        }
        
        for(int i = 0; i < others.size(); i++){
            ((IJomtPresentation)others.get(i)).move(v);
        }
    }
    
    /**
     * Accepted: text, note, note anchor and line presentations, plus rect presentations that are
     * not swimlanes, frames or state vertices. Leaving out state vertices keeps moveElements from
     * moving a vertex a second time after it was moved through partition contents.
     */
    public static boolean isMovableByLane(IUPresentation presentation){
        boolean ret = false;
        
        if(presentation instanceof ITextPresentation
                || presentation instanceof INotePresentation
                || presentation instanceof INoteAnchorPresentation
                || presentation instanceof ITextPresentation
                || presentation instanceof IRectPresentation 
                    && !( presentation instanceof ISwimlanePresentation 
                                || presentation instanceof IFramePresentation
                                || presentation instanceof IStateVertexPresentation )
                || presentation instanceof ILinePresentation
        ) {
            return true;
        }
        return ret;
    }
    
    /**
     * laneの移動に伴って動かす要素（StateVertexを含む）かどうかを返します。
     */
    public static boolean isOtherMovable(IUPresentation presentation){
        // Same test as isMovableByLane except that state vertex presentations count as movable.
        boolean ret = false;

        if(presentation instanceof ITextPresentation
                || presentation instanceof INotePresentation
                || presentation instanceof INoteAnchorPresentation
                || presentation instanceof ITextPresentation
                || presentation instanceof IRectPresentation 
                    && !( presentation instanceof ISwimlanePresentation 
                                || presentation instanceof IFramePresentation 
                          )
                || presentation instanceof ILinePresentation
        ) {
            return true;
        }
        return ret;
    }
    
    /**
     * laneの領域に関する矩形を返します。
     */    
    public static Rectangle2d laneBounds(UActivityDiagram diagram){
        // general x value
        ISwimlanePresentation firstLanePre = firstVerticalPresentation(diagram);
        // Anchored at the vertical root's location. The width runs from the leftmost sorted
        // sub-lane's minX to the rightmost's maxX, and the height is twice the rightmost lane's
        // name block. Null with no vertical root or no sub-lanes. Example: location (0, 0), minX
        // 10, maxX 410 and block 25 give a 400 by 50 rectangle at (0, 0).
        if(firstLanePre == null){
            return null;
        }
        Pnt2d fLocation = firstLanePre.getLocation();
        List vLanesL = verticalLanesSortedByX(diagram);
        if(vLanesL.size() == 0){
            return null;
        }
        ISwimlanePresentation _firstLanePre = (ISwimlanePresentation)vLanesL.get(0);
        ISwimlanePresentation lastLanePre = (ISwimlanePresentation)vLanesL.get(vLanesL.size()-1);
        
        // general coord.
        Rectangle2d rec = new Rectangle2d(
                fLocation.x, fLocation.y,
                lastLanePre.getMaxX()-_firstLanePre.getMinX(), lastLanePre.getMyNameBlockHeight()*2);
        return rec;
    }
    
    /**
     * 指定の矩形の上に上から乗ってきた<code>UPresentation</code>の重なった部分の
     * 縦の大きさを返します。
     */
    public static Vec2d overlapOffset(Rectangle2d rec, List allPre){
        // Only presentations whose location lies strictly inside rec count; each contributes the
        // distance from its location's y to rec's bottom, and the largest becomes a downward
        // vector. Null when nothing is inside. Example: rec at y 0 with height 50 and a location
        // at y 20 give (0, 30).
        double largestOffset = 0;
        for(int i = 0; i < allPre.size(); i++){
            Pnt2d loc = ((IJomtPresentation)allPre.get(i)).getLocation();
            if(rec.x < loc.x && rec.y < loc.y
            && rec.x + rec.width > loc.x && rec.y + rec.height > loc.y){
                double offset = Math.abs(loc.y-(rec.y+rec.height));
                if(offset > largestOffset){
                    largestOffset = offset;
                }
            }
        }
        
        Vec2d vec2d = null; 
        if ( largestOffset > 0 ) {
            vec2d = new Vec2d(0,largestOffset);
        }
        return vec2d;
    }
    
    /**
     *  Presentation上部のheader lanesのBottom座標を返します。
     */
    public static double horizontalHeaderBottom(UActivityDiagram diagram){
        // Bottom of the header band: the top of the last leaf reached from the vertical root plus
        // that lane's getNameBlockHeight. With no vertical root the result is NEGATIVE_INFINITY,
        // so no y lies above it.
        UPartition firstVertical = firstVerticalPartition(diagram);
        if(firstVertical == null){
            return Double.NEGATIVE_INFINITY;
        }
        
        ISwimlanePresentation lastLanePre = lastLeafLane( firstPresentation(firstVertical) );
        return lastLanePre.getMinY() + lastLanePre.getNameBlockHeight();
    }
    
    /**
     * 対象のPresentationの座標が所属するvertical laneを取得します。
     */
    public static ISwimlanePresentation verticalLaneBelowHeader(UActivityDiagram diagram, Pnt2d pnt){
        // Searches leaf lanes only, sorted by left edge. Points above the header bottom or left of
        // the first leaf give null, and points right of the last leaf give that leaf. Otherwise
        // findVerticalLaneIn runs on leaves, which have no sub-lanes, so the x match decides.
        UPartition partition = firstVerticalPartition(diagram);
        if (partition == null) {
            return null;
        }

        ArrayList subPartitions = new ArrayList();
        collectLeaves(partition, subPartitions);
        
        List presentations = presentationsOf(subPartitions);
        sortByMinX(presentations);

        if (presentations.size() > 0) {
            ISwimlanePresentation lanePre = (ISwimlanePresentation) presentations.get(0);
            ISwimlanePresentation lastLanePre = (ISwimlanePresentation) presentations
                    .get(presentations.size() - 1);

            double headerBottomY = 0;
            
            headerBottomY = horizontalHeaderBottom(diagram);
            if ( pnt.y < headerBottomY ) {
                return null;
            }
            if (pnt.x < lanePre.getMinX()) {
                return null;
            }
            if (pnt.x > lastLanePre.getMaxX()) {
                return lastLanePre;
            } else {
                return findVerticalLaneIn(diagram, presentations, pnt);
            }
        }
        
        return null;
    }
    
    public static double verticalHeaderRight(UActivityDiagram diagram){
        // Right edge of the header column: the left edge of the last leaf under the horizontal
        // root plus its name-block height; NEGATIVE_INFINITY with no horizontal root.
        UPartition firstHorizontal = firstHorizontalPartition(diagram);
        if(firstHorizontal == null){
            return Double.NEGATIVE_INFINITY;
        }
        ISwimlanePresentation lastLanePre = lastLeafLane( firstPresentation(firstHorizontal) );
        return lastLanePre.getMinX() + lastLanePre.getNameBlockHeight();
    }
    
    /**
     * 対象のPresentationの座標が所属するhorizontal laneを取得します。
     */
    public static ISwimlanePresentation horizontalLaneAtPoint(UActivityDiagram diagram, Pnt2d pnt){
        // Mirror of verticalLaneBelowHeader: horizontal leaves sorted by top edge, null left of
        // the header column or above the first leaf, the last leaf for points below its bottom,
        // otherwise findHorizontalLaneIn.
        UPartition firstHorizontal = firstHorizontalPartition(diagram);
        if (firstHorizontal == null) {
            return null;
        }

        ArrayList lanes = new ArrayList();
        collectLeaves(firstHorizontal, lanes);
        List presentations = presentationsOf(lanes);
        sortByMinY(presentations);

        if (presentations.size() > 0) {
            ISwimlanePresentation lanePre = (ISwimlanePresentation) presentations.get(0);
            ISwimlanePresentation lastLanePre = (ISwimlanePresentation) presentations
                    .get(presentations.size() - 1);

            // ヘッダーより左
            
            double headerRight = 0;
            headerRight = verticalHeaderRight(diagram);
            if (pnt.x  < headerRight) {
                return null;
            }
            if ( pnt.y < lanePre.getMinY()) {
                return null;
            }
            if (pnt.y > lastLanePre.getMaxY()) {
                return lastLanePre;
            } else {
                return findHorizontalLaneIn(diagram, presentations, pnt);
            }
        }
        return null;
    }
    
    /**
     * 一つの階層の親＞子を<code>Map</code>にして返します。
     */
    public static Map childLanesMap(UActivityDiagram diagram){
        // Pairs each lane with the lanes whose super partition is its model, comparing every lane
        // with every other of the same orientation, so the work grows with the square of the lane
        // count. Values keep sorted position order, and lanes without children get no key. The top
        // partitions are not in these lists, so their direct children appear under no key.
        Map map = new HashMap();
        
        List vertical = verticalLanesSortedByX(diagram);
        for(int i = 0; i < vertical.size(); i++){
            List children = new ArrayList();
            
            ISwimlanePresentation Ppre = (ISwimlanePresentation)vertical.get(i);
            UPartition Ppar = (UPartition)Ppre.getModel();
            
            for(int j = 0; j < vertical.size(); j++){
                ISwimlanePresentation cPre = (ISwimlanePresentation)vertical.get(j);
                UPartition cPar = (UPartition)cPre.getModel();
                if(cPar == null){
                    continue;
                }
                UPartition tt = cPar.getSuperPartition();
                if(tt == null){
                    continue;
                }
                if(tt.equals(Ppar)){
                    children.add(cPre);
                }
            }
            if(children.size() > 0){
                map.put(Ppre, children);
            }
        }
        
        List horizontal = horizontalLanesSortedByY(diagram);
        for(int i = 0; i < horizontal.size(); i++){
            List children = new ArrayList();
            
            ISwimlanePresentation Ppre = (ISwimlanePresentation)horizontal.get(i);
            UPartition Ppar = (UPartition)Ppre.getModel();
            
            for(int j = 0; j < horizontal.size(); j++){
                ISwimlanePresentation cPre = (ISwimlanePresentation)horizontal.get(j);
                UPartition cPar = (UPartition)cPre.getModel();
                if(cPar == null){
                    continue;
                }
                UPartition tt = cPar.getSuperPartition();
                if(tt == null){
                    continue;
                }
                if(tt.equals(Ppar)){
                    children.add(cPre);
                }
            }
            if(children.size() > 0){
                map.put(Ppre, children);
            }
        }
        return map;
    }
    
    public static Map groupByLevel(IUPresentation[] presentations, boolean isHorizontal){
        // Groups lanes of one orientation by partition level into lists keyed by Integer, ignoring
        // other presentations. Example: vertical lanes at levels 1, 2 and 1 give key 1 with two
        // lanes and key 2 with one.
        Map map = new HashMap();
        
        for(int i = 0; i < presentations.length; i++){
            if(presentations[i] instanceof ISwimlanePresentation){
                ISwimlanePresentation laneP = (ISwimlanePresentation)presentations[i];
                if(isHorizontal != laneP.isHorizontal()){
                    continue;
                }
                
                int k = ((UPartition)laneP.getModel()).getLevel();
                
                Integer key = new Integer(k);
				Object obj = map.get(key);
				List values = null;
                if(obj == null){
                    values = new ArrayList();
                }else{
                    values = (List)obj;
                }
                values.add(laneP);
                map.put(key, values);
            }
        }
        
        // Sorting happens on the same lists held in the map, so each group comes back ordered, by
        // minY for horizontal lanes and minX for vertical ones.
        Set keys = map.keySet();
        for(Iterator ite = keys.iterator(); ite.hasNext(); ){
            Object objKey = ite.next();
            List values = (List)map.get(objKey);
            if(values.size()>0){
                if(((ISwimlanePresentation)values.get(0)).isHorizontal()){
                    SwimlaneUtils.sortByMinY(values);
                }else{
                    SwimlaneUtils.sortByMinX(values);
                }
            }
        }
        
        return map;
    }

	/**
	 * vertexを含むlane partitionを返します。
	 */    
    public static UPartition findPartitionOfVertex(UActivityDiagram diagram, UStateVertex elementVertex, UPartition partition) {
        // Searches lanes of the orientation opposite to partition's, skipping partition itself,
        // and returns the first in position order whose contents include the vertex. Null when
        // none does or when partition has no presentation. The cast requires UStateVertex
        // contents.
        UPartition returnPartition = null;
        
        ISwimlanePresentation lanePre = SwimlaneUtils.firstPresentation(partition);
        if(lanePre == null){
            return null;
        }
        
        boolean isVertical = (lanePre.isHorizontal() == false);
        List allLanes = null;
        if (isVertical) {
            allLanes = horizontalLanesSortedByY(diagram);
        } else {
            allLanes = verticalLanesSortedByX(diagram);
        }
        
        for (int i = 0; i < allLanes.size(); i++) {
            ISwimlanePresentation lanePresentation = (ISwimlanePresentation) allLanes
                    .get(i);
            UPartition part = (UPartition) lanePresentation.getModel();
            if (partition.equals(part)) {
                continue;
            }

            List partVertices = part.getContents();
            for (int j = 0; j < partVertices.size(); j++) {
                UStateVertex vertex = (UStateVertex) partVertices
                        .get(j);
                if (vertex.equals(elementVertex)) {
                    return part;
                }
            }
        }
        
        return returnPartition;
    }
    
    
    // ---------------------------------------------------------------------------
    
    /**
     * 縦方向、あるいは、横方向に指定の矩形より左、あるいは、上のレーンを
     * childrenも含めて取得します。
     */
    public static List lanesBeyond(UActivityDiagram diagram, boolean isHorizontal, Rectangle2d aBar){
        // Candidates are the top lane of the orientation plus its sub-lanes. A horizontal lane is
        // taken when its x lies left of aBar.x, a vertical one when its y lies above aBar.y; no
        // top lane gives an empty list.
        List toMove = new ArrayList();
        
        List toSearch = new ArrayList();
        
        UPartition part = findLane(diagram, isHorizontal);
        if(part == null){
            return toMove;
        }
        
        ISwimlanePresentation pre = firstPresentation(part);
        if(pre != null){
            toSearch.add(pre);
        }
        
        if(isHorizontal){
            toSearch.addAll(horizontalLanePresentations(diagram));
        }else{
            toSearch.addAll(verticalLanePresentations(diagram));
        }
        
        for(int i = 0; i < toSearch.size(); i++){
            ISwimlanePresentation sp = (ISwimlanePresentation)toSearch.get(i);
            Pnt2d loc = sp.getLocation();
            if(isHorizontal){
                if(loc.x < aBar.x){
                    toMove.add(sp);
                }
            }else{
                if(loc.y < aBar.y){
                    toMove.add(sp);
                }
            }
        }
        
        return toMove;
    }
    
    /**
     * selecteLanesに含まれない最も深い階層のレーンを基準に、
     * レーンを同期します。
     */
    public static void syncLanesAround(UActivityDiagram diagram, ISwimlanePresentation lanePre, List selecteLanes){
        // Scanning the deepest lanes from the last by position, syncs siblings to the first one
        // not in selecteLanes; when every one is selected, the last is used anyway. Nothing
        // happens without lanes of that orientation. Example: deepest lanes L1, L2, L3 with L3
        // selected sync to L2.
        List deepestLanes = deepestLanes(diagram, lanePre.isHorizontal());
        
        if(lanePre.isHorizontal()){
            SwimlaneUtils.sortByMinY(deepestLanes);
        }else{
            SwimlaneUtils.sortByMinX(deepestLanes);
        }
        
        if(deepestLanes.size()>0){
            // 逆順に判断していく
            for(int i = deepestLanes.size()-1; i > -1; i--){
                ISwimlanePresentation leaf = (ISwimlanePresentation)deepestLanes.get(i);
            
                boolean notSelected = true;
                for(int j = 0; j < selecteLanes.size(); j++){
                    ISwimlanePresentation tt = (ISwimlanePresentation)selecteLanes.get(j);
                    if(tt.equals(leaf)){
                        notSelected = false;
                        break;
                    }
                }
            
                if(notSelected){
                    SwimlaneUtils.syncSiblingLanes(diagram, leaf);
                    return;
                }
            }
            SwimlaneUtils.syncSiblingLanes(diagram, 
                (ISwimlanePresentation)deepestLanes.get(deepestLanes.size()-1));
        }
    }
    
    /**
     * ダイアグラム毎に単純にレーンを調整します。
     */
    public static void adjustDiagramLanes(UDiagram diagram){
        // Vertical lanes are adjusted before horizontal ones; the cast requires an activity
        // diagram.
        UActivityDiagram activityDiagram = (UActivityDiagram)diagram;
        adjustLanesOfKind(activityDiagram, false);
        adjustLanesOfKind(activityDiagram, true);
    }
    
    public static void adjustLanesOfKind(UActivityDiagram diagram, boolean isHorizontal){
        // Syncs all lanes to the deepest lane furthest along the orientation's axis, the last one
        // after sorting.
        List leaves = deepestLanes(diagram, isHorizontal);
        if(isHorizontal){
            SwimlaneUtils.sortByMinY(leaves);
        }else{
            SwimlaneUtils.sortByMinX(leaves);
        }
        
        int length = leaves.size();
        if(length > 0){
            int index = length - 1;
            if(index > -1){
                SwimlaneUtils.syncSiblingLanes(diagram, (ISwimlanePresentation)leaves.get(index));
            }else{
                SwimlaneUtils.syncSiblingLanes(diagram, 
                    (ISwimlanePresentation)leaves.get(leaves.size()-1));
            }
        }
    }
    
    /**
     * UndoCommandのフラグを返します。
     */    
    public static boolean getUndoFlag() {
        // UndoCommand.undoing is a static field, so setUndoFlag and this getter share one value
        // across all diagrams.
        return UndoCommand.undoing;
    }
    
    public static void setUndoFlag(boolean flag) {
        UndoCommand.undoing = flag;
    }
    
    /**
     * 2つのレーン内の要素を、それぞれ対応するベクトル分移動します。
     */ 
    public static void moveContentsOfTwo(ISwimlanePresentation lanePre1, Vec2d v1,
            ISwimlanePresentation lanePre2, Vec2d v2) {
        // Each lane's area is its location with its width and height. A presentation inside the
        // first area moves by v1, otherwise one inside the second moves by v2, so one inside both
        // moves only by v1. Text, notes, anchors, lines and plain rects are handled; lanes, frames
        // and state vertices are not moved here.
        Pnt2d loc1 = lanePre1.getLocation();
        Pnt2d loc2 = lanePre2.getLocation();
        
        Rectangle2d rect1 = new Rectangle2d(loc1.x, loc1.y, lanePre1.getWidth(), lanePre1.getHeight());
        Rectangle2d rect2 = new Rectangle2d(loc2.x, loc2.y, lanePre2.getWidth(), lanePre2.getHeight());
        List presentations = lanePre1.getDiagram().getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
        	IUPresentation presentation = (IUPresentation) presentations.get(i);
            if (presentation instanceof ITextPresentation) {
				ITextPresentation textPresentation = (ITextPresentation)presentation;
                Pnt2d ploc = textPresentation.getLocation();
                if ( rect1.contains(ploc)) {
                	textPresentation.move(v1);
                } else if (rect2.contains(ploc)) {
                    textPresentation.move(v2);
                }
            } else if (presentation instanceof INotePresentation) {
				INotePresentation notePresentation = (INotePresentation)presentation;
                Pnt2d ploc = notePresentation.getLocation();
                if ( rect1.contains(ploc)) {
                	notePresentation.move(v1);
                } else if (rect2.contains(ploc)) {
                    notePresentation.move(v2);
                }
            } else if ( presentation instanceof INoteAnchorPresentation ) {
				INoteAnchorPresentation noteAnchorPresentation = (INoteAnchorPresentation)presentation; 
                Pnt2d ploc = noteAnchorPresentation.getLocation();
                if ( rect1.contains(ploc)) {
                	noteAnchorPresentation.move(v1);
                } else if (rect2.contains(ploc)) {
                    noteAnchorPresentation.move(v2);
                }
            } else if ( presentation instanceof ITextPresentation ) {
				ITextPresentation textPresentation = (ITextPresentation)presentation; 
                Pnt2d ploc = textPresentation.getLocation();
                if ( rect1.contains(ploc)) {
                	textPresentation.move(v1);
                } else if (rect2.contains(ploc)) {
                    textPresentation.move(v2);
                }
            } else if ( presentation instanceof ILinePresentation ) {
				ILinePresentation linePresentation = (ILinePresentation)presentation; 
                Pnt2d ploc = linePresentation.getLocation();
                if ( rect1.contains(ploc)) {
                	linePresentation.move(v1);
                } else if (rect2.contains(ploc)) {
                    linePresentation.move(v2);
                }
            } else if ( 
                presentation instanceof IRectPresentation 
                && !( 
                        presentation instanceof ISwimlanePresentation 
                        || presentation instanceof IFramePresentation
                        || presentation instanceof IStateVertexPresentation )) {
				IRectPresentation rectPresentation = (IRectPresentation)presentation; 
                Pnt2d ploc = rectPresentation.getLocation();
                if ( rect1.contains(ploc) ) {
                	rectPresentation.move(v1);
                    rectPresentation.setChanged();
                } else if (rect2.contains(ploc)) {
                    rectPresentation.move(v2);
                }
            }
        }
    }
    
    /**
     * レーン内の要素をvだけ移動します。
     */ 
    public static void moveContents(ISwimlanePresentation lanePre, Vec2d v) {
        // Undirected: only presentations located inside the lane's rectangle move.
        moveContentsAligned(lanePre, v, false);                
    }
    
    
    /**
     * lanePre内の要素をvだけ移動します。
     * @param lanePre どのレーンを移動するのか
     * @param v どの方向にどのくらい移動するか
     * @param directed 先頭を基準にしてレーン方向へ移動するものもすべて移動する。
     */
    public static void moveContentsAligned(ISwimlanePresentation lanePre, Vec2d v, boolean directed){
        // Presentations inside the lane rectangle always move. With directed set, a vertical lane
        // also moves anything at or right of its left edge and a horizontal lane anything at or
        // below its top. Forks and joins move only when swimlane-independent. Example: a directed
        // vertical lane at x 100 with width 50 also moves a note at x 300.
        Pnt2d loc = lanePre.getLocation();
        Rectangle2d rect = new Rectangle2d(loc.x, loc.y, lanePre.getWidth(), lanePre.getHeight());
        List presentations = lanePre.getDiagram().getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
        	IUPresentation presentation = (IUPresentation) presentations.get(i);
            if (presentation instanceof ITextPresentation) {
				ITextPresentation textPresentation = (ITextPresentation)presentation;
                Pnt2d ploc = textPresentation.getLocation();
                if ( rect.contains(ploc)) {
                	textPresentation.move(v);
                } else if (directed){
                    if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                        textPresentation.move(v);
                    }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                        textPresentation.move(v);
                    }
                }
            } else if (presentation instanceof INotePresentation) {
				INotePresentation notePresentation = (INotePresentation)presentation;
                Pnt2d ploc = notePresentation.getLocation();
                if ( rect.contains(ploc)) {
                	notePresentation.move(v);
                } else if (directed){
                    if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                        notePresentation.move(v);
                    }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                        notePresentation.move(v);
                    }
                }
            } else if ( presentation instanceof INoteAnchorPresentation ) {
				INoteAnchorPresentation noteAnchorPresentation = (INoteAnchorPresentation)presentation; 
                Pnt2d ploc = noteAnchorPresentation.getLocation();
                if ( rect.contains(ploc)) {
                	noteAnchorPresentation.move(v);
                } else if (directed){
                    if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                        noteAnchorPresentation.move(v);
                    }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                        noteAnchorPresentation.move(v);
                    }
                }
            } else if ( presentation instanceof ITextPresentation ) {
				ITextPresentation textPresentation = (ITextPresentation)presentation; 
                Pnt2d ploc = textPresentation.getLocation();
                if ( rect.contains(ploc)) {
                	textPresentation.move(v);
                } else if (directed){
                    if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                        textPresentation.move(v);
                    }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                        textPresentation.move(v);
                    }
                }
            } else if ( presentation instanceof ILinePresentation ) {
				ILinePresentation linePresentation = (ILinePresentation)presentation; 
                Pnt2d ploc = linePresentation.getLocation();
                if ( rect.contains(ploc)) {
                	linePresentation.move(v);
                } else if (directed){
                    if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                        linePresentation.move(v);
                    }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                        linePresentation.move(v);
                    }
                }
            } else if ( presentation instanceof IForkPresentation ) {
				IForkPresentation forkPresentation = (IForkPresentation)presentation; 
                Pnt2d ploc = forkPresentation.getLocation();
                if ( forkPresentation.isSwimlaneIndependent() ) {
                    if ( rect.contains(ploc)) {
                	    forkPresentation.move(v);
                    } else if (directed){
                        if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                            forkPresentation.move(v);
                        }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                            forkPresentation.move(v);
                        }
                    }
                }
            } else if ( presentation instanceof IJoinPresentation ) {
				IJoinPresentation joinPresentation = (IJoinPresentation)presentation; 
                Pnt2d ploc = joinPresentation.getLocation();
                if ( joinPresentation.isSwimlaneIndependent() ) {
                    if ( rect.contains(ploc)) {
                	    joinPresentation.move(v);
                    } else if (directed){
                        if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                            joinPresentation.move(v);
                        }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                            joinPresentation.move(v);
                        }
                    }
                }
            } else if ( 
                presentation instanceof IRectPresentation 
                && !( 
                        presentation instanceof ISwimlanePresentation 
                        || presentation instanceof IFramePresentation
                        || presentation instanceof IStateVertexPresentation )) {
				IRectPresentation rectPresentation = (IRectPresentation)presentation; 
                Pnt2d ploc = rectPresentation.getLocation();
                if ( rect.contains(ploc)) {
                	rectPresentation.move(v);
                } else if (directed){
                    if(!lanePre.isHorizontal() && rect.x <= ploc.x){
                        rectPresentation.move(v);
                    }else if (directed && lanePre.isHorizontal() && rect.y <= ploc.y){
                        rectPresentation.move(v);
                    }
                }
            }
        }
    }
    
    /**
     * 親レーンの見出しの直後にレーンの位置を揃えます。
     */
    public static void alignToSuperPartition(UPartition partition){
        // Places the lane right after its parent's name block across its axis: horizontal lanes at
        // parent x plus the block, vertical lanes at parent y plus the block, other coordinate
        // kept. Example: parent x 100 and block 30 put a horizontal sub-lane at x 130. Top
        // partitions are left alone, and both partitions must have a presentation since neither is
        // null-checked.
        UPartition superPartition = partition.getSuperPartition();
        if (superPartition == null) {
            return;
        }
        
        ISwimlanePresentation superPresentation = SwimlaneUtils
                .firstPresentation(superPartition);
        ISwimlanePresentation pre = SwimlaneUtils.firstPresentation(partition);
        double thickness = superPresentation.getMyNameBlockHeight();
        Pnt2d presPoint = pre.getLocation();
        
        if (pre.isHorizontal()) {
            if (presPoint.x != superPresentation.getLocation().x + thickness) {
                pre.setLocation(new Pnt2d(superPresentation.getLocation().x
                        + thickness, pre.getLocation().y));
            }
        } else {
            if (presPoint.y != superPresentation.getLocation().y + thickness) {
                pre.setLocation(new Pnt2d(pre.getLocation().x,
                        superPresentation.getLocation().y + thickness));

            }
        }
    }
    
    public static void syncLaneOrigins( ISwimlanePresentation aLaneP ){
        // Acts only when aLaneP belongs to the first top partition of its orientation and both
        // maximum levels are 0 or more. The top lane first takes its first sub-lane's position on
        // the shared axis, then is shifted by the other root's coordinate plus one name block per
        // level, minus its own coordinate read at the start. Example: vertical root y 0, vLevel 2,
        // block 30 and horizontal root y 10 give a shift of 50.
        UActivityDiagram diagram = (UActivityDiagram)aLaneP.getDiagram();
        int vLevel = diagram.getVerticalMaxLevel() + 1;
        int hLevel = diagram.getHorizontalMaxLevel() + 1;
        if (findLane(diagram, aLaneP.isHorizontal()) != aLaneP.getPartition()) {
            return;
        }
        if(vLevel < 1 || hLevel < 1){
            return;
        }
            
        UPartition hPartition = firstHorizontalPartition(diagram);
        UPartition vPartition = firstVerticalPartition(diagram);
        if(hPartition == null || vPartition == null){
            return;
        }
        ISwimlanePresentation hPre = firstPresentation(hPartition);
        ISwimlanePresentation vPre = firstPresentation(vPartition);
        Pnt2d hLocation = hPre.getLocation();
        Pnt2d vLocation = vPre.getLocation();
        
        double hOffset = hLevel * hPre.getMyNameBlockHeight();
        double vOffset = vLevel * vPre.getMyNameBlockHeight();
        
        if(aLaneP.isHorizontal()){
            if(hPre.getFirstSubSwimlane().getLocation().y != hLocation.y){
                hPre.setLocation(new Pnt2d(hLocation.x, hPre.getFirstSubSwimlane().getLocation().y));
            }
            moveLane(diagram, vLocation.y+vOffset-hLocation.y,true, false);
        }else{
            if(vPre.getFirstSubSwimlane().getLocation().x != vLocation.x){
                vPre.setLocation(new Pnt2d(vPre.getFirstSubSwimlane().getLocation().x, vLocation.y));
            }
            moveLane(diagram, hLocation.x+hOffset-vLocation.x, false, false);
        }
    }
    
    public static void applyFontToLanes(UDiagram diagram){
        // For each presentation supporting the font key, sub-lane names are measured with the
        // project font, the presentation's font is reset to the default, and names are measured
        // again. When the widths differ, contents shift by the level count times the difference,
        // and leaves are resized. Example: hWidth 80, vWidth 60 and horizontal max level 1 give hl
        // 2 and a shift of 40.
        double vWidth = 0;
        double hWidth = 0;
        
        Font font = FontConverter.toFont(ArrowStyleUtil.createFont(diagram.getProject()));
        Font defFont = TextMetrics.defaultFont();
        
        List presentations = diagram.getPresentations();
        for(int i = 0; i < presentations.size(); i++){
            UPresentation presentation = (UPresentation)presentations.get(i);
            if(presentation.isSupportedStyleKey("font")) {
                                
                vWidth = maxLaneWidth(font, vWidth, i, presentations);
                
                ArrowStyleUtil.setFont(presentation, FontConverter.toJFont(defFont));
                
                hWidth = maxLaneWidth(defFont, hWidth, i, presentations);
            }
        }
        
        if(diagram instanceof UActivityDiagram){
            UActivityDiagram activityDiagram = (UActivityDiagram)diagram;
            if(vWidth != 0 && hWidth != 0 && vWidth != hWidth){
                int vl = activityDiagram.getVerticalMaxLevel();
                vl = vl+1;
                int hl = activityDiagram.getHorizontalMaxLevel();
                hl = hl+1;
                
                double h = hl * ( hWidth - vWidth );
                double v = vl * ( hWidth - vWidth );
                
                moveElements(activityDiagram, h, true);
                moveElements(activityDiagram, v, false);
                resizeAllLeafLanes(activityDiagram);
            }
        }
    }
    
    private static double maxLaneWidth(Font font, double max, int index, List presentations){
        // For a sub-lane at index the result becomes its laneWidth, replacing max; top lanes and
        // other presentations pass max through, so after the loop the value is the width of the
        // last sub-lane seen.
        if(presentations.get(index) instanceof ISwimlanePresentation){
            ISwimlanePresentation laneP = (ISwimlanePresentation)presentations.get(index);
            UPartition pp = laneP.getPartition().getSuperPartition();
            if(pp != null){
                if( max != laneWidth(laneP, font) ){
                    max = laneWidth(laneP, font);
                }
            }
        }
        return max;
    }
    
    // レーン名の表示幅を返します。
    public static double laneWidth(ISwimlanePresentation laneP, Font font){
        // A null name is measured as "m", and 10.0 is added on each side of the text width.
        // Example: a text width of 50 gives 70.
        String name = laneP.getName();
        if(name == null){
            name = "m";
        }
        return 10.0 + TextMetrics.stringWidth(font, name) + 10.0;
    }
    
    /**
     * 自分と親レーンについて、defaultSpanとspanの差の最大値を返します。
     */
    public static double maxSpanExtra(ISwimlanePresentation lanePre){
        // state is this lane's default span minus its span, and the result is the largest such
        // value from the lane up through its parents. A top lane that is not a dimension returns
        // -Double.MAX_VALUE, which never wins Math.max; a top dimension lane returns its own
        // value. Example: lane 10 and parent 25 give 25.
        double state = lanePre.getDefaultSpan() - lanePre.getSpan();
        ISwimlanePresentation parent = null;
        UPartition pp = ((UPartition) lanePre.getModel()).getSuperPartition();
        if(pp != null){
            parent = (ISwimlanePresentation)pp.getPresentations().get(0);
        }else{
            if ( lanePre.isDimension() == false ) {
                return -Double.MAX_VALUE;
            }
        }
        
        
        if(parent!=null){
            double parentState = maxSpanExtra(parent);
            return Math.max(state, parentState);
        }
        return state;
    }
    
    public static double offsetBetween(ISwimlanePresentation s1, ISwimlanePresentation s2){
        // Mixed orientations give 0. Horizontal lanes compare x and vertical lanes y, as s1 minus
        // s2.
        if(s1.isHorizontal() != s2.isHorizontal()){
            return 0;
        }
        
        if(s1.isHorizontal()){
            return s1.getLocation().getX() - s2.getLocation().getX();
        }
        
        return s1.getLocation().getY() - s2.getLocation().getY();
    }
}
