/*
 * Draws a mind-map link as a four-point curve. It takes the two end points from the superclass and
 * inserts control points that are offset from each end by a start or end "inclination" vector.
 * Each inclination is computed once from topic size and center distance, or is reset when the user
 * drags an end through changeInclination. Inclinations are copied into and read back from state
 * hashtables, and clone copies them deeply. The class also works out where a link attaches to a
 * topic's bounding box, maps style keys into "link."-prefixed, template-prefixed property keys,
 * and sizes the name label.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Map;

import unnamed.MindMapUtil;
import unnamed.TextMetrics;

/**
 * マインドマップのリンクのプレゼンテーションクラスです。
 *
*/
public class MMLinkPresentation extends BinaryRelationPresentation implements
        IMMLinkPresentation {

    /** serialVersionUID */
    public static final long serialVersionUID = -4918933158159657009L;

    /**
     * 始点側の傾きです。
     */
    private Pnt2d startInclination;

    /**
     * 終点側の傾きです。
     */
    private Pnt2d endInclination;

    /**
     *  読み込んだスタイルマップを保持する。
     */
    private Map customStyleMap = null;

    /**
     * 始点トピックを返す。
     */
    public IMMTopicPresentation getSourceTopic() {
        // The source presentation is cast to a topic, so a non-topic source throws
        // ClassCastException here.
        return (IMMTopicPresentation)getSourcePresentation();
    }

    /**
     * 終点トピックを返す。
     */
    public IMMTopicPresentation getTargetTopic() {
        return (IMMTopicPresentation)getTargetPresentation();
    }

    /**
     * Does nothing, so calling this setter never turns on right-angle routing for a link.
     */
    public void setRightAngleConstraint(boolean rightAngleConstraint) {
    }

    /**
     * 全ての座標値を更新する。
     */
    public void updateAllPoints() {
        // The superclass fills allPoints first. A plain two-point line becomes [start,
        // start+startInclination, end+endInclination, end]. For example, ends (0,0) and (100,0)
        // with inclinations (20,-5) and (-20,5) give (0,0), (20,-5), (80,5), (100,0).
        super.updateAllPoints();
        if (allPoints != null && allPoints.length == 2) {
            // Inclinations are computed only while null, so a value set by dragging or restored
            // from state is kept on later updates.
            if (getStartInclination() == null) {
                setStartInclination(calcInclination(getSourceTopic()));
            }
            if (getEndInclination() == null) {
                setEndInclination(calcInclination(getTargetTopic()));
            }
            // The original pair is kept in pnts, and the control points are built as new Pnt2d
            // copies, so the add calls below do not move the end points themselves.
            Pnt2d[] pnts = allPoints;
            allPoints = new Pnt2d[4];
            allPoints[0] = pnts[0];
            allPoints[3] = pnts[1];
            allPoints[1] = new Pnt2d(pnts[0]);
            allPoints[1].add(getStartInclination());
            allPoints[2] = new Pnt2d(pnts[1]);
            allPoints[2].add(getEndInclination());
        }
        
        // Model -> Presentationなのでnotifyされる必要があるはず
        notifyObservers();
    }

    /**
     * アウトオブマインドマップの座標値を更新する。
     */
    public void updateOuterPoints() {

    }


    /**
      リンクの始点・終点でリンクの接続方向を変えるために、
      連結するトピックの大きさとトピック間の距離から傾きを算出する
     */
    private Pnt2d calcInclination(IMMTopicPresentation topic) {

        // 連結トピックの短径と長径を設定
        double height = topic.getHeight();
        // The topic's width and height are scaled by center distance over the topic diagonal. A
        // 30x40 topic has diagonal 50, so at distance 100 this gives targetWeight 60 and
        // targetHeight 80.
        double weight = topic.getWidth();
        double diameter =
            Math.sqrt(weight * weight + height * height);

        // 始点側連結トピックの中心座標を設定
        double x1 = getSourceTopic().getCenterX();
        double y1 = getSourceTopic().getCenterY();
        // 終点側連結トピックの中心座標を設定
        double x2 = getTargetTopic().getCenterX();
        double y2 = getTargetTopic().getCenterY();
        Pnt2d pntDef1 = new Pnt2d(x1,y1);
        double dist = pntDef1.distance(x2,y2);

        // 傾斜角度の算出
        double targetHeight = dist * height / diameter;
        double targetWeight = dist * weight / diameter;

        // 両者が同じポジションにあるか判断
        if (getSourceTopic().getPosition().equals(getTargetTopic().getPosition())) {
            Pnt2d pnt = new Pnt2d(
                 getInclinationQuotietyX(topic) * targetWeight,
                 getDeltaValue(y1 - y2));
            return pnt;
        }
        else {
            Pnt2d pnt = new Pnt2d(
                getDeltaValue(x1 - x2),
                getInclinationQuotietyY(topic) * targetHeight);
            return pnt;
        }
    }

    /**
     *  トピックの端点のX座標から傾きの係数を返す。
     *  OUT: -1 or 1
     */
    private int getInclinationQuotietyX(IMMTopicPresentation topic) {
        // Comparison is by identity. Any topic that is not the source topic, including the target,
        // reads the target end.
        if (topic == getSourceTopic()) {
            return getInclinationQuotiety(getSourceEndX());
        } else {
            return getInclinationQuotiety(getTargetEndX());
        }

    }
    /**
     *  トピックの端点のY座標から傾きの係数を返す。
     *  OUT: -1 or 1
     */
    private int getInclinationQuotietyY(IMMTopicPresentation topic) {
        if (topic == getSourceTopic()) {
            return getInclinationQuotiety(getSourceEndY());
        } else {
            return getInclinationQuotiety(getTargetEndY());
        }
    }


    /**
     * double値の比較判定。丸め誤差があるので 0.01 以下は 0 とみなしている。
     * @param checkDouble 繋がっているトピックの端点の座標値
     *
     * @return 0.01 以下なら -1、それ以外は 1
     *
     */
    private static int getInclinationQuotiety(double checkDouble) {
        // double値は精度が悪く、0.00000001 とかの小さな数はたまに発生するため、その間は切り上げをしてしまう
        if (checkDouble <= 0.01) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     *   2つの座標の差を角度用に調整する
     * @param deltaDistance 座標の差
     *
     * @return 差の絶対値が10未満なら -20、それ以外は 0
     */
    private static double getDeltaValue(double deltaDistance) {
        double result = 0;
        double angle = Math.abs(deltaDistance);
        // A gap of 4 in either direction gives -20, while a gap of 50 gives 0, so nearly aligned
        // topics get a fixed bend.
        if (angle < 10) {
            result = -20;
        }
        return result;
    }


    /**
     * 終点側の傾きを返す。
     * @return Pnt2d
     */
    public Pnt2d getEndInclination() {
        return endInclination;
    }

    public void setEndInclination(Pnt2d pnt) {
        // The change flag is set before the value and the point update, so observers are notified
        // with the new inclination.
        setChanged();
        endInclination = pnt;
        updatePoints();
    }

    public Pnt2d getStartInclination() {
        return startInclination;
    }
    public void setStartInclination(Pnt2d pnt) {
        setChanged();
        startInclination = pnt;
        updatePoints();
    }

    public void changeInclination(String posName,Pnt2d absPntVec) {
        // Only "start" and "end" are acted on; any other name is ignored. The end is moved first,
        // and the inclination is then measured from that new end to the dragged point.
        if("start".equals(posName)) {
            //始点
            setSourceEnd(getNewEndPnt(absPntVec,getSourceTopic()));
            setStartInclination(getNewInclination(absPntVec,getSourceEndPnt()));
        } else if("end".equals(posName)) {
            //終点
            setTargetEnd(getNewEndPnt(absPntVec,getTargetTopic()));
            setEndInclination(getNewInclination(absPntVec,getTargetEndPnt()));
        }
    }

    /**
     * Converts an absolute point into an attachment position on the topic box, as values from 0 to
     * 1 on each axis. The slope |pty/ptx| is compared with the box ratio height/width. A shallower
     * slope hits a left or right side, and a steeper one hits the top or bottom. For a 40x20 box
     * at (0,0): point (40,5) gives (1, 0.625), and point (5,40) gives (0.53125, 1).
     */
    private static Pnt2d getNewEndPnt(Pnt2d absPntVec,IMMTopicPresentation topic) {
        double height = topic.getHeight();
        double weight = topic.getWidth();
        double ptx = absPntVec.x - topic.getCenterX();
        double pty = absPntVec.y - topic.getCenterY();
        double h = Math.abs(height / weight);
        double w = Math.abs(weight / height);
        double dh = Math.abs(pty / ptx);
        double dw = Math.abs(ptx / pty);
        double x = 0;
        // When dh equals h exactly, both axes take their edge branch, which yields a corner such
        // as (1,1).
        if(dh <= h) {
            x = (ptx <= 0.0) ? 0.0 : 1.0;
        } else {
            x = (ptx > 0.0) ? 0.5 + 0.5*h*dw : 0.5 - 0.5*h*dw;
        }
        double y = 0;
        if(dh < h){
            y = (pty > 0.0) ? 0.5 + 0.5*w*dh : 0.5 - 0.5*w*dh;
        } else {
            y = (pty <= 0.0) ? 0.0 : 1.0;
        }
        return new Pnt2d(x,y);
    }

    private static Pnt2d getNewInclination(Pnt2d absPntVec,Pnt2d beforeEndPnt) {
        // The new inclination is the vector from the end point to the dragged point.
        Pnt2d result = new Pnt2d(
            absPntVec.x - beforeEndPnt.x,
            absPntVec.y - beforeEndPnt.y);
        return result;
    }

    public void storeState(Hashtable storage) {
        // Clones are stored, so later edits to the live inclinations do not change the saved
        // snapshot. A null inclination stores no key.
        if(startInclination != null){
            storage.put("startInclination",startInclination.clone());
        }
        if(endInclination != null){
            storage.put("endInclination",endInclination.clone());
        }
        super.storeState(storage);
    }


    public void restoreState(Hashtable storage) {
        // A missing or non-Pnt2d entry leaves the current inclination unchanged instead of
        // clearing it.
        setChanged();
        if(storage.get("startInclination") instanceof Pnt2d){
            startInclination = (Pnt2d)storage.get("startInclination");
        }
        if(storage.get("endInclination") instanceof Pnt2d){
            endInclination = (Pnt2d)storage.get("endInclination");
        }
        super.restoreState(storage);
    }

    /**
     * オブジェクトのクローンを返します。
     * @return オブジェクトのクローン
     */
    public Object clone() {
        // The inclinations are copied so that the clone and the original never share a mutable
        // Pnt2d.
        MMLinkPresentation clone = (MMLinkPresentation)super.clone();
        // A null inclination stays null in the clone.
        clone.startInclination = (startInclination == null) ? null : (Pnt2d)startInclination.clone();
        clone.endInclination = (endInclination == null) ? null : (Pnt2d)endInclination.clone();
        return clone;
    }


    /**
     * 終点側の新しい接続位置を返す。
     * @return 接続位置
     */
    public Pnt2d getNewTargetEndPoint(IMMTopicPresentation anchorTopic,IMMTopicPresentation movingTopic) {
        // 接続トピックだけ、新規トピック。アンカーは元々あったものなのでアンカーのポジションを引数に取る
        return getEndPnt(anchorTopic, movingTopic, movingTopic);
    }
    /**
     * 始点側の新しい接続位置を返す。
     * @return 接続位置
     */
    public Pnt2d getNewSourceEndPoint(IMMTopicPresentation anchorTopic,IMMTopicPresentation movingTopic) {
        // ソースとターゲットトピックのポジションの関係から、つなぐポイント位置を決める
        return getEndPnt(anchorTopic, movingTopic, anchorTopic);
    }


    /**
     * 2つのトピックの位置関係から接続位置を求める。
     * @param anchorTopic
     * @param movingTopic
     * @param endTopic
     * @return 接続位置
     */
    private static Pnt2d getEndPnt(IMMTopicPresentation anchorTopic,IMMTopicPresentation movingTopic,IMMTopicPresentation endTopic) {
        // Returns an attachment position as box fractions. For the same position, the left or
        // right middle is used: (0,0.5) for "left" and (1,0.5) otherwise. Otherwise x stays 0.5
        // and y picks the top or bottom edge by comparing center Y values with the root topic.
        double x = 0.5;
        double y = 0;
        // ポジションが同じなら左右の端のどちらか
        if (anchorTopic.getPosition().equals(movingTopic.getPosition())) {
            if (anchorTopic.getPosition().equals("left")) {
                x = 0;
            } else {
                x = 1;
            }
            y = 0.5;
        } else {

            // マインドマップのルートを取得する
            IMMTopicPresentation root =
                ( (UMindMapDiagram) anchorTopic.getDiagram()).getRoot();
            double rootCenterY = root.getCenterY();
            double anchorCenterY = anchorTopic.getCenterY();
            double movingCenterY = movingTopic.getCenterY();
            // Both topics at or beyond the root's Y give y=1, and both at or before it give y=0. A
            // topic exactly at the root's Y matches the first test first. When they straddle,
            // endTopic decides: with root 100, anchor 50 and moving 150, the target call uses
            // moving (150 > 100), giving y=0.
            if (anchorCenterY>=rootCenterY && movingCenterY >=rootCenterY) {
                y=1;
            } else if (anchorCenterY <=rootCenterY && movingCenterY<=rootCenterY) {
                y=0;
            } else if (endTopic.getCenterY() > root.getCenterY() ){
                y=0;
            } else {
                y=1;
            }
        }
        return new Pnt2d(x, y);
    }

    /**
     * 拡張したオブジェクトをロードします。
     * @param stream 入力ストリーム
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {

        // A non-null customStyleMap read from the stream is applied through setStyleMap and then
        // cleared, so it only carries styles across deserialization.
        stream.defaultReadObject();

        if (customStyleMap != null) {
            setStyleMap(customStyleMap);
            customStyleMap = null;
        }
    }

    /**
     *  スタイル設定をサポートしている場合 true
     */
    public boolean isSupportedStyleKey(String key) {
        // Exactly four style keys are supported. A null key throws NullPointerException.
        if (key.equals("line.width") ||
                key.equals("line.type") ||
                key.equals("line.arrow.type")  ||
                key.equals("line.color")) {
            return true;
        }
        return false;
    }


    /**
     * プロパティのキーをダイアグラム用のスタイルキーに変換する。
     * (*) --> (link.*)
     */
    public String getStyleKeyForDiagram(String propertyKey) {
        // For example, "line.color" becomes "link.line.color".
        return "link." + propertyKey;
    }

    /**
     * スタイルキーを、選択中のテンプレートの
     * MindMapPropertyのキーに変換する。
     */
    public String getStyleKeyForSystem(String styleKey) {
        // With selected template T, "line.color" becomes "T.link.line.color".
        return MindMapUtil.getMindMapProperty().getSelectedTemplate() + "."
                    + getStyleKeyForDiagram(styleKey);

    }

    /**
     * システムプロパティから値を入手する。
     * @param styleKey
     * @return
     */
    public String getDefaultStyleFromSystem(String styleKey) {
        // May return null when neither the loaded properties nor the resource bundle has the key.
        return MindMapUtil.getMindMapProperty().
                getDefaultString(getStyleKeyForSystem(styleKey));
    }


    public void updateNamePresentation() {
        if (namePresentation != null) {
            // The label is always resized once. An auto-resizing label is resized a second time,
            // while a fixed-size label only grows in height to fit its wrapped text and never
            // shrinks.
            namePresentation.resize();
            if (namePresentation.getAutoResize()) {
                // resize which exceeds maximum size if initial
                namePresentation.resize();
            } else {
                // palette size is less than a required size
                double height = getMultiLineStringHeight(namePresentation
                        .getLabel());
                if (height > namePresentation.getHeight()) {
                    namePresentation.setHeight(height);
                }
            }
            if (namePresentation.getName() == null
                || namePresentation.getName().equals("")) {
                return;
            }
        }
    }

    /**
     * 複数行ラベルを表示するのに必要な高さを計算する。
     *
     * @param str 文字列
     * @return 高さ
     */
    public double getMultiLineStringHeight(String str) {
        double width = namePresentation.getWidth();
        // The height comes from wrapping the string at the label's current width with its font.
        double height = TextMetrics.getStringHeight(
                namePresentation.getFont(),
                str, width,
                0);
        return height;
    }

    /**
     * 取得したラベル文字を行数で返す。
     * 
     * @param str 文字列
     * @return 行数
     */
    public int getLineCount(String str) {
        double height = 0;
        // A null or empty label counts as zero lines.
        if (str == null || str.equals("")) {
            return 0;
        }

        // The single-line text width is divided by the label width, then truncated and
        // incremented. Width 250 in a 100-wide label gives 3 lines, and width 200 also gives 3.
        height = TextMetrics.getStringWidth(namePresentation.getFont(), str);
        double preferHeight = height / namePresentation.getWidth();

        return (int)preferHeight + 1;
    }


}
