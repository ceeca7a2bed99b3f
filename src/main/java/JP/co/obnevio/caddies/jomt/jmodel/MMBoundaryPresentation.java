/*
 * Models the outline drawn around a mind-map topic and the topics under it as a polygon. getPoints
 * builds the outline from two walks: getTopPoints follows each topic's first child and collects
 * upper corners, while getLowPoints follows each topic's last child and collects lower corners.
 * Each corner is pushed outward by one BOUNDARY_OFFSET step per visible boundary counted from that
 * topic up to the owning topic, so this outline passes outside the visible boundaries of the
 * topics it goes around. The owning topic must be set through setTopic or restoreState before
 * isValid, getPoints or getBoundsRect can work, and remove detaches it from both sides.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import unnamed.MMTopicUtil;
import unnamed.MindMapUtil;

public class MMBoundaryPresentation extends RectPresentation implements IMMBoundaryPresentation {

    /**
     * Horizontal push per counted boundary: a right-side topic with maxX 100 and a count of 2 gets
     * its corner at 100 + 2 * 12 = 124.
     */
    private static final double BOUNDARY_OFFSET_X = 12;
    private static final double BOUNDARY_OFFSET_Y = 8;

    /**
     * シリアルバージョン
     */
    public static final long serialVersionUID = 6912717794223356990L;

    /**
     * Owning topic; while it is null isValid returns false, and remove clears it.
     */
    private IMMTopicPresentation topic;

    /**
     * Only stored, restored and copied by clone here; none of the geometry in this class reads it.
     */
    private boolean visible;

    /**
     * Only a valid boundary reacts: the superclass gets a null argument while this object's
     * observers get the original one, and then the owning topic's child depths are refreshed.
     */
    public void update(Observable o, Object arg) {
        if (isValid()) {
            super.update(o, null);
            notifyObservers(arg);
            
            if(topic != null) {
            	topic.updateChildrenDepth();
            }        
        }
    }

    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        if (topic == null) {
            return false;
        }
        return true;
    }

    /**
     * 属するトピックを設定する
     */
    public void setTopic(IMMTopicPresentation topic) {
        // setChanged comes first, so the next notifyObservers reports the new topic.
        setChanged();
        this.topic = topic;
    }

    /**
     * このプレゼンテーションに関連するトピックプレゼンテーションを返却する。
     */
    public IMMTopicPresentation getTopic() {
        return topic;
    }

    /**
     * 表示/非表示設定をする
     */
    public void setVisible(boolean bool) {
        setChanged();
        visible = bool;
    }

    /**
     * 表示/非表示
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * どのモデルに対しても有効とする
     */
    public boolean isValidModel(UModelElement model) {
        return true;
    }

    /**
     * With top = [A, B, endT] and low = [C, D, endL], a "right" topic yields A, B, endT, endL, D,
     * C, and any other position yields C, D, endL, endT, B, A; in both cases the ring closes back
     * to its start.
     */
    public Pnt2d[] getPoints() {
    	List top = getTopPoints();
    	List low = getLowPoints();
    	
    	List list = new ArrayList();
        if (getTopic().getPosition().equals("right")) {
        	list.addAll(top);
        	for(int i = low.size() - 1; i >= 0; i--) {
        		list.add(low.get(i));
        	}
        } else {
        	list.addAll(low);
        	for(int i = top.size() - 1; i >= 0; i--) {
        		list.add(top.get(i));
        	}
        }
        return (Pnt2d[])list.toArray(new Pnt2d[0]);
    }

    /**
     * Walks down the first-child chain, placing y at the topic's minY minus 8 per counted
     * boundary; a corner is added only when it lies strictly above the last one; the walk ends at
     * a folded topic or a leaf, where the far corner takes this iteration's y even if that y was
     * not added.
     */
    private List getTopPoints() {
    	List list = new ArrayList();
    	List children;
    	for(IMMTopicPresentation parent = getTopic(); parent != null; parent = (IMMTopicPresentation)children.get(0)) {
    		double y = parent.getMinY() - countBoundary(parent) * BOUNDARY_OFFSET_Y;
    		if(isHigherPoint(y, list)) {
        		list.add(new Pnt2d(getBoundaryX(parent), y));
    		}
    		children = parent.getChildren();
    		if(parent.isFolded() || children.isEmpty()) {
    			list.add(new Pnt2d(getEndBoundaryX(), y));
    			break;
    		}
    	}
    	return list;
    }
    
    /**
     * For example, a leaf under T where both have visible boundaries and the topic between them
     * has none gives 2; the walk stops at the root, at the owning topic, or when getParent returns
     * null.
     */
    private int countBoundary(IMMTopicPresentation parent) {
    	int count = 0;
    	for(; parent != null; parent = parent.getParent()) {
    		if(MMTopicUtil.isBoundaryVisible(parent)) {
    			count++;
    		}
    		if(parent.isRoot()) {
    			break;
    		}
    		if(parent == getTopic()) {
    			break;
    		}
    	}
    	return count;
    }
    
    /**
     * Left topics take the smallest pushed-out minX over the owning topic and the listed
     * descendants; any other position takes the largest pushed-out maxX.
     */
    private double getEndBoundaryX() {
    	if(getTopic().getPosition().equals("left")) {
    		double minX = getTopic().getMinX() - countBoundary(getTopic()) * BOUNDARY_OFFSET_X;
			for(Iterator ite = getAllLeafChildren().iterator(); ite.hasNext(); ) {
    			IMMTopicPresentation child = (IMMTopicPresentation)ite.next();
    			minX = Math.min(minX, child.getMinX() - countBoundary(child) * BOUNDARY_OFFSET_X);
    		}
    		return minX;
    	} else {
			double maxX =  getTopic().getMaxX() + countBoundary(getTopic()) * BOUNDARY_OFFSET_X;
    		for(Iterator ite = getAllLeafChildren().iterator(); ite.hasNext(); ) {
    			IMMTopicPresentation child = (IMMTopicPresentation)ite.next();
    			maxX = Math.max(maxX, child.getMaxX() + countBoundary(child) * BOUNDARY_OFFSET_X);
    		}
    		return maxX;
    	}    	
    }
    
    /**
     * Keeps the descendants from getAllChildren whose isShowWithFolded is true; only these widen
     * the far edge in getEndBoundaryX.
     */
    private List getAllLeafChildren() {
    	List list = new ArrayList();
    	for(Iterator ite = getTopic().getAllChildren().iterator(); ite.hasNext(); ) {
    		IMMTopicPresentation child = (IMMTopicPresentation)ite.next();
    		if(child.isShowWithFolded()) {
    			list.add(child);
    		}
    	}
    	return list;
    }
    
    /**
     * A left topic's corner sits right of its maxX; any other topic's corner sits left of its
     * minX, each pushed by 12 per counted boundary.
     */
    private double getBoundaryX(IMMTopicPresentation child) {
    	if(child.getPosition().equals("left")) {
    		return child.getMaxX() + countBoundary(child) * BOUNDARY_OFFSET_X;
    	} 
    	return child.getMinX() - countBoundary(child) * BOUNDARY_OFFSET_X;
    }

    /**
     * Mirror of getTopPoints along the last-child chain, using maxY plus 8 per boundary and
     * keeping only strictly lower corners; the first iteration always adds a point, so the list
     * read at the far corner is never empty.
     */
    private List getLowPoints() {
    	List list = new ArrayList();
    	List children;
    	for(IMMTopicPresentation parent = getTopic(); parent != null; parent = (IMMTopicPresentation)children.get(children.size() - 1)) {
    		double y = parent.getMaxY() + countBoundary(parent) * BOUNDARY_OFFSET_Y;
    		if(isLowerPoint(y, list)) {
        		list.add(new Pnt2d(getBoundaryX(parent), y));
    		}
    		children = parent.getChildren();
    		if(parent.isFolded() || children.isEmpty()) {
    			Pnt2d point = (Pnt2d)list.get(list.size() - 1);
    			list.add(new Pnt2d(getEndBoundaryX(), point.y));
    			break;
    		}
    	}
    	return list;
    }
    
	/**
	 * True for an empty list or when y is strictly smaller than the last point's y; equal heights
	 * are skipped.
	 */
	private boolean isHigherPoint(double y, List list) {
		if(list.isEmpty()) {
			return true;
		}
		if(y < ((Pnt2d)list.get(list.size() - 1)).y) {
			return true;
		}
		return false;
	}
	
	private boolean isLowerPoint(double y, List list) {
		if(list.isEmpty()) {
			return true;
		}
		if(y > ((Pnt2d)list.get(list.size() - 1)).y) {
			return true;
		}
		return false;
	}

	/**
     * 状態を保存する
     */
    public void storeState(Hashtable ht) {
        // The topic is written only when set, and restoreState keeps the current topic when the
        // key is absent.
        if (topic != null) {
            ht.put("topic", topic);
        }
        // Autoboxed to Boolean, which restoreState casts back.
        ht.put("visible", visible);
        super.storeState(ht);
    }

    /**
     * 状態を復元する
     */
    public void restoreState(Hashtable ht) {
        setChanged();
        if (ht.get("topic") != null) {
            topic = (IMMTopicPresentation) ht.get("topic");
        }
        if (ht.get("visible") != null) {
            visible = ((Boolean) ht.get("visible")).booleanValue();
        }
        super.restoreState(ht);
    }

    public Object clone() {
        // The clone shares the same topic object rather than a copy of it.
        MMBoundaryPresentation diag = (MMBoundaryPresentation) super.clone();
        if (topic != null) {
            diag.setTopic(topic);
        }
        diag.setVisible(visible);
        return diag;
    }

    public void setDepth(int depth) {
        super.setDepth(depth);
        // Per Observable, observers hear of this only if a change was flagged before.
        notifyObservers();
    }

    /**
     * 損失解放をする
     */
    public void remove() {
        // Clears the topic's back-reference first so the topic no longer points at a removed
        // boundary; afterwards isValid returns false.
        super.remove();
        if (topic != null) {
            topic.setBoundary(null);
            topic = null;
        }
    }

    /**
     * Starts as a 10x10 box at the first vertex and grows to hold every vertex, so the box always
     * covers at least that first square.
     */
    public Rectangle2d getBoundsRect() {
        Rectangle2d bounds = null;
        Pnt2d[] vertexes = getPoints();
        if (vertexes != null) {
            bounds = new Rectangle2d(vertexes[0].x, vertexes[0].y, 10, 10);
            for (int i = 0; i < vertexes.length; i++) {
                bounds.add(vertexes[i]);
            }
        }
        return bounds;
    }

    /**
     * MMBoundaryPresentation のインスタンスを生成する。
     */
    public MMBoundaryPresentation() {
    }
    
    /**
     * Filled only when deserialization finds this field in the stream; readObject moves it into
     * the style map and nulls it.
     */
    private Map customStyleMap = null;

    /*
     * デシリアライズ時に customStyleMap が読み込まれていれば、スタイルマップに移す
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        if ( customStyleMap != null ) {
            setStyleMap( customStyleMap );
            customStyleMap = null;
        }
    }

    /**
     * 指定したキーがこのクラスでサポートされているか返す。
     */
    public boolean isSupportedStyleKey(String key) {
        // Accepts exactly four keys.
        if (key.equals("line.width")
                || key.equals("shape")
                || key.equals("line.color")
                || key.equals("fill.color")) {
            return true;
        }
        return false;
    }

    /**
     * 指定したキーをdiagramのスタイル用のキーに変換する。
     */
    public String getStyleKeyForDiagram(String key) {
        // "line.color" becomes "boundary.line.color".
        StringBuffer buf = new StringBuffer("boundary.");
        buf.append(key);
        return buf.toString();
    }

    /**
     * 指定したキーをシステム設定のキーに変換する。
     */
    public String getStyleKeyForSystem(String key) {
        StringBuffer buf = new StringBuffer();
        // The key is prefixed with the selected template name and a dot, e.g. the template name
        // followed by ".boundary.line.color".
        buf.append(MindMapUtil.getMindMapProperty().getSelectedTemplate());
        buf.append(".");
        buf.append(getStyleKeyForDiagram(key));
        return buf.toString();
    }

    /**
     * システムのデフォルト設定からキーに対応する値を返す。
     */
    public String getDefaultStyleFromSystem(String key) {
        String k = getStyleKeyForSystem(key);
        return MindMapUtil.getMindMapProperty().getDefaultString(k);
    }
    
    /**
     * Only "shape" has its value checked, against three names; any other supported key is accepted
     * with any value.
     */
    public boolean isSupportedStyle(String key, String value) {
        if (key.equals("shape")) {
            String[] sizes = { "cloud", "straightLine", "roundedLine" };
            return Arrays.asList(sizes).contains(value);
        }
        return isSupportedStyleKey(key);
    }
}
