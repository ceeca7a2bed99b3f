/*
 * Numbers the messages of a sequence diagram and offers two lifeline helpers: the length of the
 * first lifeline and a hit test for a point. assignMessageIndexes collects the starting messages,
 * sorts them by the y of their first point, then numbers them either flat (1, 2, 3, with branches
 * lettered after a dash) or hierarchically. In the hierarchical case assignIndexRecursive walks
 * each message's target activation and successor chain to give nested numbers such as 1.1 and 1.2.
 * Indexes are strings: a dot adds a nesting level and a dash plus a letter marks a branch, and
 * small helpers derive each next index from the current one.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SequenceMessages {
    public SequenceMessages() {
    }

    /**
     * 最初のライフラインの長さを返します。ライフラインがない場合は 300 を返します。
     */
    public static double getDefaultLifelineLength(UDiagram diag) {
        // 300 is returned when the diagram has no classifier role; otherwise the first role met in
        // presentation order decides, whatever lengths the others have.
        double length = 300.0d;

        Iterator itPres = diag.getPresentations().iterator();
        while ( itPres.hasNext() ) {
            IUPresentation uPres = (IUPresentation)itPres.next();
            if ( uPres instanceof IClassifierRolePresentation ) {
                length = (( IClassifierRolePresentation)uPres).getLifelineLength();
                break;
            }
        }

        return length;
    }

    /**
     * 指定した座標にあるライフラインを返します。見つからない場合は null を返します。
     */
    public static IClassifierRolePresentation findLifelineAt(
            USequenceDiagram seqDiagram, Pnt2d point) {

        IClassifierRolePresentation lifeline = null;

        for (Iterator iter = seqDiagram.getPresentations().iterator(); iter
                .hasNext();) {
            IUPresentation element = (IUPresentation) iter.next();

            if (!(element instanceof IClassifierRolePresentation)) {
                continue;
            }

            IClassifierRolePresentation p = (IClassifierRolePresentation) element;
            Pnt2d loc = p.getLifelineLocation();

            // X軸方向のバッファサイズ
            final int xBuffer = 5;
            // ライフラインの当たり判定範囲
            Rectangle rect = new Rectangle();
            // The hit area is 10 wide, centred on the lifeline, and starts 5 above its location
            // because the same buffer is used for y: a lifeline at (200, 80) with length 300
            // covers x 195 to 205 and y 75 to 375. The first role in presentation order that
            // contains the point wins.
            rect.setRect(loc.x - xBuffer, loc.y - xBuffer, xBuffer * 2, p
                    .getLifelineLength());

            if (rect.contains(point)) {
                lifeline = p;
                break;
            }
        }

        return lifeline;
    }

    /**
     * 図のメッセージにインデックスを設定します。
     */
    public static void assignMessageIndexes(USequenceDiagram diag) {
        List messages = new ArrayList();
        List branchMessages = new ArrayList();
        String messageIndex = "1";

        // フラットなインデックスか、階層インデックスか
        if(diag.isFlatMessageIndex()){

            // Flat mode takes every message except return messages and branches that cannot parent
            // a branch, at any nesting depth, and numbers them in y order; each call returns the
            // next number.
            List topMessages = collectFlatMessages(diag);
            topMessages = sortMessagesByY(topMessages);
            Iterator itMsg = topMessages.iterator();
            while (itMsg.hasNext()) {
                IMessagePresentation msgPres = (IMessagePresentation) itMsg.next();
                // A first message with branches gets 1-A and its branches 1-B, 1-C, and the next
                // message then gets 2.
                messageIndex = assignFlatIndex(messageIndex, msgPres);
           }

        }else{

            // Hierarchical mode starts only from messages without an activator and reaches the
            // rest through assignIndexRecursive.
            List topMessages = collectTopMessages(diag);
            topMessages = sortMessagesByY(topMessages);

            Iterator itMsg = topMessages.iterator();
            while (itMsg.hasNext()) {
                IMessagePresentation msgPres = (IMessagePresentation) itMsg.next();
                assignIndexRecursive(messageIndex, msgPres);
                // The top-level counter is advanced here, since assignIndexRecursive returns
                // nothing: the sorted top messages get 1, 2, 3.
                messageIndex = nextIndex(messageIndex);
            }
        }
    }

    public static List collectTopMessages(USequenceDiagram diag){
        List allPres = diag.getPresentations();

        List topMessages = new ArrayList();
        Iterator itPres = allPres.iterator();
        while (itPres.hasNext()) {
            IUPresentation elm = (IUPresentation) itPres.next();

            if (!(elm instanceof IMessagePresentation)) {
                continue;
            }
            IMessagePresentation msgPres = (IMessagePresentation) elm;
            // Branch messages that cannot be the parent of a branch are left out of the starting
            // set.
            if (msgPres.isBranchMessage()
                    && !msgPres.canBeParentMessageOfBranch()) {
                continue;
            }

            UMessage msg = (UMessage) msgPres.getModel();
            // Only messages with no activator count as top-level.
            if (msg.getActivator() != null) {
                continue;
            }
            topMessages.add(elm);
        }

        return topMessages;
    }

    public static List collectFlatMessages(USequenceDiagram diag){
        List allPres = diag.getPresentations();

        List flatMessages = new ArrayList();
        Iterator itPres = allPres.iterator();
        while (itPres.hasNext()) {
            IUPresentation elm = (IUPresentation) itPres.next();

            if (!(elm instanceof IMessagePresentation)) {
                continue;
            }
            IMessagePresentation msgPres = (IMessagePresentation) elm;
            if (msgPres.isBranchMessage()
                    && !msgPres.canBeParentMessageOfBranch()) {
                continue;
            }
            // Unlike the hierarchical collection, return messages are dropped and activators are
            // not checked, so nested messages join the same flat sequence.
            if(msgPres.isReturnMsgPresentation()){
                continue;
            }

            flatMessages.add(elm);
        }

        return flatMessages;
    }

    public static List sortMessagesByY(List messages){

        Iterator it;
        List result = new ArrayList();
        int count = 0;
        IMessagePresentation msg;
        IMessagePresentation minMsg = null;

        // Selection sort: each pass scans what is left for the smallest first-point y, appends it
        // and removes it from the input, so the caller's list ends up empty and a new list is
        // returned. On equal y the earlier message in iteration order wins, since the test is
        // strict: y values 40, 10, 40 come out as 10, the first 40, then the second 40.
        int size = messages.size();
        for (int i = 0; i < size; i++) {

            double minY = Double.MAX_VALUE;
            it = messages.iterator();
            while(it.hasNext()){

                msg = (IMessagePresentation) it.next();
                if (minY > msg.getAllPoints()[0].y) {
                    minY = msg.getAllPoints()[0].y;
                    minMsg = msg;
                }
            }
            result.add(count++, minMsg);
            messages.remove(minMsg);
        }
        return result;
    }

    /**
     * 指定したメッセージの分岐メッセージにインデックスを設定します。
     */
    public static void assignBranchIndexes(String messageIndex,
            IMessagePresentation msgPres) {
        String prefix;
        // If the parent carries a branch letter itself, its branches continue from the next
        // letter, so a parent at 1-A gives branches 1-B, 1-C; otherwise the first branch gets the
        // index plus -A.
        if (!msgPres.hasBranchMessage()) {
            prefix = SequenceMessages.branchIndex(messageIndex);
        } else {
            prefix = SequenceMessages.nextBranchIndex(messageIndex);
        }
        for (Iterator itBranch = msgPres.getSortBranchMessage().iterator(); itBranch
                .hasNext();) {
            IMessagePresentation branch = (IMessagePresentation) itBranch
                    .next();
            assignIndexRecursive(prefix, branch);
            prefix = SequenceMessages.nextBranchIndex(prefix);
        }
    }

    /**
     * 指定したメッセージとその後続メッセージに階層インデックスを設定します。
     */
    public static void assignIndexRecursive(String messageIndex,
            IMessagePresentation message) {

        // 分岐メッセージを持つ場合は分岐インデックスにする
        if (message.hasBranchMessage()) {
            // A message with branches takes the first letter itself, so 2 becomes 2-A and its
            // branches follow from 2-B.
            messageIndex = SequenceMessages.branchIndex(messageIndex);
        }
        // インデックスを設定
        message.setIndex(messageIndex);
        // 分岐メッセージにインデックスを設定
        assignBranchIndexes(messageIndex, message);

        IActivationPresentation target = (IActivationPresentation)message.getTargetPresentation();

        // Children are the chain starting at the target activation's topmost outgoing message,
        // followed through the first presentation of each first successor.
        IMessagePresentation succMsgPres = target.getTopestOutMessage();
        if(succMsgPres == null){
            return;
        }

        // Children count from .1 under this index, so 2 gives 2.1, 2.2 and so on; return messages
        // stay in the chain but take no number.
        String messageIndexChild = SequenceMessages.childIndex(messageIndex);
        while (succMsgPres != null) {
            if( !succMsgPres.isReturnMsgPresentation()){
                assignIndexRecursive(messageIndexChild, succMsgPres);
                messageIndexChild = SequenceMessages.nextSiblingIndex(messageIndexChild);
            }

                UMessage sucMsg = (UMessage) succMsgPres.getModel();
                List succs = sucMsg.getSuccessors();
                // The walk ends when the successor list is null or empty, or when the first
                // successor has no presentation.
                if(succs == null){
                    break;
                }else if(succs.size() < 1){
                    succMsgPres = null;
                }else{

                    List presList = ((UMessage)succs.get(0)).getPresentations();
                    if(presList != null && presList.size() > 0){
                        succMsgPres = (IMessagePresentation)presList.get(0);
                    }else{
                        succMsgPres = null;
                    }
                }
        }
    }

    /**
     * 次の最上位メッセージのインデックスを作成します。
     * <br>
     * 1.2 -&gt; 2
     *
     * @param index 現在のメッセージのインデックス
     * @return 次のメッセージのインデックス
     */
    public static String nextIndex(String index) {
        // Only the part before the first dot counts: 1.2 gives 2 and 3 gives 4. In
        // assignMessageIndexes it only receives plain numbers it produced itself, starting from 1.
        int firstDot = index.indexOf('.');
        String intStr = null;

        int pos = 0;
        if (firstDot == -1) {
            intStr = index;
        } else {
            pos = firstDot;
            intStr = index.substring(0, pos);
        }

        int intVal = Integer.parseInt(intStr);
        intVal++;

        return Integer.toString(intVal);
    }

    /**
     * Adds a nesting level: 1 gives 1.1 and 1-A gives 1-A.1.
     */
    public static String childIndex(String msgIndex) {
        StringBuffer buf = new StringBuffer();
        buf.append(msgIndex);
        buf.append(".");
        buf.append("1");

        return buf.toString();
    }

    /**
     * Marks the first branch: 1.2 gives 1.2-A.
     */
    public static String branchIndex(String msgIndex) {
        StringBuffer buf = new StringBuffer();
        buf.append(msgIndex);
        buf.append("-");
        buf.append("A");

        return buf.toString();
    }

    /**
     * 次の分岐メッセージのインデックスを作成します。
     * <br>
     * 1.2-B -&gt; 1.2-C
     * <br>
     * 1-A -&gt; 1-B
     *
     * @param msgIndex 現在の分岐メッセージのインデックス
     * @return 次の分岐メッセージのインデックス
     */
    public static String nextBranchIndex(String msgIndex) {
        // Without a dash this gives the same as branchIndex. With one, only the character right
        // after the last dash is advanced by one in char order and nothing after it is copied, so
        // 1-A.1 gives 1-B.
        int startBranchIndex = msgIndex.lastIndexOf('-');

        StringBuffer buf = null;
        if (startBranchIndex == -1) {
            buf = new StringBuffer();
            buf.append(msgIndex).append("-").append("A");
        } else {
            int iVal = msgIndex.substring(startBranchIndex + 1).charAt(0);
            iVal++;
            char c = (char) iVal;
            String newIndexStr = Character.toString(c);

            String prefix = msgIndex.substring(0, startBranchIndex + 1);
            buf = new StringBuffer();
            buf.append(prefix).append(newIndexStr);
        }

        return buf.toString();
    }

    /**
     * 次の兄弟メッセージのインデックスを作成します。
     *
     * 1.2 -&gt; 1.3
     *
     * @param msgIndex 現在のメッセージのインデックス
     * @return 次のメッセージのインデックス
     */
    public static String nextSiblingIndex(String msgIndex) {
        // Without a dot a first child level is added, so 2 gives 2.1; otherwise the part after the
        // last dot is parsed and increased, so it must be all digits.
        int lastDot = msgIndex.lastIndexOf('.');
        StringBuffer buf = null;
        if (lastDot == -1) {
            buf = new StringBuffer();
            buf.append(msgIndex).append(".").append("1");
        } else {
            String suffix = msgIndex.substring(lastDot + 1);
            int intVal = Integer.parseInt(suffix);
            intVal++;

            String prefix = msgIndex.substring(0, lastDot + 1);
            buf = new StringBuffer();
            buf.append(prefix).append(Integer.toString(intVal));
        }

        return buf.toString();
    }

    /**
     * 指定したメッセージと後続メッセージに通し番号のインデックスを設定し、次のインデックスを返します。
     */
    public static String assignIndexAndCollect(String messageIndex,
            IMessagePresentation message) {

        // 分岐メッセージを持つ場合は分岐インデックスにする
        if (message.hasBranchMessage()) {
            messageIndex = SequenceMessages.branchIndex(messageIndex);
        }
        // インデックスを設定
        message.setIndex(messageIndex);
        // 分岐メッセージにインデックスを設定
        String currentMsgIndex = messageIndex;
        assignSortedBranchIndexes(messageIndex, message);

        // The next number comes from this message's own index before its chain is walked, and each
        // numbered successor advances it: a message at 3 without branches whose activation sends
        // two plain non-return messages numbers them 4 and 5 and returns 6.
        String nextMsgIndex = nextTopIndex(currentMsgIndex);

        IActivationPresentation target = (IActivationPresentation)message.getTargetPresentation();

        IMessagePresentation succMsgPres = target.getTopestOutMessage();
        if(succMsgPres == null){
            return nextMsgIndex;
        }

        while(succMsgPres != null){

            if( !succMsgPres.isReturnMsgPresentation()){
                // Each recursive call returns the number after everything it numbered, so nested
                // chains keep one unbroken sequence.
                nextMsgIndex = assignIndexAndCollect(nextMsgIndex, succMsgPres);
            }
            UMessage sucMsg = (UMessage) succMsgPres.getModel();
            List succs = sucMsg.getSuccessors();
            if(succs == null){
                break;
            }else if(succs.size() < 1){
                succMsgPres = null;
            }else{

                List presList = ((UMessage)succs.get(0)).getPresentations();
                if(presList != null && presList.size() > 0){
                    succMsgPres = (IMessagePresentation)presList.get(0);
                }else{
                    succMsgPres = null;
                }
            }
        }

        return nextMsgIndex;
    }

    /**
     * 指定したメッセージにフラットなインデックスを設定し、次のインデックスを返します。
     */
    public static String assignFlatIndex(String messageIndex,
            IMessagePresentation message) {

        // 分岐メッセージを持つ場合は分岐インデックスにする
        if (message.hasBranchMessage()) {
            messageIndex = SequenceMessages.branchIndex(messageIndex);
        }
        // インデックスを設定
        message.setIndex(messageIndex);
        // 分岐メッセージにインデックスを設定
        String currentMsgIndex = messageIndex;
        // Branches are numbered through assignIndexAndCollect, but the numbers it returns are not
        // used, so the next top-level number depends only on this message's index.
        assignSortedBranchIndexes(messageIndex, message);

        return nextTopIndex(currentMsgIndex);
    }

    /**
     * 指定したメッセージの分岐メッセージに通し番号のインデックスを設定します。
     */
    public static void assignSortedBranchIndexes(String messageIndex,
            IMessagePresentation msgPres) {

        String prefix;
        // Same lettering rule as assignBranchIndexes, but each branch and its chain are numbered
        // in the flat scheme.
        if (!msgPres.hasBranchMessage()) {
            prefix = SequenceMessages.branchIndex(messageIndex);
        } else {
            prefix = SequenceMessages.nextBranchIndex(messageIndex);
        }

        for (Iterator itBranch = msgPres.getSortBranchMessage().iterator(); itBranch
                .hasNext();) {
            IMessagePresentation branch = (IMessagePresentation) itBranch
                    .next();

            assignIndexAndCollect(prefix, branch);
            prefix = SequenceMessages.nextBranchIndex(prefix);
        }
    }

    /**
     * 分岐部分を除いた番号に 1 を足したインデックスを作成します。
     * <br>
     * 1-A -&gt; 2
     *
     * @param index 現在のメッセージのインデックス
     * @return 次のメッセージのインデックス
     */
    public static String nextTopIndex(String index) {
        // Only the part before the first dash is parsed, so it must be all digits; 1-A and 1 both
        // give 2.
        int firstBar = index.indexOf('-');
        String intStr = null;

        int pos = 0;
        if (firstBar == -1) {
            intStr = index;
        } else {
            pos = firstBar;
            intStr = index.substring(0, pos);
        }

        int intVal = Integer.parseInt(intStr);
        intVal++;

        return Integer.toString(intVal);
    }
}
