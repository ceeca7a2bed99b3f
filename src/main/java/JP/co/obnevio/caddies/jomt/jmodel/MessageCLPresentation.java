package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

/**
 * コラボレーション図のメッセージのプレゼンテーションクラスです。<br>
 * メッセージはリンクに沿った短い矢印で、リンクの全長に対する比率（pointRatio）の位置に
 * 置かれます。位置（location）はリンク上の点で、ユーザーが動かした分は localMovement に
 * 持ちます。direction が true の場合、矢印はリンクの終点側から始点側へ向きます。
 */
public class MessageCLPresentation extends LabelPresentation
        implements IMessageCLPresentation {

    public static final long serialVersionUID = -6017322751436094135L;

    /** 矢印の長さ */
    public static final double MESSAGE_LENGTH = 40.0d;

    /** リンクから矢印までの距離 */
    public static final double LINE_OFFSET = 10.0d;

    /** 矢印から名前の中心までの距離 */
    public static final double NAME_OFFSET = 10.0d;

    /** 名前のプレゼンテーション */
    public ILabelPresentation namePresentation;

    /** ステレオタイプのプレゼンテーション */
    public List stereotypePresentations = new ArrayList(0);

    /** メッセージのインデックス */
    public String index;

    /** リンク上の位置の比率（0：リンクの最初の点、1：最後の点） */
    public double pointRatio = 0.5d;

    /** 矢印の向き（true：リンクの始点側から終点側へ） */
    public boolean direction = false;

    /** メッセージを載せるリンク */
    public ILinkPresentation linkPresentation;

    /** 矢印の点 */
    public Pnt2d[] messageCLPoints;

    /** 表示パラメータ */
    public boolean parameterVisibility = true;

    /** パラメータの型の表示 */
    public boolean parameterTypeVisibility = true;

    /** 戻り値の表示 */
    public boolean returnValueVisibility = true;

    /**
     * コンストラクタです。
     */
    public MessageCLPresentation() {
        super();
    }

    /**
     * メッセージだけを妥当なモデルとします。
     */
    public boolean isValidModel(UModelElement m) {
        return (m instanceof UMessage && super.isValidModel(m));
    }

    public UMessage getMessage() {
        return (UMessage) getModel();
    }

    ////////////////////////////////////
    // インデックスと向き

    public void setIndex(String index) {
        setChanged();
        this.index = index;
        updateNamePresentation();
    }

    /**
     * The index set here, else the message's own number, which the collaboration diagram gives.
     */
    public String getIndex() {
        if (index == null && getMessage() != null) {
            return getMessage().getIndex();
        }
        return index;
    }

    public void setDirection(boolean direction) {
        setChanged();
        this.direction = direction;
        // Only direction recomputes the arrow here. setLinkPresentation and setPointRatio leave
        // messageCLPoints as it is until updatePoints runs.
        updatePoints();
    }

    public boolean getDirection() {
        return direction;
    }

    ////////////////////////////////////
    // リンクとリンク上の位置

    public void setLinkPresentation(ILinkPresentation messCLPres) {
        setChanged();
        this.linkPresentation = messCLPres;
    }

    public ILinkPresentation getLinkPresentation() {
        return linkPresentation;
    }

    public void setPointRatio(double pointRatio) {
        setChanged();
        // There is no range check. A ratio above 1 or below 0 makes getLinkPoint pass interpolate
        // a factor outside 0 to 1.
        this.pointRatio = pointRatio;
    }

    /**
     * 文字列で保存された比率を設定します。
     */
    public void setPointRatio(String pointRatio) {
        // Double.parseDouble throws NumberFormatException on malformed text and
        // NullPointerException on null.
        setPointRatio(Double.parseDouble(pointRatio));
    }

    public double getPointRatio() {
        return pointRatio;
    }

    private Pnt2d[] getLinkPoints() {
        if (linkPresentation == null) {
            return null;
        }
        // Outer points are preferred, with all points as the fallback.
        Pnt2d[] points = linkPresentation.getOuterPoints();
        if (points == null) {
            points = linkPresentation.getAllPoints();
        }
        // Fewer than two points make no segment. Callers then fall back: getDefaultPoint to
        // location, getLinkAngle to 0, and updatePoints leaves the arrow unchanged.
        if (points == null || points.length < 2) {
            return null;
        }
        return points;
    }

    /**
     * リンクの最初の点から、全長のpointRatioの長さだけ進んだ点を返します。
     * 例えば (0,0),(10,0),(10,10) で比率 0.7 の場合は (10,4) です。
     */
    public Pnt2d getLinkPoint() {
        Pnt2d[] points = getLinkPoints();
        if (points == null) {
            return null;
        }
        int segment = getLinkSegment(points);
        double before = 0.0d;
        for (int i = 0; i < segment; i++) {
            before += points[i].distance(points[i + 1]);
        }
        // rest is the distance still to go from the start of the chosen segment.
        double rest = getTotalLength(points) * pointRatio - before;
        double length = points[segment].distance(points[segment + 1]);
        Pnt2d p = new Pnt2d();
        // A zero-length segment, from two equal points, would divide by zero, so its start point
        // is used.
        if (length < 1.e-5) {
            p.setLocation(points[segment]);
        } else {
            p.interpolate(points[segment], points[segment + 1], rest / length);
        }
        return p;
    }

    /**
     * リンク上の点がある線分の向きの角度（ラジアン）を返します。
     */
    public double getLinkAngle() {
        Pnt2d[] points = getLinkPoints();
        if (points == null) {
            return 0.0d;
        }
        int segment = getLinkSegment(points);
        return points[segment].angle(points[segment + 1]);
    }

    private double getTotalLength(Pnt2d[] points) {
        double total = 0.0d;
        for (int i = 0; i < points.length - 1; i++) {
            total += points[i].distance(points[i + 1]);
        }
        return total;
    }

    /**
     * 全長のpointRatioの位置を含む線分の番号を返します。
     */
    private int getLinkSegment(Pnt2d[] points) {
        double target = getTotalLength(points) * pointRatio;
        double sum = 0.0d;
        // The loop stops before the last segment, which takes every remaining target, including
        // ratios above 1. With <=, a target on a vertex picks the earlier segment: ratio 0.5 on
        // (0,0),(10,0),(10,10) gives target 10, segment 0 and point (10,0).
        for (int i = 0; i < points.length - 2; i++) {
            sum += points[i].distance(points[i + 1]);
            if (target <= sum) {
                return i;
            }
        }
        return points.length - 2;
    }

    /**
     * 利用者が動かしていない場合の位置、つまりリンク上の点を返します。
     */
    public Pnt2d getDefaultPoint() {
        Pnt2d p = getLinkPoint();
        if (p == null) {
            return new Pnt2d(getLocation());
        }
        return p;
    }

    ////////////////////////////////////
    // 矢印の点

    /**
     * リンク上の点currentLinkから、リンクの横にLINE_OFFSETだけ離れて、リンクの向きに
     * lineRatioの長さだけ伸びる線の点を返します。lineRatioが負の場合は逆向きに伸びます。
     */
    public Pnt2d[] getNewPoints(Pnt2d currentLink, double lineRatio) {
        double angle = getLinkAngle();
        Vec2d dir = new Vec2d(Math.cos(angle), Math.sin(angle));
        // This is dir turned a quarter turn. At angle 0, dir is (1,0) and normal is (0,-1), so
        // link point (0,0) with lineRatio 40 gives (0,-10) and (40,-10).
        Vec2d normal = new Vec2d(dir.y, -dir.x);
        normal.scale(LINE_OFFSET);
        Pnt2d start = new Pnt2d(currentLink);
        start.add(normal);
        Pnt2d end = new Pnt2d(start);
        dir.scale(lineRatio);
        end.add(dir);
        return new Pnt2d[] {start, end};
    }

    /**
     * 矢印の点を更新します。矢印はリンク上の点を中心にMESSAGE_LENGTHの長さで、
     * 利用者が動かした分だけずらします。
     */
    public void updatePoints() {
        Pnt2d linkPoint = getLinkPoint();
        // Without a usable link, the previous arrow points and location are kept and no change is
        // marked.
        if (linkPoint == null) {
            return;
        }
        setChanged();
        // location follows the link point only; localMovement is added to the arrow points, not to
        // location.
        location.setLocation(linkPoint);
        double half = MESSAGE_LENGTH / 2.0d;
        double angle = getLinkAngle();
        // The arrow starts half its length back so it is centred on the link point. Link point
        // (100,50) at angle 0 gives (80,40)-(120,40) before localMovement.
        Vec2d back = new Vec2d(-Math.cos(angle) * half, -Math.sin(angle) * half);
        Pnt2d start = new Pnt2d(linkPoint);
        start.add(back);
        Pnt2d[] points = getNewPoints(start, MESSAGE_LENGTH);
        for (int i = 0; i < points.length; i++) {
            points[i].add(localMovement);
        }
        // direction true: sent from the link's source to its target, so the head stays at the
        // target side; otherwise it turns round.
        if (!direction) {
            points = new Pnt2d[] {points[1], points[0]};
        }
        messageCLPoints = points;
    }

    public Pnt2d[] getMessageCLPoints() {
        if (messageCLPoints == null) {
            // The points are computed on first use and after restoreState. They are still null
            // when there is no usable link.
            updatePoints();
        }
        return messageCLPoints;
    }

    public void setMessageCLPoints(Pnt2d[] points) {
        setChanged();
        // The caller's array itself is stored, and the next updatePoints replaces it.
        this.messageCLPoints = points;
    }

    /**
     * 矢印の点を返します。矢じりは最後の点にあります。
     */
    public Pnt2d[] getArrowPoints() {
        Pnt2d[] points = getMessageCLPoints();
        if (points == null) {
            // This returns an empty array, never null, when there are no arrow points.
            return new Pnt2d[0];
        }
        // A new array of new point objects is returned, so callers cannot alter messageCLPoints
        // through it.
        Pnt2d[] copy = new Pnt2d[points.length];
        for (int i = 0; i < points.length; i++) {
            copy[i] = new Pnt2d(points[i]);
        }
        return copy;
    }

    ////////////////////////////////////
    // 名前

    public ILabelPresentation getNamePresentation() {
        // The label is created on first request and filled from the message at once.
        if (namePresentation == null) {
            setChanged();
            setNamePresentation(new LabelPresentation());
            updateNamePresentation();
        }
        return namePresentation;
    }

    public void setNamePresentation(ILabelPresentation label) {
        setChanged();
        // The old label is detached before the new one is adopted. label must not be null.
        if (this.namePresentation != null) {
            this.namePresentation.setCompositeParent(null);
        }
        this.namePresentation = label;
        this.namePresentation.setCompositeParent(this);
    }

    /**
     * 名前の初期点を返します。矢印の中心から、リンクと反対側へNAME_OFFSETだけ離れた点です。
     */
    public Pnt2d getDefaultNamePnt() {
        Pnt2d[] points = getMessageCLPoints();
        if (points == null || points.length < 2) {
            return null;
        }
        Pnt2d center = new Pnt2d();
        // The midpoint is the same whichever way direction turns the arrow.
        center.interpolate(points[0], points[1], 0.5d);
        double angle = getLinkAngle();
        // This is the same side as the normal in getNewPoints, so the name sits NAME_OFFSET beyond
        // the arrow, away from the link. At angle 0 with no localMovement, the centre lies 20
        // toward negative y from the link.
        Vec2d normal = new Vec2d(Math.sin(angle), -Math.cos(angle));
        normal.scale(NAME_OFFSET);
        center.add(normal);
        return center;
    }

    public void updateNamePresentation() {
        if (namePresentation == null) {
            return;
        }
        setChanged();
        // The label is blank when there is no model.
        namePresentation.setLabel(getMessage() == null ? "" : getName());
        namePresentation.resize();
        Pnt2d p = getDefaultNamePnt();
        if (p != null) {
            // getDefaultNamePnt gives the centre, so the label's top-left corner is half its size
            // back from it.
            p.setLocation(p.x - namePresentation.getWidth() / 2,
                          p.y - namePresentation.getHeight() / 2);
            namePresentation.setLocation(p);
        }
    }

    /**
     * メッセージの表示文字列を返します。例えば "1.2: [x>0] op(a:int) : int" です。
     * 行動の無いメッセージは空文字列です。
     */
    public String getName() {
        UMessage message = getMessage();
        if (message == null || message.getAction() == null) {
            return "";
        }
        UAction action = message.getAction();
        StringBuffer buf = new StringBuffer();
        // The diagram is cast to UInteractionDiagram, so a diagram of another type throws
        // ClassCastException. With no diagram, the index is shown.
        UInteractionDiagram diagram = (UInteractionDiagram) getDiagram();
        if (getIndex() != null && (diagram == null || diagram.isMessageIndexVisible())) {
            buf.append(getIndex()).append(": ");
        }
        if (message.getGuard() != null && !message.getGuard().getNameString().equals("")) {
            buf.append("[").append(message.getGuard().getNameString()).append("] ");
        }
        buf.append(action.getNameString());
        // Parentheses follow only a non-empty action name.
        if (parameterVisibility && !action.getNameString().equals("")) {
            buf.append("(").append(getParameterString(action)).append(")");
        }
        String retVal = message.getReturnValue();
        if (returnValueVisibility && retVal != null && !retVal.equals("")) {
            buf.append(" : ").append(retVal);
        }
        return buf.toString();
    }

    /**
     * 引数があれば最初の引数の本体を、無ければ戻り値以外の操作のパラメータを返します。
     * パラメータの型を表示する場合は "名前:型" です。
     */
    private String getParameterString(UAction action) {
        // With actual arguments, only the first argument's body is shown and the others are left
        // out.
        if (!action.getActualArguments().isEmpty()) {
            UArgument argument = (UArgument) action.getActualArguments().get(0);
            if (argument != null && argument.getValue() != null
                && argument.getValue().getBody() != null) {
                return argument.getValue().getBody().getBody();
            }
            return "";
        }
        if (action.getOperation() == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        List params = action.getOperation().getParameters();
        for (int i = 0; i < params.size(); i++) {
            // Each parameter must be a JUParameter. Return parameters are skipped, so op(a:int,
            // b:String) returning int gives "a:int, b:String".
            JSimpleParameter p = new JSimpleParameter(null, (JUParameter) params.get(i));
            if (p.getDirection().equals(UParameterDirectionKind.RETURN)) {
                continue;
            }
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(p.getName());
            if (parameterTypeVisibility) {
                buf.append(":").append(p.getTypeExpression());
            }
        }
        return buf.toString();
    }

    /**
     * 名前、ステレオタイプ、矢印を更新します。
     */
    public void updateMessage() {
        // Arrow points come first because the name and stereotype positions are taken from them
        // through getDefaultNamePnt.
        updatePoints();
        updateNamePresentation();
        for (int i = 0; i < stereotypePresentations.size(); i++) {
            updateStereotypePresentation(i);
        }
    }

    ////////////////////////////////////
    // メッセージの種類

    public boolean isReturnMsgPresentation() {
        UMessage m = getMessage();
        return m != null && m.isReturnMsg();
    }

    public boolean isCreateMsgPresentation() {
        UMessage m = getMessage();
        return m != null && m.isCreateMsg();
    }

    public boolean isDestroyMsgPresentation() {
        UMessage m = getMessage();
        return m != null && m.isDestroyMsg();
    }

    public boolean isSelfMsgPresentation() {
        UMessage m = getMessage();
        return m != null && m.isSelfMsg();
    }

    ////////////////////////////////////
    // 表示設定

    public void setParameterVisibility(boolean visible) {
        if (parameterVisibility != visible) {
            setChanged();
            parameterVisibility = visible;
            updateNamePresentation();
        }
    }

    public void setParameterTypeVisibility(boolean visible) {
        if (parameterTypeVisibility != visible) {
            setChanged();
            parameterTypeVisibility = visible;
            updateNamePresentation();
        }
    }

    public boolean getParameterVisibility() {
        return parameterVisibility;
    }

    public boolean getParameterTypeVisibility() {
        return parameterTypeVisibility;
    }

    public void setReturnValueVisibility(boolean visible) {
        if (returnValueVisibility != visible) {
            setChanged();
            returnValueVisibility = visible;
            updateNamePresentation();
        }
    }

    public boolean getReturnValueVisibility() {
        return returnValueVisibility;
    }

    ////////////////////////////////////
    // ステレオタイプ

    public void addStereotypePresentation(ILabelPresentation s) {
        setChanged();
        s.setCompositeParent(this);
        stereotypePresentations.add(s);
    }

    /**
     * index番目のステレオタイプのラベルを返します。次の番号を指定した場合は作ります。
     */
    public ILabelPresentation getStereotypePresentation(int index) {
        // Only the next free index creates a label; any larger index throws
        // IndexOutOfBoundsException.
        if (stereotypePresentations.size() == index) {
            addStereotypePresentation(new LabelPresentation());
            // The label is laid out after adding, since updateStereotypePresentation ignores
            // indexes outside the list.
            updateStereotypePresentation(index);
        }
        return (ILabelPresentation) stereotypePresentations.get(index);
    }

    public List getStereotypePresentations() {
        return stereotypePresentations;
    }

    public void setStereotypePresentations(List list) {
        setChanged();
        for (int i = 0; i < list.size(); i++) {
            ((ILabelPresentation) list.get(i)).setCompositeParent(this);
        }
        // The caller's list itself is kept, not a copy.
        stereotypePresentations = list;
    }

    /**
     * ステレオタイプのラベルを名前の上に、後のものほど名前に近くなるように積み上げます。
     */
    private void updateStereotypePresentation(int i) {
        if (i < 0 || i >= stereotypePresentations.size()) {
            return;
        }
        setChanged();
        ILabelPresentation lp = (ILabelPresentation) stereotypePresentations.get(i);
        lp.setLabel(getStereotypeString(i));
        lp.resize();
        Pnt2d p = getDefaultNamePnt();
        if (p != null) {
            // Later labels sit closer to the name. With two labels, index 0 is two label heights
            // above the name's top edge and index 1 is one height above it. Each label uses its
            // own height as the step, so stacking is even only when heights match.
            int after = stereotypePresentations.size() - i;
            p.setLocation(p.x - lp.getWidth() / 2,
                          p.y - getNamePresentation().getHeight() / 2 - lp.getHeight() * after);
            lp.setLocation(p);
        }
    }

    ////////////////////////////////////
    // 更新と状態の保存・復元

    /**
     * リンクなどの変更を受けて、矢印と名前を更新します。
     */
    public void update(Observable o, Object arg) {
        // Invalid presentations ignore notifications, and the argument is not passed on to super.
        if (isValid()) {
            super.update(o, null);
            updateMessage();
            // Observers are told only after the arrow, name and stereotypes are updated.
            notifyObservers(null);
        }
    }

    public void storeState(Hashtable h) {
        if (namePresentation != null) {
            // Labels are stored as clones, so later edits do not alter the saved state; they must
            // be LabelPresentation instances. The link is stored by reference.
            h.put("namePresentation", ((LabelPresentation) namePresentation).clone());
        }
        List t = new ArrayList(stereotypePresentations.size());
        for (int i = 0; i < stereotypePresentations.size(); i++) {
            t.add(((LabelPresentation) stereotypePresentations.get(i)).clone());
        }
        h.put("stereotypePresentations", t);
        // A null index is not stored, so restoring never clears an index set after the store.
        if (index != null) {
            h.put("index", index);
        }
        h.put("pointRatio", new Double(pointRatio));
        h.put("direction", Boolean.valueOf(direction));
        if (linkPresentation != null) {
            h.put("linkPresentation", linkPresentation);
        }
        h.put("parameterVisibility", Boolean.valueOf(parameterVisibility));
        h.put("parameterTypeVisibility", Boolean.valueOf(parameterTypeVisibility));
        h.put("returnValueVisibility", Boolean.valueOf(returnValueVisibility));
        super.storeState(h);
    }

    public void restoreState(Hashtable h) {
        setChanged();
        // Keys absent from the table keep their current values.
        Object work = h.get("namePresentation");
        if (work != null) {
            // The table's own label objects are adopted, not copies.
            namePresentation = (ILabelPresentation) work;
            namePresentation.setCompositeParent(this);
        }
        work = h.get("stereotypePresentations");
        if (work != null) {
            stereotypePresentations = (List) work;
            for (int i = 0; i < stereotypePresentations.size(); i++) {
                ((ILabelPresentation) stereotypePresentations.get(i)).setCompositeParent(this);
            }
        }
        work = h.get("index");
        if (work != null) {
            index = (String) work;
        }
        work = h.get("pointRatio");
        if (work != null) {
            pointRatio = ((Double) work).doubleValue();
        }
        work = h.get("direction");
        if (work != null) {
            direction = ((Boolean) work).booleanValue();
        }
        work = h.get("linkPresentation");
        if (work != null) {
            linkPresentation = (ILinkPresentation) work;
        }
        work = h.get("parameterVisibility");
        if (work != null) {
            parameterVisibility = ((Boolean) work).booleanValue();
        }
        work = h.get("parameterTypeVisibility");
        if (work != null) {
            parameterTypeVisibility = ((Boolean) work).booleanValue();
        }
        work = h.get("returnValueVisibility");
        if (work != null) {
            returnValueVisibility = ((Boolean) work).booleanValue();
        }
        super.restoreState(h);
        // The points are cleared after super.restoreState so the next getMessageCLPoints
        // recomputes from the restored link, ratio and direction.
        messageCLPoints = null;
    }

    public Object clone() {
        MessageCLPresentation o = (MessageCLPresentation) super.clone();
        if (namePresentation != null) {
            // After super.clone, the field may still refer to this message's label. Clearing it
            // stops setNamePresentation from detaching that label from this message.
            o.namePresentation = null;
            o.setNamePresentation((ILabelPresentation) namePresentation.clone());
        }
        List t = new ArrayList(stereotypePresentations.size());
        for (int i = 0; i < stereotypePresentations.size(); i++) {
            t.add(((ILabelPresentation) stereotypePresentations.get(i)).clone());
        }
        o.stereotypePresentations = new ArrayList(0);
        o.setStereotypePresentations(t);
        if (messageCLPoints != null) {
            // The points are copied one by one so the clone's arrow holds its own point objects.
            o.messageCLPoints = new Pnt2d[messageCLPoints.length];
            for (int i = 0; i < messageCLPoints.length; i++) {
                o.messageCLPoints[i] = new Pnt2d(messageCLPoints[i]);
            }
        }
        return o;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[MessageCL,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }
}
