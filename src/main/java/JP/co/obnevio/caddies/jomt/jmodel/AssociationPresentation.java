package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.TextMetrics;

/**
 * 関連のプレゼンテーションクラスです。<br>
 * 関連端Aは関連の0番目の接続で始点側、関連端Bは1番目の接続で終点側です。
 * 両端それぞれについて、ロール名、多重度、限定子ボックス、ロールの制約のラベルを持ちます。
 */
public class AssociationPresentation extends BinaryRelationPresentation
        implements IAssociationPresentation {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 3379408163563924021L;

    /** 端Aと端Bの番号 */
    private static final int END_A = 0;
    private static final int END_B = 1;

    /** ロールAのプレゼンテーション */
    public ILabelPresentation roleAPresentation;

    /** ロールBのプレゼンテーション */
    public ILabelPresentation roleBPresentation;

    /** 多重度Aのプレゼンテーション */
    public ILabelPresentation multiplicityAPresentation;

    /** 多重度Bのプレゼンテーション */
    public ILabelPresentation multiplicityBPresentation;

    /** 限定子ボックスAのプレゼンテーション */
    public IQualifierBoxPresentation qualifierBoxAPresentation;

    /** 限定子ボックスBのプレゼンテーション */
    public IQualifierBoxPresentation qualifierBoxBPresentation;

    /** 端Aのロールの制約のプレゼンテーション */
    public List roleConstraintAPresentations = new ArrayList(0);

    /** 端Bのロールの制約のプレゼンテーション */
    public List roleConstraintBPresentations = new ArrayList(0);

    /** ロール名の表示 */
    public boolean roleNameVisibility = true;

    /** 多重度の表示 */
    public boolean multiplicityVisibility = true;

    /** 限定子の型の表示 */
    public boolean qualifierBoxATypeVisibility = true;
    public boolean qualifierBoxBTypeVisibility = true;

    /** 名前の方向の表示 */
    public boolean nameDirectionVisible = false;

    /** 名前の方向の反転（0：反転なし） */
    public int nameDirectionReverse = 0;

    /**
     * コンストラクタです。
     */
    public AssociationPresentation() {
        super();
    }

    /**
     * 関連だけを妥当なモデルとします。
     */
    public boolean isValidModel(UModelElement modelElement) {
        // Both this class's check and the superclass's must accept the model.
        return (modelElement instanceof UAssociation && super.isValidModel(modelElement));
    }

    ////////////////////////////////////
    // 関連端

    public UAssociationEnd getAssociationEndA() {
        return getAssociationEnd(END_A);
    }

    public UAssociationEnd getAssociationEndB() {
        return getAssociationEnd(END_B);
    }

    private UAssociationEnd getAssociationEnd(int index) {
        // Without an association as the model, both ends read as null. The getters below then
        // report no aggregation, not navigable and an empty navigable type.
        if (!(model instanceof UAssociation)) {
            return null;
        }
        return ((UAssociation) model).getConnection(index);
    }

    private UAssociationEnd getAssociationEndOf(int end) {
        // Any value other than END_A selects end B, e.g. 5 gives end B.
        return end == END_A ? getAssociationEndA() : getAssociationEndB();
    }

    public UAggregationKind getAggregationKindA() {
        UAssociationEnd end = getAssociationEndA();
        return end == null ? null : end.getAggregation();
    }

    public UAggregationKind getAggregationKindB() {
        UAssociationEnd end = getAssociationEndB();
        return end == null ? null : end.getAggregation();
    }

    public boolean isNavigableA() {
        UAssociationEnd end = getAssociationEndA();
        return end != null && end.isNavigable();
    }

    public boolean isNavigableB() {
        UAssociationEnd end = getAssociationEndB();
        return end != null && end.isNavigable();
    }

    /**
     * 端Aの誘導可能性の種類を返します。端が無い場合は空文字列です。
     */
    public String getNavigableTypeA() {
        UAssociationEnd end = getAssociationEndA();
        return end == null ? "" : end.getNavigableType();
    }

    public String getNavigableTypeB() {
        UAssociationEnd end = getAssociationEndB();
        return end == null ? "" : end.getNavigableType();
    }

    ////////////////////////////////////
    // ロール

    public ILabelPresentation getRoleAPresentation() {
        if (roleAPresentation == null) {
            // The label is set before it is updated, because the update returns at once while the
            // field is null. The update gives the label its text, size and place.
            setChanged();
            setRoleAPresentation(new LabelPresentation());
            updateRoleAPresentation();
        }
        return roleAPresentation;
    }

    public void setRoleAPresentation(ILabelPresentation rolea) {
        setChanged();
        if (this.roleAPresentation != null) {
            // The old label is detached before the new one is attached. The argument must not be
            // null, since it is attached right away.
            this.roleAPresentation.setCompositeParent(null);
        }
        this.roleAPresentation = rolea;
        this.roleAPresentation.setCompositeParent(this);
    }

    public ILabelPresentation getRoleBPresentation() {
        if (roleBPresentation == null) {
            setChanged();
            setRoleBPresentation(new LabelPresentation());
            updateRoleBPresentation();
        }
        return roleBPresentation;
    }

    public void setRoleBPresentation(ILabelPresentation roleb) {
        setChanged();
        if (this.roleBPresentation != null) {
            this.roleBPresentation.setCompositeParent(null);
        }
        this.roleBPresentation = roleb;
        this.roleBPresentation.setCompositeParent(this);
    }

    public void updateRoleAPresentation() {
        if (roleAPresentation == null) {
            return;
        }
        setChanged();
        // The text is set and the label resized before placing, since placement centers the label
        // by its new width and height.
        updateRoleLabel(getAssociationEndA(), roleAPresentation);
        roleAPresentation.resize();
        placeCentered(roleAPresentation, getDefaultRoleAPnt());
    }

    public void updateRoleBPresentation() {
        if (roleBPresentation == null) {
            return;
        }
        setChanged();
        updateRoleLabel(getAssociationEndB(), roleBPresentation);
        roleBPresentation.resize();
        placeCentered(roleBPresentation, getDefaultRoleBPnt());
    }

    /**
     * ロール名を表示します。
     * @param end 表示名を取得する対象
     * @param presentation 結果を表示するPresentaion
     */
    public void updateRoleLabel(UAssociationEnd end, ILabelPresentation presentation) {
        if (end == null) {
            presentation.setLabel("");
        } else {
            presentation.setLabel(end.getNameString());
        }
    }

    /**
     * ロールＡの初期点を取得します。端Aから線に沿って27、線の横へ18の点です。
     */
    public Pnt2d getDefaultRoleAPnt() {
        return getEndOffsetPnt(END_A, 27, 18);
    }

    public Pnt2d getDefaultRoleBPnt() {
        return getEndOffsetPnt(END_B, 27, 18);
    }

    /**
     * 多重度Ａの初期点を取得します。端Aから線に沿って18、ロールと反対側へ18の点です。
     */
    public Pnt2d getDefaultMultiplicityAPnt() {
        return getEndOffsetPnt(END_A, 18, -18);
    }

    public Pnt2d getDefaultMultiplicityBPnt() {
        return getEndOffsetPnt(END_B, 18, -18);
    }

    /**
     * 線の端から線に沿ってalong、線の横へsideだけ離れた点を返します。
     * 両端とも同じ側になるように、端Bでは横の向きを反転します。
     */
    private Pnt2d getEndOffsetPnt(int end, double along, double side) {
        // Example: end A at (0,0) with next point (100,0) gives direction (1,0) and side (0,-1),
        // so the role goes to (27,-18) and the multiplicity to (18,18). End B at (100,0) gives
        // direction (-1,0), and after the flip side (0,-1), so its role goes to (73,-18), on the
        // same side of the line.
        Pnt2d[] pnts = getOuterPoints();
        if (pnts == null) {
            pnts = getAllPoints();
        }
        // With fewer than two points there is no direction. The null tells placeCentered to leave
        // the label where it is.
        if (pnts == null || pnts.length < 2) {
            return null;
        }
        int from = (end == END_A) ? 0 : pnts.length - 1;
        int to = (end == END_A) ? 1 : pnts.length - 2;
        // Points closer than about 0.0032 (squared distance below 1e-05) give no usable direction,
        // so the end point itself is returned instead of normalizing a near-zero vector.
        if (pnts[from].distanceSq(pnts[to]) < 1e-05) {
            return new Pnt2d(pnts[from]);
        }
        Pnt2d pnt = new Pnt2d(pnts[from]);
        Vec2d vec = new Vec2d(pnts[from], pnts[to]);
        vec.normalize();
        Vec2d v = (end == END_A) ? new Vec2d(vec.y, -vec.x) : new Vec2d(-vec.y, vec.x);
        vec.scale(along);
        pnt.add(vec);
        v.scale(side);
        pnt.add(v);
        return pnt;
    }

    /**
     * ラベルの中心が指定点に来るように配置します。
     */
    private void placeCentered(ILabelPresentation label, Pnt2d pnt) {
        if (pnt != null) {
            // Moves the center to the top-left corner: a 40 by 12 label centered at (27,-18) is
            // placed at (7,-24). The point is a new object each time, so changing it in place
            // touches nothing else.
            pnt.setLocation(pnt.x - label.getWidth() / 2, pnt.y - label.getHeight() / 2);
            label.setLocation(pnt);
        }
    }

    public boolean getRoleNameVisibility() {
        return roleNameVisibility;
    }

    public void setRoleNameVisibility(boolean nv) {
        setChanged();
        this.roleNameVisibility = nv;
        // Only labels that exist now are changed; the flag itself is kept in the field.
        if (roleAPresentation != null) {
            roleAPresentation.setVisibility(nv);
        }
        if (roleBPresentation != null) {
            roleBPresentation.setVisibility(nv);
        }
    }

    ////////////////////////////////////
    // 多重度

    public ILabelPresentation getMultiplicityAPresentation() {
        if (multiplicityAPresentation == null) {
            setChanged();
            setMultiplicityAPresentation(new LabelPresentation());
            updateMultiplicityA();
        }
        return multiplicityAPresentation;
    }

    public void setMultiplicityAPresentation(ILabelPresentation multa) {
        setChanged();
        if (this.multiplicityAPresentation != null) {
            this.multiplicityAPresentation.setCompositeParent(null);
        }
        this.multiplicityAPresentation = multa;
        this.multiplicityAPresentation.setCompositeParent(this);
    }

    public ILabelPresentation getMultiplicityBPresentation() {
        if (multiplicityBPresentation == null) {
            setChanged();
            setMultiplicityBPresentation(new LabelPresentation());
            updateMultiplicityB();
        }
        return multiplicityBPresentation;
    }

    public void setMultiplicityBPresentation(ILabelPresentation multb) {
        setChanged();
        if (this.multiplicityBPresentation != null) {
            this.multiplicityBPresentation.setCompositeParent(null);
        }
        this.multiplicityBPresentation = multb;
        this.multiplicityBPresentation.setCompositeParent(this);
    }

    public void updateMultiplicityA() {
        if (multiplicityAPresentation == null) {
            return;
        }
        setChanged();
        multiplicityAPresentation.setLabel(getMultiplicityString(getAssociationEndA()));
        multiplicityAPresentation.resize();
        placeCentered(multiplicityAPresentation, getDefaultMultiplicityAPnt());
    }

    public void updateMultiplicityB() {
        if (multiplicityBPresentation == null) {
            return;
        }
        setChanged();
        multiplicityBPresentation.setLabel(getMultiplicityString(getAssociationEndB()));
        multiplicityBPresentation.resize();
        placeCentered(multiplicityBPresentation, getDefaultMultiplicityBPnt());
    }

    /**
     * 関連端の多重度の文字列を返します。例えば 0..1 と 3 の範囲は "0..1 , 3" です。
     */
    private String getMultiplicityString(UAssociationEnd end) {
        if (end == null || end.getMultiplicity() == null) {
            return "";
        }
        List l = end.getMultiplicity().getMultiplicityRanges();
        // The ranges are handed to toRangeString in list order.
        UMultiplicityRange[] mults = new UMultiplicityRange[l.size()];
        l.toArray(mults);
        return UMultiplicityRange.toRangeString(mults);
    }

    public boolean getMultiplicityVisibility() {
        return multiplicityVisibility;
    }

    public void setMultiplicityVisibility(boolean mv) {
        setChanged();
        this.multiplicityVisibility = mv;
        if (multiplicityAPresentation != null) {
            multiplicityAPresentation.setVisibility(mv);
        }
        if (multiplicityBPresentation != null) {
            multiplicityBPresentation.setVisibility(mv);
        }
    }

    ////////////////////////////////////
    // 限定子

    public boolean hasQualifierA() {
        UAssociationEnd end = getAssociationEndA();
        // An end with an empty qualifier list shows no qualifier box.
        return end != null && !end.getQualifiers().isEmpty();
    }

    public boolean hasQualifierB() {
        UAssociationEnd end = getAssociationEndB();
        return end != null && !end.getQualifiers().isEmpty();
    }

    /**
     * 限定子ボックスAを、作らずにそのまま返します。
     */
    public IQualifierBoxPresentation getSimpleQualifierBoxAPresentation() {
        return qualifierBoxAPresentation;
    }

    public IQualifierBoxPresentation getSimpleQualifierBoxBPresentation() {
        return qualifierBoxBPresentation;
    }

    /**
     * 限定子ボックスAを返します。まだ無い場合は作ります。
     */
    public IQualifierBoxPresentation getQualifierBoxAPresentation() {
        if (qualifierBoxAPresentation == null) {
            setChanged();
            setQualifierBoxAPresentation(new QualifierBoxPresentation());
            updateQualifierBoxAPresentation();
        }
        return qualifierBoxAPresentation;
    }

    public IQualifierBoxPresentation getQualifierBoxBPresentation() {
        if (qualifierBoxBPresentation == null) {
            setChanged();
            setQualifierBoxBPresentation(new QualifierBoxPresentation());
            updateQualifierBoxBPresentation();
        }
        return qualifierBoxBPresentation;
    }

    public void setQualifierBoxAPresentation(IQualifierBoxPresentation qbp) {
        setChanged();
        if (this.qualifierBoxAPresentation != null) {
            this.qualifierBoxAPresentation.setCompositeParent(null);
        }
        this.qualifierBoxAPresentation = qbp;
        // This also gives a QualifierBoxPresentation its back-reference to this association.
        attachQualifierBox(qbp);
    }

    public void setQualifierBoxBPresentation(IQualifierBoxPresentation qbp) {
        setChanged();
        if (this.qualifierBoxBPresentation != null) {
            this.qualifierBoxBPresentation.setCompositeParent(null);
        }
        this.qualifierBoxBPresentation = qbp;
        attachQualifierBox(qbp);
    }

    private void attachQualifierBox(IQualifierBoxPresentation qbp) {
        qbp.setCompositeParent(this);
        if (qbp instanceof QualifierBoxPresentation) {
            ((QualifierBoxPresentation) qbp).associationPresentation = this;
        }
    }

    public void updateQualifierBoxAPresentation() {
        if (qualifierBoxAPresentation == null) {
            return;
        }
        updateQualifierBox(qualifierBoxAPresentation, hasQualifierA(),
                getQualifierBoxALocation(), getDefaultQualifierBoxAWidth(),
                getDefaultQualifierBoxAHeight());
    }

    public void updateQualifierBoxBPresentation() {
        if (qualifierBoxBPresentation == null) {
            return;
        }
        updateQualifierBox(qualifierBoxBPresentation, hasQualifierB(),
                getQualifierBoxBLocation(), getDefaultQualifierBoxBWidth(),
                getDefaultQualifierBoxBHeight());
    }

    private void updateQualifierBox(IQualifierBoxPresentation box, boolean hasQualifier,
                                    Pnt2d location, double width, double height) {
        setChanged();
        // The box's visibility always follows whether the end has qualifiers. A hidden box keeps
        // its last size and place.
        box.setVisibility(hasQualifier);
        if (hasQualifier) {
            box.setSize(width, height);
            box.setLocation(location);
        }
    }

    public Pnt2d getQualifierBoxALocation() {
        return getQualifierBoxLocation(getSourceRect(), getSourceEndPnt(),
                getDefaultQualifierBoxAWidth(), getDefaultQualifierBoxAHeight());
    }

    public Pnt2d getQualifierBoxBLocation() {
        return getQualifierBoxLocation(getTargetRect(), getTargetEndPnt(),
                getDefaultQualifierBoxBWidth(), getDefaultQualifierBoxBHeight());
    }

    /**
     * 限定子ボックスを、端点のある辺の外側に、端点を辺の中央にして置く位置を返します。
     */
    private Pnt2d getQualifierBoxLocation(Rectangle2d rect, Pnt2d end, double w, double h) {
        if (end == null) {
            // Without an end point the box goes to the origin.
            return new Pnt2d();
        }
        if (rect == null) {
            // Without a rectangle the box is centered on the end point.
            return new Pnt2d(end.x - w / 2, end.y - h / 2);
        }
        // The box goes to the side of the rectangle nearest the end point; ties go to left, then
        // right, then top, then bottom. Example: a rectangle at (0,0) sized 100 by 50, end
        // (100,20), box 60 by 30. The right side is nearest at distance 0, so the box goes to
        // (100,5), with its middle at the end.
        double left = Math.abs(end.x - rect.x);
        double right = Math.abs(rect.x + rect.width - end.x);
        double top = Math.abs(end.y - rect.y);
        double bottom = Math.abs(rect.y + rect.height - end.y);
        double min = Math.min(Math.min(left, right), Math.min(top, bottom));
        if (min == left) {
            return new Pnt2d(rect.x - w, end.y - h / 2);
        } else if (min == right) {
            return new Pnt2d(rect.x + rect.width, end.y - h / 2);
        } else if (min == top) {
            return new Pnt2d(end.x - w / 2, rect.y - h);
        }
        return new Pnt2d(end.x - w / 2, rect.y + rect.height);
    }

    public double getDefaultQualifierBoxAWidth() {
        return getDefaultQualifierBoxWidth(getAssociationEndA());
    }

    public double getDefaultQualifierBoxBWidth() {
        return getDefaultQualifierBoxWidth(getAssociationEndB());
    }

    public double getDefaultQualifierBoxAHeight() {
        return getDefaultQualifierBoxHeight(getAssociationEndA());
    }

    public double getDefaultQualifierBoxBHeight() {
        return getDefaultQualifierBoxHeight(getAssociationEndB());
    }

    /**
     * 限定子の行は左右に10ずつ空けて並べるので、最も広い行に20を足した幅です。
     */
    private double getDefaultQualifierBoxWidth(UAssociationEnd end) {
        if (end == null) {
            return 0.0;
        }
        // The name label's font measures the qualifier text.
        Font font = getNamePresentation().getFont();
        double width = 0.0;
        List qualifiers = end.getQualifiers();
        for (int i = 0; i < qualifiers.size(); i++) {
            String label = getFullQualifierLabel((UAttribute) qualifiers.get(i), end);
            width = Math.max(width, TextMetrics.getStringWidth(font, label));
        }
        // A widest row of 80 gives 100. With no qualifiers the width is 20 while the height is 0.
        return width + 20.0;
    }

    /**
     * 限定子の行は4ずつ空けて並べるので、行数×（行の高さ＋4）の高さです。
     */
    private double getDefaultQualifierBoxHeight(UAssociationEnd end) {
        if (end == null) {
            return 0.0;
        }
        Font font = getNamePresentation().getFont();
        double height = 0.0;
        List qualifiers = end.getQualifiers();
        for (int i = 0; i < qualifiers.size(); i++) {
            String label = getFullQualifierLabel((UAttribute) qualifiers.get(i), end);
            // Two rows with a line height of 14 give 36.
            height += TextMetrics.getLineHeight(font, label) + 4.0;
        }
        return height;
    }

    /**
     * 限定子の名前を返します。
     */
    public String getFullQualifierName(UAttribute qualifier, UAssociationEnd modelRp) {
        return qualifier.getNameString();
    }

    /**
     * 限定子の表示文字列を返します。型を表示する端では "名前 : 型" です。
     */
    public String getFullQualifierLabel(UAttribute qualifier, UAssociationEnd modelRp) {
        String label = getFullQualifierName(qualifier, modelRp);
        // The type is added only when the end's flag is on and a type is set, e.g. "id : Integer".
        if (getQualifierTypeVisibility(modelRp) && qualifier.getType() != null) {
            label = label + " : " + qualifier.getType().getNameString();
        }
        return label;
    }

    public void setQualifierBoxATypeVisibility(boolean qtv) {
        setChanged();
        qualifierBoxATypeVisibility = qtv;
        // The box is laid out again because showing or hiding the type changes its width.
        updateQualifierBoxAPresentation();
    }

    public void setQualifierBoxBTypeVisibility(boolean qtv) {
        setChanged();
        qualifierBoxBTypeVisibility = qtv;
        updateQualifierBoxBPresentation();
    }

    public boolean getQualifierBoxATypeVisibility() {
        return qualifierBoxATypeVisibility;
    }

    public boolean getQualifierBoxBTypeVisibility() {
        return qualifierBoxBTypeVisibility;
    }

    /**
     * aeが端Aなら端Aの、端Bなら端Bの限定子の型の表示を設定します。
     */
    public void setQualifierTypeVisibility(boolean visibility, UAssociationEnd ae) {
        if (ae == null) {
            return;
        }
        // An end that is neither end of this association changes nothing.
        if (ae == getAssociationEndA()) {
            setQualifierBoxATypeVisibility(visibility);
        } else if (ae == getAssociationEndB()) {
            setQualifierBoxBTypeVisibility(visibility);
        }
    }

    public boolean getQualifierTypeVisibility(UAssociationEnd ae) {
        // Any end other than end B, including null, reads end A's flag.
        if (ae != null && ae == getAssociationEndB()) {
            return qualifierBoxBTypeVisibility;
        }
        return qualifierBoxATypeVisibility;
    }

    ////////////////////////////////////
    // ロールの制約

    /**
     * 端のロールの制約の初期点を返します。ロール名のラベルの下です。
     * @param constraintID 端（0：端A、1：端B）
     */
    public Pnt2d getDefaultRoleConstraintPnt(int constraintID) {
        // Starts from the center of the role label and moves down by half its height, to the
        // label's bottom edge. Without a role label the role's default point is used as it is.
        Pnt2d p = (constraintID == END_A) ? getDefaultRoleAPnt() : getDefaultRoleBPnt();
        if (p == null) {
            return null;
        }
        ILabelPresentation role = (constraintID == END_A) ? roleAPresentation : roleBPresentation;
        if (role != null) {
            p.y += role.getHeight() / 2;
        }
        return p;
    }

    /**
     * 端のロールの制約のラベルのリストを返します。
     * @param direction 端（0：端A、1：端B）
     */
    public List getRoleConstraintPresentations(int direction) {
        // Any value other than END_A gives end B's list.
        if (direction == END_A) {
            return roleConstraintAPresentations;
        }
        return roleConstraintBPresentations;
    }

    /**
     * 端のロールの制約のラベルのリストを設定します。
     * @param parity 端（0：端A、1：端B）
     */
    public void setRoleConstraintPresentations(int parity, List roleConstraintPresentations) {
        setChanged();
        // The given list is kept as it is, not copied, and each of its labels is attached to this
        // presentation.
        for (int i = 0; i < roleConstraintPresentations.size(); i++) {
            ((ILabelPresentation) roleConstraintPresentations.get(i)).setCompositeParent(this);
        }
        if (parity == END_A) {
            roleConstraintAPresentations = roleConstraintPresentations;
        } else {
            roleConstraintBPresentations = roleConstraintPresentations;
        }
    }

    /**
     * 端IDのparity番目のロールの制約のラベルを返します。次の番号を指定した場合は作ります。
     */
    public ILabelPresentation getRoleConstraintPresentation(int ID, int parity) {
        List list = getRoleConstraintPresentations(ID);
        // Only the next index, equal to the list size, creates a label; a larger index fails in
        // list.get. Note that the update takes the index first and the end second, the reverse of
        // this method.
        if (list.size() == parity) {
            setRoleConstraintPresentation(ID, parity, new LabelPresentation());
            updateRoleConstraintPresentation(parity, ID);
        }
        return (ILabelPresentation) list.get(parity);
    }

    public void addRoleConstraintPresentation(int id, ILabelPresentation constraint) {
        setChanged();
        constraint.setCompositeParent(this);
        getRoleConstraintPresentations(id).add(constraint);
    }

    public void setRoleConstraintPresentation(int ID, int parity, ILabelPresentation constraint) {
        List list = getRoleConstraintPresentations(ID);
        setChanged();
        constraint.setCompositeParent(this);
        // An index outside the list appends instead: on a list of two, index 5 adds a third label.
        if (parity >= 0 && parity < list.size()) {
            list.set(parity, constraint);
        } else {
            list.add(constraint);
        }
    }

    /**
     * 端directionのparity番目のロールの制約のラベルを更新します。前の制約のラベルの下に並べます。
     */
    public void updateRoleConstraintPresentation(int parity, int direction) {
        List list = getRoleConstraintPresentations(direction);
        if (parity < 0 || parity >= list.size()) {
            return;
        }
        UAssociationEnd end = getAssociationEndOf(direction);
        // Labels pair with the end's constraints by index, so a label is updated only when a
        // constraint exists at its index.
        if (end == null || parity >= end.getConstraints().size()) {
            return;
        }
        setChanged();
        ILabelPresentation lp = (ILabelPresentation) list.get(parity);
        UConstraint constraint = (UConstraint) end.getConstraints().get(parity);
        lp.setLabel(constraint.getNameString());
        lp.resize();
        // The width is set after the resize and replaces the width the resize gave.
        lp.setWidth(getConstraintWidth(lp));
        Pnt2d dp = getDefaultRoleConstraintPnt(direction);
        if (dp != null) {
            double y = dp.y;
            // Each label goes below the ones before it. With a default y of 30 and earlier heights
            // of 12 and 14, the third label's top is at 56.
            for (int i = 0; i < parity; i++) {
                y += ((ILabelPresentation) list.get(i)).getHeight();
            }
            lp.setLocation(new Pnt2d(dp.x - lp.getWidth() / 2, y));
        }
    }

    /**
     * 端のモデルに無くなった制約のラベルを末尾から取り除き、残りを更新します。
     */
    private void updateRoleConstraintPresentations(int direction) {
        List list = getRoleConstraintPresentations(direction);
        UAssociationEnd end = getAssociationEndOf(direction);
        if (end != null) {
            // Surplus labels are removed from the end of the list and detached. With no end,
            // nothing is removed and each update returns early.
            int size = end.getConstraints().size();
            while (list.size() > size) {
                ((ILabelPresentation) list.remove(list.size() - 1)).setCompositeParent(null);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            updateRoleConstraintPresentation(i, direction);
        }
    }

    ////////////////////////////////////
    // 名前の方向

    public boolean getNameDirectionVisible() {
        return nameDirectionVisible;
    }

    public void setNameDirectionVisible(boolean visible) {
        setChanged();
        nameDirectionVisible = visible;
    }

    public int getNameDirectionReverse() {
        return nameDirectionReverse;
    }

    public void setNameDirectionReverse(int reverse) {
        setChanged();
        nameDirectionReverse = reverse;
    }

    /**
     * 文字列で保存された反転の値を設定します。
     */
    public void setNameDirectionReverse(String typeName) {
        // Throws NumberFormatException for text that is not an integer; "1" gives 1.
        setNameDirectionReverse(Integer.parseInt(typeName));
    }

    ////////////////////////////////////
    // 更新

    /**
     * 線の点を更新し、端のラベルを線に合わせて配置し直します。
     */
    public void updatePoints() {
        // The line's points are updated first, so the labels are placed against the new points.
        // While suppressResize is set, the labels stay where they are.
        super.updatePoints();
        if (suppressResize) {
            return;
        }
        updateRoleAPresentation();
        updateRoleBPresentation();
        updateMultiplicityA();
        updateMultiplicityB();
        updateQualifierBoxAPresentation();
        updateQualifierBoxBPresentation();
        updateRoleConstraintPresentations(END_A);
        updateRoleConstraintPresentations(END_B);
    }

    ////////////////////////////////////
    // 状態の保存・復元

    public void storeState(Hashtable state) {
        // Copies are stored, so later edits to the labels do not change the saved state. An absent
        // label stores no key, and restoreState then leaves the current label in place.
        putClone(state, "roleA", roleAPresentation);
        putClone(state, "roleB", roleBPresentation);
        putClone(state, "multiplicityA", multiplicityAPresentation);
        putClone(state, "multiplicityB", multiplicityBPresentation);
        putClone(state, "qualifierBoxA", qualifierBoxAPresentation);
        putClone(state, "qualifierBoxB", qualifierBoxBPresentation);
        state.put("roleConstraintA", cloneLabels(roleConstraintAPresentations));
        state.put("roleConstraintB", cloneLabels(roleConstraintBPresentations));
        state.put("roleNameVisibility", Boolean.valueOf(roleNameVisibility));
        state.put("multiplicityVisibility", Boolean.valueOf(multiplicityVisibility));
        state.put("qualifierBoxATypeVisibility", Boolean.valueOf(qualifierBoxATypeVisibility));
        state.put("qualifierBoxBTypeVisibility", Boolean.valueOf(qualifierBoxBTypeVisibility));
        state.put("nameDirectionVisible", Boolean.valueOf(nameDirectionVisible));
        state.put("nameDirectionReverse", new Integer(nameDirectionReverse));
        super.storeState(state);
    }

    private static void putClone(Hashtable state, String key, ILabelPresentation label) {
        if (label != null) {
            // Every label and qualifier box must be a LabelPresentation, or this cast throws.
            state.put(key, ((LabelPresentation) label).clone());
        }
    }

    private static List cloneLabels(List labels) {
        List t = new ArrayList(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            t.add(((LabelPresentation) labels.get(i)).clone());
        }
        return t;
    }

    public void restoreState(Hashtable state) {
        setChanged();
        // Keys absent from the table keep their current values.
        Object work = state.get("roleA");
        if (work != null) {
            // The stored objects become this presentation's labels without copying. Restoring the
            // same table twice hands out the same label objects both times.
            roleAPresentation = (ILabelPresentation) work;
            roleAPresentation.setCompositeParent(this);
        }
        work = state.get("roleB");
        if (work != null) {
            roleBPresentation = (ILabelPresentation) work;
            roleBPresentation.setCompositeParent(this);
        }
        work = state.get("multiplicityA");
        if (work != null) {
            multiplicityAPresentation = (ILabelPresentation) work;
            multiplicityAPresentation.setCompositeParent(this);
        }
        work = state.get("multiplicityB");
        if (work != null) {
            multiplicityBPresentation = (ILabelPresentation) work;
            multiplicityBPresentation.setCompositeParent(this);
        }
        work = state.get("qualifierBoxA");
        if (work != null) {
            qualifierBoxAPresentation = (IQualifierBoxPresentation) work;
            attachQualifierBox(qualifierBoxAPresentation);
        }
        work = state.get("qualifierBoxB");
        if (work != null) {
            qualifierBoxBPresentation = (IQualifierBoxPresentation) work;
            attachQualifierBox(qualifierBoxBPresentation);
        }
        work = state.get("roleConstraintA");
        if (work != null) {
            roleConstraintAPresentations = (List) work;
            for (int i = 0; i < roleConstraintAPresentations.size(); i++) {
                ((ILabelPresentation) roleConstraintAPresentations.get(i)).setCompositeParent(this);
            }
        }
        work = state.get("roleConstraintB");
        if (work != null) {
            roleConstraintBPresentations = (List) work;
            for (int i = 0; i < roleConstraintBPresentations.size(); i++) {
                ((ILabelPresentation) roleConstraintBPresentations.get(i)).setCompositeParent(this);
            }
        }
        work = state.get("roleNameVisibility");
        if (work != null) {
            roleNameVisibility = ((Boolean) work).booleanValue();
        }
        work = state.get("multiplicityVisibility");
        if (work != null) {
            multiplicityVisibility = ((Boolean) work).booleanValue();
        }
        work = state.get("qualifierBoxATypeVisibility");
        if (work != null) {
            qualifierBoxATypeVisibility = ((Boolean) work).booleanValue();
        }
        work = state.get("qualifierBoxBTypeVisibility");
        if (work != null) {
            qualifierBoxBTypeVisibility = ((Boolean) work).booleanValue();
        }
        work = state.get("nameDirectionVisible");
        if (work != null) {
            nameDirectionVisible = ((Boolean) work).booleanValue();
        }
        work = state.get("nameDirectionReverse");
        if (work != null) {
            nameDirectionReverse = ((Integer) work).intValue();
        }
        super.restoreState(state);
    }

    /**
     * 端のラベルも複製します。
     */
    public Object clone() {
        AssociationPresentation p = (AssociationPresentation) super.clone();
        // The copy's fields are cleared first. If they still held the shared labels, the setters
        // would detach those labels from the original.
        if (roleAPresentation != null) {
            p.roleAPresentation = null;
            p.setRoleAPresentation((ILabelPresentation) roleAPresentation.clone());
        }
        if (roleBPresentation != null) {
            p.roleBPresentation = null;
            p.setRoleBPresentation((ILabelPresentation) roleBPresentation.clone());
        }
        if (multiplicityAPresentation != null) {
            p.multiplicityAPresentation = null;
            p.setMultiplicityAPresentation((ILabelPresentation) multiplicityAPresentation.clone());
        }
        if (multiplicityBPresentation != null) {
            p.multiplicityBPresentation = null;
            p.setMultiplicityBPresentation((ILabelPresentation) multiplicityBPresentation.clone());
        }
        if (qualifierBoxAPresentation != null) {
            p.qualifierBoxAPresentation = null;
            p.setQualifierBoxAPresentation(
                (IQualifierBoxPresentation) qualifierBoxAPresentation.clone());
        }
        if (qualifierBoxBPresentation != null) {
            p.qualifierBoxBPresentation = null;
            p.setQualifierBoxBPresentation(
                (IQualifierBoxPresentation) qualifierBoxBPresentation.clone());
        }
        p.roleConstraintAPresentations = new ArrayList(0);
        // The copy gets new lists of cloned labels, attached to the copy, so it shares no list or
        // label with the original.
        p.setRoleConstraintPresentations(END_A, cloneLabels(roleConstraintAPresentations));
        p.roleConstraintBPresentations = new ArrayList(0);
        p.setRoleConstraintPresentations(END_B, cloneLabels(roleConstraintBPresentations));
        return p;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[Association,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }
}
