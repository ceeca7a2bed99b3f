/*
 * Moves an interaction fragment into or out of an operand of a combined fragment, then grows the
 * enclosing combined fragments so that every operand fits its contents. Callers set the fragment,
 * the operand and the target combined-fragment presentation before execute. With a presentation
 * set, updateEnclosingOperand links the fragment to the operand, adds the fragment's label
 * presentation as a sub-element and runs adjustLayout; without one, it detaches the fragment from
 * its current operand. adjustLayout widens and lengthens each operand, pushes lower elements down
 * through MoveMultiMessagesCommand and then recurses into the parent combined fragment. No
 * transaction is started here, and every move runs with setUseTransaction(false).
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionFragment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ModelDocument;

/**
 * 複合フラグメントの親操作数を設定するコマンド。
 *
 */
public class SetEnclosingCombinedFragmentsCommand extends
        BaseCommand {

    /** 複合フラグメント */
    private UInteractionFragment fragment = null;

    /** 操作数 */
    private UInteractionOperand operand = null;

    /** 新規にセットする結合断片のプレゼンテーション */
    private ICombinedFragmentPresentation combinedFragmentPresentation = null;

    /** すでにフラグメントコンテナの移動等の処理を実行したアイテムたち */
    private List processedItems = new ArrayList(0);


    /**
     * 操作数を設定します。このコマンドを実行する前に必ず操作数を設定してください。
     *
     * @param operand 操作数
     */
    public void setOperand(UInteractionOperand operand) {
        // Used only when a combined-fragment presentation is also set; it then becomes the
        // fragment's enclosing operand as given, even if null.
        this.operand = operand;
    }

    /**
     * 新しく設定する結合断片を設定します。
     * このコマンドを実行する前に結合断片のプレゼンテーションを設定しておかない場合、
     * 設定を解除します。
     *
     * @param pre 結合断片のプレゼンテーション
     */
    public void setCombinedFragmentPresentation(ICombinedFragmentPresentation pre) {
        // Leaving this null makes execute detach the fragment from its operand instead of
        // attaching it.
        combinedFragmentPresentation = pre;
    }

    /**
     * このコマンドを実行する前に複合フラグメントを設定します。
     * このコマンドはこのフラグメントに対して行われます。
     *
     * @param fragment 相互作用フラグメント
     */
    public void setFragment(UInteractionFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        // Without a fragment, execute does nothing.
        if (fragment == null) {
            return;
        }

        try {
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            if (doc == null) {
                return;
            }

            // The entity store must be set before updateEnclosingOperand calls getSimpleUml on the
            // fragment.
            SimpleUmlUtil.setEntityStore(doc);
            try {
                // The exception is only reported; no rollback is issued, since this command opens
                // no transaction.
                updateEnclosingOperand();
            } catch (BadTransactionException e){
                MessageView.reportException(e);
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    private void updateEnclosingOperand() {

        SimpleInteractionFragment sft =
            (SimpleInteractionFragment)SimpleUmlUtil.getSimpleUml(fragment);
        // The fragment must have at least one presentation, and its first presentation must be a
        // label presentation.
        ILabelPresentation pre = (ILabelPresentation)fragment.getPresentations().get(0);

        if (combinedFragmentPresentation != null) {
            sft.setEnclosingOperand(operand);
            // The contains check keeps the label from being added twice when it is already a
            // sub-element.
            if (!combinedFragmentPresentation.getAllSubElements().contains(pre)) {
                combinedFragmentPresentation.addSubElement(pre);
            }
            // Layout starts at the target combined fragment and climbs through its parents by
            // recursion.
            adjustLayout(combinedFragmentPresentation);
        } else {
            // The old operand's presentation is updated before the model link is cleared, because
            // getEnclosingOperand must still return the old operand.
            if (fragment.getEnclosingOperand() != null) {
                getOperandPresentation(fragment.getEnclosingOperand()).removeSubElement(pre);
            }
            sft.setEnclosingOperand(null);
        }
    }

    private ICombinedFragmentPresentation getOperandPresentation(UInteractionOperand ope) {
        // Uses the first presentation of the combined fragment that encloses the operand.
        return (ICombinedFragmentPresentation)
               ope.getEnclosingFragment().getPresentations().get(0);
    }

    /**
     * 親要素から順に、子要素の位置に合わせてサイズを自動調整します。
     *
     * @param pre 調整元の要素
     */
    public void adjustLayout(ICombinedFragmentPresentation pre) {
        // A null presentation ends the recursion once there is no parent combined fragment.
        if (pre == null) {
            return;
        }
        // location is read once, and every comparison in the loop uses this value even after
        // setLocation moves pre.
        Pnt2d location = pre.getLocation();
        double offset = 0;
        // The number of stored operand boundaries is read once, so growth inside the loop does not
        // change which boundaries are shifted.
        int oldOpeSize = pre.getOperandOffsets().size();

        // Operand ite spans from ope2 to ope1 below the top. Example: height 200 with
        // getOperandOffset(1)=80 and getOperandOffset(2)=150 gives spans 0–80, 80–150 and 150–200
        // for three operands, because the last operand falls back to the height.
        for (int ite = 0; ite < getOperands(pre).size(); ite++) {
            double ope1 = 0;
            double ope2 = 0;
            // 上からと下からの距離をまず求める
            ope1 = oldOpeSize != 0 && ite+1 <= oldOpeSize
                 ? pre.getOperandOffset(ite + 1) : pre.getHeight();
            ope2 = oldOpeSize >= 1 && ite != 0
                 ? pre.getOperandOffset(ite) : 0;
            List fragments = getOperand(pre, ite).getFragments();
            for (int te = 0; te < fragments.size(); te++) {
                ILabelPresentation pre2 = (ILabelPresentation)
                    ((UInteractionFragment)fragments.get(te)).getPresentations().get(0);
                // Left overflow: the fragment moves to 10 left of the child and widens by the same
                // amount, so its right edge stays put. Example: x 100, width 300, child at x 90
                // gives x 80 and width 320.
                if (pre2.getLocation().x < location.x) { // 左に
                    pre.setLocation(new Pnt2d(pre2.getLocation().x - 10,
                                                  location.y));
                    pre.setWidth(pre.getWidth() + location.x - pre2.getLocation().x + 10);
                }
                // Right overflow: the width is set so that the right edge lies 10 past the child's
                // right edge.
                if (pre2.getLocation().x + pre2.getWidth() > location.x + pre.getWidth())  { // 右に
                    pre.setWidth(pre2.getLocation().x + pre2.getWidth()
                                 - location.x + 10);
                }
                // A child above its operand's top boundary is moved to 10 below it. For a nested
                // combined fragment, its owned elements move first by the same delta, which is
                // computed from the child's old y, so they keep their place inside it.
                if (pre2.getLocation().y
                    < location.y + ope2) { // 上に
                    offset = location.y + ope2 + 10;
                    if (pre2 instanceof ICombinedFragmentPresentation) {
                        moveOwnedElements((ICombinedFragmentPresentation)pre2, (offset - pre2.getLocation().y), pre2);// 自分の子要素を移動する
                    }
                    pre2.setLocation(new Pnt2d(pre2.getLocation().x, offset));// 自らを移動する
                }
                // Bottom overflow plus a 10 margin. Example: location.y 50, ope1 80, child bottom
                // 140 gives offset 20.
                if (pre2.getLocation().y + pre2.getHeight() // 下に
                    > location.y + ope1)  {
                    offset = (pre2.getLocation().y + pre2.getHeight())
                             - (location.y + ope1) + 10;
                    // 下の要素を移動する
                    moveElementsDownFrom(pre, ite + 1, offset, pre2);
                    // 自らを変更する（後ろの操作数から順にずらす）
                    for (int k = oldOpeSize; ite + 1 <= k; k--) {
                        // Boundaries from ite+1 to the last one move down, which lengthens this
                        // operand and shifts every operand below it; earlier boundaries stay.
                        pre.setOperandOffset(k,
                                                 pre.getOperandOffset(k) + offset);
                    }
                    // The total height grows by the same offset, so the last operand keeps its
                    // size.
                    pre.setHeight(pre.getHeight() + offset);
                }
            }
        }
        // 親の複合フラグメントに伝達
        adjustLayout(pre.getParentCombinedFragment());
    }

    /**
     * 操作数を獲得する
     *
     * @param pre プレゼンテーション
     * @param index インデックス
     * @return 操作数
     */
    private UInteractionOperand getOperand(ICombinedFragmentPresentation pre, int index) {
        // The index is into the model's operand list, which is counted from 0, unlike the
        // boundaries passed to getOperandOffset.
        return (UInteractionOperand)getOperands(pre).get(index);
    }

    /**
     * 操作数を獲得する
     * @param pre プレゼンテーション
     * @return 操作数
     */
    private List getOperands(ICombinedFragmentPresentation pre) {
        UCombinedFragment fragment = (UCombinedFragment)pre.getModel();
        // A presentation without a model gives an empty list, so adjustLayout skips its loop for
        // that presentation.
        return fragment != null ? fragment.getOperands() : new ArrayList();
    }

    /**
     * プレゼンテーションの子要素を移動します。
     *
     * @param pre プレゼンテーション
     * @param movement 移動する量
     * @param filter 自らを除くためのフィルタ
     */
    private void moveOwnedElements(ICombinedFragmentPresentation pre, double movement,
            ILabelPresentation filter) {
        // All owned messages and fragments move by the same amount; processedItems is not
        // consulted here.
        List list = new ArrayList(0);
        list.addAll(pre.getAllOwnedMessages());
        list.addAll(pre.getAllOwnedFragments());
        moveElements(list, movement); // 子要素を下に下げる
    }

    /**
     * 次の操作数から下にあるものを移動します。
     *
     * @param pre 調整中の複合フラグメント
     * @param operandIndex
     *            操作数のインデックス
     * @param movement
     *            移動する量
     * @param exceptFilter
     *            除くアイテム
     */
    private void moveElementsDownFrom(ICombinedFragmentPresentation pre, int operandIndex, double movement,
            ILabelPresentation exceptFilter) {
        List list = new ArrayList(0);
        // The fragment being adjusted, which is a parent one in adjustLayout's recursive calls.
        list.addAll(pre.getMessagesDownFrom(operandIndex));
        list.addAll(pre.getFragmentsDownFrom(operandIndex));
        // When the overflowing child is itself a combined fragment, the messages its
        // getAllOwnedOwnedMessages(null) returns are left out of this move.
        if (exceptFilter instanceof ICombinedFragmentPresentation) {
            list
                    .removeAll(((ICombinedFragmentPresentation) exceptFilter)
                            .getAllOwnedOwnedMessages(null));
        }

        // 最後にはフィルタ、かつ2度処理されているアイテムを除く
        final Object[] listObj = list.toArray();
        for (int ite = 0; ite < listObj.length; ite++) {
            if (this.processedItems.contains(listObj[ite])) {
                list.remove(listObj[ite]);
            } else {
                this.processedItems.add(listObj[ite]);
            }
        }
        moveElements(list, movement);
    }

    /**
     * 要素を縦方向の指定量だけ移動します。
     *
     * @param list 移動する要素のリスト
     * @param movement 移動する量
     */
    private void moveElements(List list, double movement) {
        // Every list item must be an IUPresentation, or toArray throws ArrayStoreException.
        IUPresentation[] presentations = (IUPresentation[])
            list.toArray(new IUPresentation[0]);
        MoveMultiMessagesCommand command = new MoveMultiMessagesCommand();
        // The move runs without its own transaction and without sorting, and only vertically, as
        // Vec2d(0, movement).
        command.setUseTransaction(false);
        command.setPresentations(presentations);
        command.setSortEnabled(false);
        command.setMovement(new Vec2d(0, movement));
        command.perform();
    }
}
