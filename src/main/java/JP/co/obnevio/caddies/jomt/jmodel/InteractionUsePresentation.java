/*
 * Draws an interaction use as a labelled frame in an interaction diagram and keeps it fitted to
 * the activation presentations attached to it as gates. The label is the model name, plus the
 * argument in parentheses when there is one. Default size comes from text metrics of the label and
 * the operator heading, never below the minimums. update and updateBody stretch the frame
 * vertically over its gates. resize only ever grows the frame, shifts edge gates by the width
 * change, then refreshes the lifelines of covered roles. The getMaxResize methods keep resizing 10
 * units inside any container.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationUtils;
import unnamed.TextMetrics;

public class InteractionUsePresentation
    extends LabelPresentation
    implements IInteractionUsePresentation {

    public static final long serialVersionUID = 1411274787217657828L;

    public static final double MIN_WIDTH = 80.0d;
    public static final double MIN_HEIGHT = 60.0d;
    public static final double NAME_TOP_OFFSET = 5.0d;
    public static final double NAME_BOTTOM_OFFSET = 5.0d;

    /**
     * コンストラクタです。
     */
    public InteractionUsePresentation() {
        super();
    }

    /**
     * ラベルを返します。
     */
    public String getLabel() {
        // With no model there is nothing to name, so the label is empty and the text metrics
        // measure an empty string.
        if (getInteractionUse() == null) return "";
        // For example, name "Login" with argument "u, p" gives "Login(u, p)"; an empty argument
        // gives just "Login".
        if (!getInteractionUse().getArgument().equals("")) {
            return getModel().getNameString() + "(" + getInteractionUse().getArgument() + ")";
        }
        return getModel().getNameString();
    }

    /**
     * 最小の幅を返します。
     */
    public double getMinWidth() {
        return MIN_WIDTH;
    }

    /**
     * 最小の高さを返します。
     */
    public double getMinHeight() {
        return MIN_HEIGHT;
    }

    /**
     * デフォルトの高さを返します。
     */
    public double getDefaultHeight() {
        // Stacks a 10-unit top margin, the operator heading, the label and a 10-unit bottom
        // margin. Heading 12 and label 12 give 44, which is raised to the 60 minimum.
        return Math.max(
            10.0d + getHeadNameHeight() * 1 + getNameHeight() + 10.0d,
            getMinHeight());
    }

    /**
     * デフォルトの幅を返します。
     */
    public double getDefaultWidth() {
        // Adds 10 units on each side of the label, so a 100-wide label gives 120, and anything
        // under 60 wide gives the 80 minimum.
        return Math.max(
            10.0d + getNameWidth() + 10.0d,
            getMinWidth());
    }

    /**
     * モデルに更新があったときに呼び出されます。
     * @param observed 変更があったモデル
     * @param arg 追加情報
     */
    public void update(Observable observed, Object arg) {
        // The frame's own state is refreshed first, with null passed on instead of arg, so that
        // updateBody stretches around gates using current geometry.
        if (isValid()) {
            // 自分の情報を更新する
            super.update(observed, null);

            // 付随するオブジェクトの情報を更新する
            updateBody();

        }
    }

    /**
     * 本体を更新します。<br>
     */
    public void updateBody() {
        // Collects the smallest and largest gate y. The sentinels tell later checks that no gate
        // was found.
        double yTopGate = Double.MAX_VALUE; // INFINITE
        double yBottomGate = Double.MIN_VALUE;
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            yTopGate = Math.min(yTopGate, ps.getLocation().y);
            yBottomGate = Math.max(yBottomGate, ps.getLocation().y);
        }
        // Moves the top edge up to the highest gate while keeping the bottom fixed. Height must be
        // computed from the old y before setLocation. For example, y 100, height 60 and a gate at
        // 80 give height 80 at y 80.
        if ((yTopGate < getLocation().y) && (yTopGate != Double.MAX_VALUE)) {
            setHeight(getLocation().y + getHeight() - yTopGate);
            setLocation(new Pnt2d(getLocation().x, yTopGate));
        }
        // Uses the possibly moved top. It extends the bottom down to the lowest gate, so y 80 and
        // a gate at 200 give height 120.
        if ((yBottomGate > getLocation().y + getHeight()) && (yBottomGate != Double.MIN_VALUE)) {
            setHeight(yBottomGate - getLocation().y);
        }
    }

    /*
     * 名前の幅を返します。
     */
    public double getNameWidth() {
        return TextMetrics.textWidth(getFont(), getLabel());
    }
    /*
     * 名前の高さを返します。
     */
    public double getNameHeight() {
        return TextMetrics.textHeight(getFont(), getLabel());
    }

    /**
     * モデルを返します。
     */
    public UInteractionUse getInteractionUse() {
        return (UInteractionUse) getModel();
    }


    /*
     * ヘッドの名前の幅を返します。
     */
    public double getHeadNameWidth() {
        // The heading text is the interaction use operator, not the model name.
        return TextMetrics.textWidth(getFont(), UInteractionUse.OPERATOR.toString());
    }

    /*
     * ヘッドの名前の高さを返します。
     */
    public double getHeadNameHeight() {
        return TextMetrics.textHeight(getFont(), UInteractionUse.OPERATOR.toString());
    }

    /**
     * リサイズします。
     */
    public void resize() {
        // 値自動設定でない場合には何もしない。
        if (suppressResize)
            return;

        // 有効の場合
        if (isValid() == true) {

            // 幅を調整する
            double adjustWidth = getDefaultWidth();
            // Width only grows. The growth is passed on so gates sitting on the old edges can
            // follow the new right edge.
            if (adjustWidth > getWidth()) {
                double delta = adjustWidth - getWidth();
                setWidth(adjustWidth);
                updateGatesHorizontally(delta);
            }

            // 高さを調整する
            double adjustHeight = getDefaultHeight();
            // Height likewise only grows; gates are not moved vertically here.
            if (adjustHeight > getHeight()) {
                setHeight(adjustHeight);
            }

            // ライフラインを更新する
            for (Iterator iterator = ((UInteractionFragment)getModel()).getCovereds().iterator(); iterator.hasNext();) {
                UClassifierRole classifierRole = (UClassifierRole) iterator.next();
                for (IClassifierRolePresentation classifierRolePs : (List<IClassifierRolePresentation>) classifierRole.getPresentations()) {
                    classifierRolePs.updateLifeline();
                }
            }

        }
    }

    /**
     * Returns the gate with the smallest y, or null when there are no gates. The strict comparison
     * keeps the first of tied gates.
     */
    public IActivationPresentation getTopGatePs() {
        double yTopGate = Double.MAX_VALUE; // INFINITE
        IActivationPresentation topGate = null;
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            if (ps.getLocation().y < yTopGate) {
                yTopGate = ps.getLocation().y;
                topGate = ps;
            }
        }
        return topGate;
    }

    /**
     * Returns the gate with the largest y, keeping the first of any ties, or null when there are
     * no gates.
     */
    public IActivationPresentation getBottomGatePs() {
        double yBottomGate = Double.MIN_VALUE;
        IActivationPresentation bottomGate = null;
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            if (ps.getLocation().y > yBottomGate) {
                yBottomGate = ps.getLocation().y;
                bottomGate = ps;
            }
        }
        return bottomGate;
    }

    /**
     * Concatenates the messages of each gate in client order; a message shared by two gates
     * appears twice.
     */
    public List getAllRelatedMessages() {
        List messages = new ArrayList(0);
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            messages.addAll(ps.getAllMessages());
        }
        return messages;
    }

    public List getAllOutgoingMessages() {
        List messages = new ArrayList(0);
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            messages.addAll(ps.getAllOutMessages());
        }
        return messages;
    }
    public List getAllIncomingMessages() {
        List messages = new ArrayList(0);
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            messages.addAll(ps.getAllIncomeMessages());
        }
        return messages;
    }

    /**
     * Called after the width has already grown by dx, so subtracting dx recovers the old edge
     * positions. A gate counts as on an edge within ±0.5. Example: x 0, width now 120 after dx 20;
     * a gate at x 100 has rightDelta 0 and moves right by 20 to 120. Gates away from both edges
     * are left alone.
     */
    public void updateGatesHorizontally(double dx) {
        for (IActivationPresentation ps : (List<IActivationPresentation>) getActivationClients()) {
            IActivationPresentation oppositeAp = ps.getOppositeAp();
            double leftDelta = getLocation().x - dx - ps.getLocation().x;
            double rightDelta = getLocation().x + getWidth() - dx - ps.getLocation().x;
            // A left-edge gate whose other end lies beyond the new right edge jumps to the right
            // edge; otherwise it shifts by dx.
            if (leftDelta >= -0.5d && leftDelta <= 0.5d) {
                // ゲートは、コンテクストの左にある。
                // コンテクストの右に、対応点がある場合はコンテクストの右に
                if (oppositeAp.getLocation().x > getLocation().x + getWidth()) {
                    ps.setLocation(new Pnt2d(
                           getLocation().x + getWidth(),
                            ps.getLocation().y));
                } else {
                    ps.move(new Vec2d(dx, 0.0d));
                }
            } else if (rightDelta >= -0.5d && rightDelta <= 0.5d) {
                // ゲートは、コンテクストの右にある。
                // コンテクストの左に、対応点がある場合もコンテクストの左に
                if (oppositeAp.getLocation().x < getLocation().x) {
                    ps.setLocation(new Pnt2d(getLocation().x, ps.getLocation().y));
                } else {
                    ps.move(new Vec2d(dx, 0.0d));
                }
            }
        }// end of for
    }

    /**
     * 親となるフラグメントを返します。
     * @return 親となるCombinedFramentのプレゼンテーション
     */
    public ICombinedFragmentPresentation getParentCombinedFragment(){
        UInteractionOperand operand = ((UInteractionUse)getModel()).getEnclosingOperand();
        ICombinedFragmentPresentation fragmentPres = null;
        // A null operand means the interaction use sits at top level, and null is returned.
        // Otherwise the first presentation of the enclosing fragment is taken.
        if(operand != null){
            fragmentPres = (ICombinedFragmentPresentation)operand.getEnclosingFragment().getPresentations().get(0);
        }
        return fragmentPres;
    }

    public void setDepth(int depth) {
        super.setDepth(depth);
        // Does nothing more without a session, an active editor with a diagram, or an interaction
        // diagram. After the frame's own depth changes, every message on the diagram is set to
        // depth total count minus one and its observers are notified.
        if (AppContext.sessionManager == null)
            return;
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (view == null || view.getDiagram2() == null)
            return;
        if (!(view.getDiagram2() instanceof UInteractionDiagram))
            return;
        int totalDepth = PresentationUtils.countPresentations(view.getDiagram2());
        List list = view.getDiagram2().getPresentations();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof IMessagePresentation) {
                IMessagePresentation present = (IMessagePresentation) list.get(i);
                present.setDepth(totalDepth - 1);
                present.notifyObservers(null);
            }
        }
    }

    /**
     * アクティべーション・プレゼンテーションだけを取り出します。
     */
    private List getActivationClients() {

        // アクティべーション・プレゼンテーションを探す
        List actPses = new ArrayList();
        // Builds a fresh list on each call, keeping client order. Only activation presentations
        // count as gates.
        for (Object object : getClients()) {
            if (object instanceof IActivationPresentation) {
                actPses.add(object);
            }
        }

        return actPses;
    }

    public double getMaxResizeRightWidth() {
        double maxRightWidth = Double.MAX_VALUE;
        if (container != null) {
            // Container right edge minus own left edge minus a 10-unit margin. For example,
            // container minX 0 and width 500 with own minX 100 give 390. Without a container there
            // is no limit.
            maxRightWidth = container.getMinX() + container.getWidth() - getMinX() - 10.0d;
        }
        return maxRightWidth;
    }

    public double getMaxResizeDownHeight() {
        double maxDownHeight = Double.MAX_VALUE;
        if (container != null) {
            // Container bottom edge minus own top minus 10; unlimited without a container.
            maxDownHeight = container.getLocation().getY() + container.getHeight() - getLocation().getY() - 10.0d;
        }
        return maxDownHeight;
    }

    public double getMaxResizeLeftWidth() {
        double maxLeftWidth = Double.MAX_VALUE;
        if (container != null) {
            double marginLeftWidth = container.getMinX();
            // Own right edge minus container left minus 10 bounds how far the left edge may move
            // out.
            maxLeftWidth = getMaxX() - marginLeftWidth - 10.0d;
        }
        return maxLeftWidth;
    }

    public double getMaxResizeUpHeight() {
        double maxUpHeight = Double.MAX_VALUE;
        if (container != null) {
            double marginTopHeight = container.getMinY();
            // Own bottom edge minus container top minus 10 bounds upward growth.
            maxUpHeight = getMaxY() - marginTopHeight - 10.0d;
        }
        return maxUpHeight;
    }

}
