/*
 * Wraps one UMessage and edits it so that each two-sided link stays consistent on both ends. The
 * links are interaction, sender and receiver message ends, association role, predecessor/successor
 * order chain, activator, action, guard and operand. Before changing a model element, most edits
 * mark it through EntityStore.markActiveModified. The uMessage field, set only through setElement,
 * is shared by nearly every method, so a wrapper must be bound to a message (constructor,
 * setElement or createMessage) before it is used. The property sheet goes through getParameters
 * and setParameters, which map short string keys to values. On a collaboration diagram,
 * setParameters reorders the message by index, activator or predecessor and then renumbers the
 * diagram. remove detaches every link before the superclass removal, and validate reports
 * references that are missing from the store or lack the reverse link.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;

/**
 * Message-specific work is done here and then handed to SimpleModelElement through super for
 * setElement, setName, remove, validate, validReferenceModel and related calls; the entityStore
 * used throughout is inherited from it.
 */
public class SimpleMessage extends SimpleModelElement {

    /**
     * 操作未設定時のパラメータを生成。
     */
    public static final String UNSPECIFIED_OPERATION = "<<Unspecified>>";
    /**
     * activator未設定時のパラメータを生成。
     */
    public static final String UNSPECIFIED_ACTIVATOR = "<<Unspecified>>";
    /**
     * predecessor未設定時のパラメータを生成。
     */
    public static final String UNSPECIFIED_PREDECESSOR = "<<Unspecified>>";
    //isAsynchronous()がtrue時のパラメータを生成。
    public static final String ASYNCRONOUS = "ASYNCRONOUS";
    //isAsynchronous()がfalse時のパラメータを生成。
    public static final String SYNCRONOUS = "SYNCRONOUS";
    /**
     * The wrapped message; most methods dereference it without a null check, so they throw
     * NullPointerException until setElement, createMessage or the two-argument constructor has
     * assigned it.
     */
    private UMessage uMessage;

    /**
     * Leaves uMessage null; setElement must be called before any editing method.
     */
    public SimpleMessage() {
    }

    /**
     * Used when the message will be created afterwards by createMessage or bound later with
     * setElement.
     */
    public SimpleMessage(EntityStore store) {
        super(store);
    }

    /**
     * Binds to an existing message through setElement, so the superclass receives the same
     * element.
     */
    public SimpleMessage(EntityStore store, UMessage message) {
        super(store);
        setElement(message);
    }

    /**
     * 親クラスからのオーバライドメソッド
     * @param element UElement
     */
    public void setElement(UElement element) {
        //0. 0. 要素をセット
        if (element instanceof UMessage || element == null) {
            // The cast cannot fail because this branch admits only a UMessage or null; any other
            // element type leaves uMessage unchanged even though the superclass still receives it.
            uMessage = (UMessage) element;
        }
        // The superclass is given every element, including ones that are not messages.
        super.setElement(element);
    }

    /**
     * Messageのデータ生成：Interaction
     * @param ui UInteraction
     */
    public void setInteraction(UInteraction ui) {
        //0. 0. データモデル修正
        EntityStore.markActiveModified(uMessage);
        // Both ends are marked before the relation changes, because the relation is stored on each
        // side.
        EntityStore.markActiveModified(ui);
        //0. 1. Messageのデータ修正：Interaction ⇔ Message
        ui.addMessage(uMessage);
        // The link is written on both sides, and validateInteraction later checks that the
        // interaction's message list contains this message; a previous interaction is not detached
        // here, which is why changeMergeParent removes it before calling this method.
        uMessage.setInteraction(ui);
        //0. 2. 名前空間修正：Interaction
        changeNamespaceOfConstraints(ui.getContext(), uMessage);
    }

    /**
     * Messageのデータ生成：Action,Interaction
     * @param ui UInteraction
     * @param action UAction
     * @return UMessage
     */
    public UMessage createMessage(UInteraction ui, UAction action) {
        // A new message is built, registered in the store and bound to this wrapper, so every
        // later call on this wrapper acts on it.
        UMessage msg = new UMessageImp();
        entityStore.addEntity(msg);
        // setElement must run before the links below so that uMessage and the superclass both
        // refer to the new message.
        setElement(msg);
        //0. 0. データモデル修正
        EntityStore.markActiveModified(ui);
        //0. 1. Messageのデータ修正：Interaction
        ui.addMessage(msg);
        // The new message is registered but not marked; only the interaction whose list changes is
        // marked.
        msg.setInteraction(ui);

        //0. 2. Actionのデータ修正：Action ⇔ Message
        msg.setAction(action);
        // The action is marked because its back-reference to the message changes as well.
        EntityStore.markActiveModified(action);
        // validateAction requires action.getMessage() to be this message, so both directions are
        // set here.
        action.setMessage(msg);

        // The returned message is the same object now held in uMessage.
        return msg;
    }

    /*********************************************************************
     * プロパティ編集
     *********************************************************************/
    /**
     * Messageのプロパティ編集 ：MessageIndex
     * @param msgIndex String
     */
    public void setMessasgeIndex(String msgIndex) {
        //0. 0. データモデル修正
        EntityStore.markActiveModified(uMessage);
        //0. 1. Indexのデータ修正：Message
        uMessage.setIndex(msgIndex);
    }

    /**
     * Messageのプロパティ編集 ：sender
     * @return UMessageEnd
     */
    public UMessageEnd getSender() {
        // Returns null when no sender is set.
        return uMessage.getSender();
    }

    /**
     * Messageのプロパティ編集 ：sender
     * @param sender UMessageEnd
     */
    public void setSender(UMessageEnd sender) {
        //0. 0. 旧senderメッセージの検出
        UMessageEnd oldSender = uMessage.getSender();
        //0. 1. 旧senderメッセージとの関係削除
        if (oldSender != null) {
            //0. 1. 1. データモデル修正
            EntityStore.markActiveModified(oldSender);
            //0. 1. 2. 関係修正：sender
            oldSender.removeSenderInv(uMessage);
        }
        //0. 2. 新senderメッセージとの関係設定
        //0. 2. 1. データモデル修正
        EntityStore.markActiveModified(uMessage);
        // The old sender has already lost its inverse entry; with a null argument the method only
        // detaches, which is how remove clears the sender.
        if (sender != null) {
            EntityStore.markActiveModified(sender);
            // addSenderInv keeps the inverse list that validateSender checks for this message.
            sender.addSenderInv(uMessage);
        }
        //0. 2. 2. 関係修正：sender
        uMessage.setSender(sender);
    }

    /**
     * Messageのプロパティ編集 ：Receiver
     * @return UMessageEnd
     */
    public UMessageEnd getReceiver() {
        // Returns null when no receiver is set.
        return uMessage.getReceiver();
    }

    /**
     * Messageのプロパティ編集 ：Receiver
     * @param receiver UMessageEnd
     */
    public void setReceiver(UMessageEnd receiver) {
        //0. 0. 旧receiverメッセージの検出
        UMessageEnd oldReceiver = uMessage.getReceiver();
        //0. 1. 旧receiverメッセージとの関係削除
        if (oldReceiver != null) {
            //0. 1. 1. データモデル修正
            EntityStore.markActiveModified(oldReceiver);
            //0. 1. 2. 関係修正：receiver
            oldReceiver.removeReceiverInv(uMessage);
        }
        //0. 2. 新receiverメッセージとの関係設定
        //0. 2. 1. データモデル修正
        EntityStore.markActiveModified(uMessage);
        // Mirrors setSender: a null receiver only detaches the old one.
        if (receiver != null) {
            EntityStore.markActiveModified(receiver);
            // addReceiverInv maintains the inverse list checked by validateReceiver.
            receiver.addReceiverInv(uMessage);
        }
        //0. 2. 2. 関係修正：receiver
        uMessage.setReceiver(receiver);
    }

    /**
     * Messageのプロパティ編集 ：Action
     * @param action UAction
     */
    public void setAction(UAction action) {
        //0. 0. データモデル修正
        EntityStore.markActiveModified(uMessage);
        //0. 1. Actionのデータ設定：Action
        uMessage.setAction(action);
    }

    /**
     * Messageのプロパティ編集 ：ActivatorMsg
     */
    public void setActivator(UMessage activator) {
        // Only the direct self-reference is rejected here; callers that can build longer activator
        // chains run isLoopActivator after this call.
        if (uMessage == activator) {
            return;//ループ防止
        }
        //0. 1. Actvatorの設定：Activator（ActivatorがnullのときはTop-Level）
        EntityStore.markActiveModified(uMessage);
        uMessage.setActivator(activator);
    }

    /**
     * Messageのプロパティ編集：Communication
     * @param ar UAssociationRole
     */
    public void setCommunicationConnection(UAssociationRole ar) {
        //0. 1. Message ⇔ AssociationRoleのデータ修正
        UAssociationRole oldAr = uMessage.getCommunicationConnection();
        // The previous role drops this message first so that it is not listed by two roles.
        if (oldAr != null) {
            EntityStore.markActiveModified(oldAr);
            oldAr.removeMessage(uMessage);
        }
        // Unlike the sender setter, ar must not be null: it is marked and dereferenced below,
        // which is why remove clears the connection directly instead of calling this method.
        EntityStore.markActiveModified(uMessage);
        uMessage.setCommunicationConnection(ar);
        EntityStore.markActiveModified(ar);
        // The reverse entry is what validateCommunicationConnection checks.
        ar.addMessage(uMessage);
    }

    /*********************************************************************
     * message order編集
     *********************************************************************/
    /**
     * 送受信線の移動時にpredecessor, successorをリセットする。
     * @param predecessor UMessage
     * @param successor UMessage
     */
    public void resetPredecessorAndSuccessor(UMessage predecessor,
            UMessage successor) {
        //0. 0. Message入替
        removeMessageFromPredecessorSuccessor();
        // Removing first rejoins the old neighbours to each other, so the chain the message leaves
        // stays continuous before it is inserted at its new place.
        setPredecessorAndSuccessor(predecessor, successor);
    }

    /**
     * メッセージの順番設定。
     * @param predecessor UMessage
     * @param successor UMessage
     */
    public void setPredecessorAndSuccessor(UMessage predecessor,
            UMessage successor) {
        //0. 0. PredecessorとSuccessorを連結
        setPredecessor(predecessor);
        // The predecessor is linked before the successor; each setter first detaches the current
        // first link on both sides, so the message ends up with one predecessor and one successor
        // in use.
        setSuccessor(successor);
    }

    /**
     * Messageのプロパティ編集：Predecessor
     * @param predecessor UMessage
     */
    public void setPredecessor(UMessage predecessor) {
        //0. 0. すでにそのPredecessorを持っている場合、何もせずに戻る。
        if (uMessage == predecessor || // 自分自身はNG
                isMessagePredecessor(uMessage, predecessor)) {
            // isMessagePredecessor is true when the candidate is already the first predecessor, or
            // when it is null and the list is empty, so repeating an assignment or clearing an
            // empty slot changes nothing and marks nothing.
            return;
        }

        if (predecessor != null) {
            //0. 1. データモデル修正
            EntityStore.markActiveModified(uMessage);
            EntityStore.markActiveModified(predecessor);
            //0. 2. 既存のPredecessor,Successorとの関係削除
            removeOldPredecessor(uMessage);
            removeOldSuccessor(predecessor);
            //0. 3. Predecessor設定
            uMessage.addPredecessor(predecessor);
            // Both sides are written so the chain can be walked in either direction.
            predecessor.addSuccessor(uMessage);
        } else {
            // A null predecessor only detaches the current one.
            removeOldPredecessor(uMessage);
        }
    }

    /**
     * predecessorがmessage.predecessorsの一番目の要素であるか判断する。
     * @param message UMessage
     * @param predecessor Object
     * @return boolean
     */
    private boolean isMessagePredecessor(UMessage message, Object predecessor) {
        // Only the element at index 0 is compared, and with equals rather than identity; the chain
        // uses the first list entry as the single predecessor.
        boolean isPredecessor = false;
        List predecessors = message.getPredecessors();
        if (predecessor != null) {
            if (predecessors != null && predecessors.size() > 0) {
                Object first = predecessors.get(0);
                if (first.equals(predecessor)) {
                    isPredecessor = true;
                }
            }
        } else {
            // For a null candidate, true means there is nothing to clear; a null list yields
            // false.
            if (predecessors != null && predecessors.size() < 1) {
                isPredecessor = true;
            }
        }
        return isPredecessor;
    }

    /**
     * successorの成り立ち判断。
     * @param message UMessage
     * @param successor UMessage
     * @return boolean
     */
    private boolean isMessageSuccessor(UMessage message,
            UMessage successor) {
        // Mirrors isMessagePredecessor on the successor list: first entry only, and for null, true
        // when the list is empty.
        boolean isSuccessor = false;
        List successors = message.getSuccessors();
        if (successor != null) {
            if (successors != null && successors.size() > 0) {
                Object first = successors.get(0);
                if (first.equals(successor)) {
                    isSuccessor = true;
                }
            }
        } else {
            if (successors != null && successors.size() < 1) {
                isSuccessor = true;
            }
        }
        return isSuccessor;
    }

    /**
     * Messageのプロパティ編集：既存のPredecessor削除のための編集操作
     * @param message UMessage
     */
    private void removeOldPredecessor(UMessage message) {
        //0. 1. 既存のpredecessor
        List oldPredecessor = message.getPredecessors();
        // getPredecessors must not return null here, unlike in hasPredecessor, which tolerates
        // null; only the entry at index 0 is detached.
        if (oldPredecessor.size() > 0) {
            UMessage oldmessage = (UMessage) oldPredecessor.get(0);//0番目
            //0. 1. 1. データモデル修正
            EntityStore.markActiveModified(message);
            EntityStore.markActiveModified(oldmessage);
            //0. 1. 2. 各関係削除
            message.removePredecessor(oldmessage);
            // The reverse link on the old predecessor is removed as well, so neither side keeps a
            // one-sided reference.
            oldmessage.removeSuccessor(message);
        }

    }

    /**
     * Messageのプロパティ編集：既存のSuccessor削除のための編集操作
     * @param message UMessage
     */
    private void removeOldSuccessor(UMessage message) {
        //0. 1. 既存のsuccessor
        List oldSuccessor = message.getSuccessors();
        // Same rule as removeOldPredecessor: the list must be non-null and only index 0 is
        // detached.
        if (oldSuccessor.size() > 0) {
            UMessage oldmessage = (UMessage) oldSuccessor.get(0);//0番目
            //0. 1. 1. データモデル修正
            EntityStore.markActiveModified(message);
            EntityStore.markActiveModified(oldmessage);
            //0. 1. 2. 各関係削除
            message.removeSuccessor(oldmessage);
            // Removes the matching predecessor entry on the old successor.
            oldmessage.removePredecessor(message);
        }
    }

    /**
     * Messageのプロパティ編集：Successor
     * @param successor UMessage
     */
    public void setSuccessor(UMessage successor) {
        //0. 0. すでに持っている場合、何もせずに戻る。
        if (uMessage == successor || // 自分自身はNG
                isMessageSuccessor(uMessage, successor)) {
            // Returns early when the successor is already the first one, or when it is null and
            // none is set.
            return;
        }

        if (successor != null) {
            //0. 1. データモデル修正
            EntityStore.markActiveModified(uMessage);
            EntityStore.markActiveModified(successor);
            //0. 2. 既存のPredecessor,Successorとの関係削除
            removeOldPredecessor(successor);
            removeOldSuccessor(uMessage);
            //0. 3. Successor設定
            successor.addPredecessor(uMessage);
            uMessage.addSuccessor(successor);
        } else {
            // A null successor only detaches the current one.
            removeOldSuccessor(uMessage);
        }
    }

    /**
     * Messageのプロパティ編集：Remove Message
     */
    public void remove() {
        //0. 0. EntityManagerを取得
        SimpleUmlUtil.setEntityStore(entityStore);
        //0. 1. データモデル修正
        EntityStore.markActiveModified(uMessage);

        //0. 2. Interaction ⇔ Messageのデータ削除
        if (uMessage.getInteraction() != null) {
            // The interaction is marked and loses this message before the message's own reference
            // is cleared, so neither side keeps a stale link.
            EntityStore.markActiveModified(uMessage.getInteraction());
            uMessage.getInteraction().removeMessage(uMessage);
            uMessage.setInteraction(null);
        }

        //0. 3. Message ⇔ AssociationRoleのデータ削除
        UAssociationRole assoc = uMessage.getCommunicationConnection();
        // The association role is cleared directly rather than through setCommunicationConnection,
        // which would dereference a null role.
        if (assoc != null) {
            EntityStore.markActiveModified(assoc);
            assoc.removeMessage(uMessage);
            uMessage.setCommunicationConnection(null);
        }
        //0. 4. ゲートの削除
        removeGates();
        //0. 5. PredecessorとSucessorを結び直し＆削除
        removeMessageFromPredecessorSuccessor();

        //0. 6. sender,receiver,activatorの削除
        setSender(null);
        // Sender and receiver are cleared only after removeGates, which reads them to find gate
        // ends, so the order of these steps must stay as it is.
        setReceiver(null);
        // Passing null leaves the message top-level; the self-reference guard in setActivator
        // never fires for null.
        setActivator(null);

        //0. 7. Actionの削除
        SimpleUml suml = SimpleUmlUtil.getSimpleUml(uMessage.getAction());
        // The action's wrapper is found through SimpleUmlUtil, which uses the store set at the top
        // of remove; when no wrapper is found, only the reference is cleared.
        if (suml != null) {
            suml.remove();
        }
        setAction(null);

        //0. 8. Guardの削除
        SimpleUml suml2 = SimpleUmlUtil.getSimpleUml(uMessage.getGuard());
        // The guard is handled the same way as the action: its wrapper is removed if found, then
        // the reference is cleared.
        if (suml2 != null) {
            suml2.remove();
        }
        uMessage.setGuard(null);

        //0. 9. MessageがOperandに所属していた場合
        removeOperand();

        // The superclass removal runs last, after every link owned by this message has been
        // detached.
        super.remove();
    }

    /**
     * ゲートの削除。
     */
    private void removeGates() {
        // Only ends that are gates are removed. The wrapper returned by the lookup is cast to
        // SimpleGate and used without a null check, so each gate end needs a registered wrapper.
        if (uMessage.getSender() instanceof UGate) {
            SimpleGate sGate = (SimpleGate) SimpleUmlUtil.getSimpleUml((UGate) uMessage.
                    getSender());
            sGate.remove();
        }
        if (uMessage.getReceiver() instanceof UGate) {
            SimpleGate sGate = (SimpleGate) SimpleUmlUtil.getSimpleUml((UGate) uMessage.
                    getReceiver());
            sGate.remove();
        }
    }

    /**
     * メッセージを消して、再配置を行うメソッド。
     */
    public void removeMessageFromPredecessorSuccessor() {
        // predessorとsuccessorが設定してある時
        if (hasPredecessor() && hasSuccessor()) {
            // Example: with chain A→B→C, calling this on B removes A–B and B–C, then links A→C so
            // the order skips B; note the argument order (successor, predecessor).
            UMessage pre = removeMessageFromPredecessor();
            UMessage suc = removeMessageFromSuccessor();
            setReletionBetweenPredecessorAndSuccessor(suc, pre);
        }
        // predessorが設定してある時
        else if (hasPredecessor()) {
            // With only one neighbour, the link is removed without rejoining anything.
            removeMessageFromPredecessor();
        }
        // successorが設定してある時
        else if (hasSuccessor()) {
            removeMessageFromSuccessor();
        }
    }

    /**
     * successorがあるかをチェックするメソッド。
     * @return boolean true:ある
     */
    private boolean hasSuccessor() {
        // Treats a null list the same as an empty one.
        List list = uMessage.getSuccessors();
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Predecessorがあるかをチェックするメソッド。
     * @return boolean true:ある
     */
    private boolean hasPredecessor() {
        // Treats a null list the same as an empty one.
        List list = uMessage.getPredecessors();
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 引数のUMessageオブジェクトのsuccessorとpredecessorを互いにセットするメソッド。
     * @param suc UMessage
     * @param pre UMessage
     */
    private void setReletionBetweenPredecessorAndSuccessor(UMessage suc,
            UMessage pre) {
        // Rejoining happens only when both neighbours exist; otherwise there is nothing to
        // connect.
        if ((suc != null) && (pre != null)) {
            EntityStore.markActiveModified(suc);
            EntityStore.markActiveModified(pre);
            pre.addSuccessor(suc);
            suc.addPredecessor(pre);
        }
    }

    /**
     * Successorとの関係を削除。
     * @return UMessage 削除したUMessage
     */
    private UMessage removeMessageFromSuccessor() {
        if (hasSuccessor()) {
            // Only the first successor is detached, and it is returned so the caller can rejoin it
            // to the predecessor.
            UMessage suc = (UMessage) uMessage.getSuccessors().get(0);
            EntityStore.markActiveModified(suc);
            EntityStore.markActiveModified(uMessage);
            suc.removePredecessor(uMessage);
            uMessage.removeSuccessor(suc);
            return suc;
        }
        return null;
    }

    /**
     * Predecessorとの関係を削除。
     * @return UMessage 削除したUMessage
     */
    private UMessage removeMessageFromPredecessor() {
        // Only the first predecessor is detached; the returned message is used by
        // removeMessageFromPredecessorSuccessor to rejoin the chain.
        if (hasPredecessor()) {
            UMessage pre = (UMessage) uMessage.getPredecessors().get(0);
            EntityStore.markActiveModified(pre);
            EntityStore.markActiveModified(uMessage);
            pre.removeSuccessor(uMessage);
            uMessage.removePredecessor(pre);
            return pre;

        }
        return null;
    }

    /*********************************************************************
     * プロパティエディット
     *********************************************************************/
    /**
     * Messageエディットメソッド:Name、
     * 書式：[guard] actionName
     * @param name String
     */
    public void setName(String name) {
        // Delegates using the message's current namespace.
        setName(name, uMessage.getNamespace());
    }

    public void setName(String name, UNamespace namespace) {
        String mesIndex = name;

        String guardStr = null;
        UGuard guard = null;
        // The guard lies between the first '[' and the last ']'. Example: "[x > 0] foo" gives
        // guardStr "x > 0" and action name "foo". Without brackets, preRightBracket is -1, so the
        // whole trimmed text becomes the action name and guardStr stays null.
        int preLeftBracket = mesIndex.indexOf('[');
        int preRightBracket = mesIndex.lastIndexOf(']');
        if (preLeftBracket != -1 && preRightBracket != -1) {
            guardStr = mesIndex.substring(preLeftBracket + 1, preRightBracket).
                    trim();
        }

        //2. actionName
        String body = mesIndex.substring(preRightBracket + 1,
                                         mesIndex.length()).trim();

        // The action is renamed to the text after the guard only, while the element name below
        // keeps the full text.
        SimpleAction sAction = new SimpleAction(entityStore, uMessage.getAction());
        sAction.setName(body);
        //3. Guard
        setGuard(guardStr);

        // The message itself keeps the complete string, including the bracketed guard.
        super.setName(name);
    }

    /**
     * Guardの設定（文字列から生成）
     * @param guardStr String
     */
    public void setGuard(String guardStr) {
        // A null string leaves the current guard as it is, while an empty string clears it;
        // setParamGuard treats both as clearing.
        if (guardStr == null) {
            return;
        }
        if (guardStr.equals("")) {
            setGuard((UGuard) null);
            return;
        }

        // Each non-empty call creates a new guard; the previous guard is removed through
        // setGuard(UGuard).
        SimpleGuard sGuard = new SimpleGuard(entityStore);
        UGuard guard = sGuard.createGuard();
        sGuard.setName(guardStr);
        // The removal of the old guard happens inside the overload.
        setGuard(guard);
    }

    /*********************************************************************
     * プロパティ編集
     *********************************************************************/
    /**
     * Guardのデータ編集
     * @param guard UGuard
     */
    public void setGuard(UGuard guard) {
        //0. 0. データモデル修正
        EntityStore.markActiveModified(uMessage);
        //0. 1. Guardのデータ修正：Guard
        UGuard oldGuard = uMessage.getGuard();
        // The old guard's wrapper is removed before the new guard is stored; a null argument
        // therefore just removes the current guard.
        if (oldGuard != null) {
            // The store must be set before the lookup, as in remove.
            SimpleUmlUtil.setEntityStore(entityStore);
            Object p = null;
            SimpleUml suml = SimpleUmlUtil.getSimpleUml(oldGuard);
            if (suml != null) {
                suml.remove();
            }
        }
        notifyObserverModels();
        uMessage.setGuard(guard);
    }

    /**
     * プロパティの編集：returnValueVariable（属性）
     * @param retVal String
     */
    public void setReturnValueVariable(String retVal) {
        // null means "no change"; an empty string is stored as given.
        if (retVal == null) {
            return;
        }
        //0. 0. データモデル修正
        EntityStore.markActiveModified(uMessage);
        //0. 1. returnValueVariableのデータ設定：returnValueVariable
        uMessage.setReturnValueVariable(retVal);
    }

    /**
     * プロパティの編集：returnValue（属性）
     * @param retVal String
     */
    public void setReturnValue(String retVal) {
        // Same rule as setReturnValueVariable: null is ignored, and any other string is stored.
        if (retVal == null) {
            return;
        }
        //0. 0. データモデル修正
        EntityStore.markActiveModified(uMessage);
        //0. 1. returnValueのデータ設定：returnValue
        uMessage.setReturnValue(retVal);
    }

    /**
     * Activatorの編集操作
     * @param activator UMessage
     */
    private void setActivatorAndResetPredSuccessor(UMessage activator) {
        //0. 0. すでに持っている場合、何もせずに戻る。
        if (uMessage == activator || // 自分自身はNG
            uMessage.getActivator() == activator) {
            // A message cannot activate itself, and keeping the same activator needs no
            // reordering.
            return;
        }

        //0. 1. 関係削除
        removeMessageFromPredecessorSuccessor();
        // This detects when the new activator is among the messages reached through this message's
        // getAllActivatedMsgs, directly or further down. Example: A activates B and B activates C;
        // giving A the activator C finds the loop. getTopActivatedMsg(A, C) walks C→B and returns
        // B, whose activator is A. B is then made top-level and taken out of the order chain
        // before A's activator becomes C.
        if (isLoopActivator(uMessage, activator)) {
            UMessage topMsg = getTopActivatedMsg(uMessage, activator);
            SimpleMessage topSimpleMsg = new SimpleMessage(entityStore, topMsg);
            topSimpleMsg.setActivator(null);
            topSimpleMsg.removeMessageFromPredecessorSuccessor();
        }

        //0. 2. predecessor, successor設定
        setPredecessor(activator == null ? null : getLastActivatedMsg(activator));
        setSuccessor(null);

        // 0. 3. 設定処理：Activator
        setActivator(activator);
    }

    /**
     * activatorからActivatorの連鎖をたどり、Activatorが topMsg であるメッセージを取得する。
     * @param topMsg UMessage
     * @param activator UMessage
     * @return UMessage
     */
    private UMessage getTopActivatedMsg(UMessage topMsg, UMessage activator) {
        // This follows activator references upward from activator and returns the first message
        // whose activator is topMsg. It returns null when the chain ends without reaching topMsg.
        UMessage topActivatedMsg = null;
        UMessage startMsg = activator;

        while (true) {
            if (startMsg == null) {
                break;
            }
            if (startMsg.getActivator() == topMsg) {
                topActivatedMsg = startMsg;
                break;
            }
            startMsg = startMsg.getActivator();
        }
        return topActivatedMsg;
    }

    /**
     * ループになっているか
     * @param topMsg UMessage
     * @param activator UMessage
     * @return boolean
     */
    private boolean isLoopActivator(UMessage topMsg, UMessage activator) {
        // Depth-first search through getAllActivatedMsgs; either argument null means no loop.
        boolean isLoopActivator = false;
        if (topMsg == null || activator == null) {
            return isLoopActivator;
        }
        Iterator iterator = topMsg.getAllActivatedMsgs().iterator();
        UMessage element;
        while (iterator.hasNext()) {
            element = (UMessage) iterator.next();
            if (element == activator || isLoopActivator(element, activator)) {
                isLoopActivator = true;
                return isLoopActivator;
            }
        }
        return isLoopActivator;
    }

    /**
     * プロパティの編集：Asynchronous
     * @param asynchronous boolean
     */
    public void setAsynchronous(boolean asynchronous) {
        // The asynchronous flag lives on the action, not on the message, so the action must be
        // non-null.
        UAction act = uMessage.getAction();
        //0. 0. データモデル更新
        EntityStore.markActiveModified(act);
        //0. 1. データ更新：Asynchronous
        act.setAsynchronous(asynchronous);
    }

    /**
     * This starts from the superclass map and adds message keys only when a message is bound. n0
     * and m8 are skipped when the action or index is null. The other keys are put in every case,
     * with "" or the <<Unspecified>> markers standing for absent values, which setParameters and
     * its helpers recognise. Building them dereferences the action, so a bound message needs one.
     */
    public Map getParameters() {
        //a10：Asynchronous
        //a14：Activator
        //p6：Predecessor
        //m7：Guard
        //m8：Message Index
        //o7：Operation
        //n0：Message Name

        Map map = super.getParameters();

        if (uMessage != null) {
            if (uMessage.getAction() != null) {
                // The displayed name comes from the action, not from the message element.
                map.put("n0", uMessage.getAction().getNameString());
            }

            //m8：Message Index
            if (uMessage.getIndex() != null) {
                map.put("m8", uMessage.getIndex());
            }

            //o7：Operation
            map.put("o7", getParamOperation());

            //a14：Activator
            map.put("a14", getParamActivator());

            // p6：Predecessor
            map.put("p6", getParamPredecessor());

            //a9：Argument
            map.put("a9", getParamArgument());

            //m7：Guard
            map.put("m7", getParamGuard());

            //m9：returnValueVariable
            map.put("m9", getParamRetVar());

            //m15：returnValue
            map.put("m15", getParamRetVal());

            //a10：Asynchronous
            map.put("a10", getParamIsAsynchronous());
        }
        return map;
    }

    /**
     * パラメータ設定：Argument
     * @return String
     */
    private String getParamArgument() {
        // Bodies of all actual arguments are concatenated with no separator; example: arguments
        // "a" and "b" give "ab". setParamArgument writes the edited string back into the first
        // argument only.
        String paramArgument = "";

        List list = uMessage.getAction().getActualArguments();
        if (!list.isEmpty()) {
            //個別張り付け
            for (int j = 0; j < list.size(); j++) {
                UArgument arg = (UArgument) list.get(j);
                // Reads UExpression, then UUninterpreted, then the text, matching how
                // setParamArgument builds the value.
                paramArgument += arg.getValue().
                        getBody().
                        getBody();
            }
        }
        return paramArgument;
    }

    /**
     * パラメータ設定：Guard
     * @return String
     */
    private String getParamGuard() {
        UGuard guard = uMessage.getGuard();
        // An absent guard becomes "", which setParamGuard turns back into a cleared guard.
        return (guard == null ? "" : guard.getNameString());
    }

    /**
     * パラメータ設定：returnValueVariable
     * @return String
     */
    private String getParamRetVar() {
        String retVar = uMessage.getReturnValueVariable();
        return (retVar == null ? "" : retVar);
    }

    /**
     * パラメータ設定：returnValue
     * @return String
     */
    private String getParamRetVal() {
        String retVal = uMessage.getReturnValue();
        return (retVal == null ? "" : retVal);
    }

    /**
     * パラメータ設定：Asynchronous
     * @return String
     */
    private String getParamIsAsynchronous() {
        // Yields one of the two constants; setParamAsynch compares with ASYNCRONOUS only.
        String syncType = (uMessage.getAction().isAsynchronous()) ?
            ASYNCRONOUS : SYNCRONOUS;
        return syncType;
    }

    /**
     * パラメータ設定：Activator（UMessage）
     * （規約：null時にはUNSPECIFIED_ACTIVATOR）
     * @return Object
     */
    private Object getParamActivator() {
        // The map holds either the activator message itself or the marker string, so setParameters
        // can tell a message from "unspecified".
        UMessage activator = uMessage.getActivator();
        return (activator == null ?
                UNSPECIFIED_ACTIVATOR : activator);
    }

    /**
     * パラメータ設定：Predecessor（UMessage）
     * （規約：null時にはUNSPECIFIED_PREDECESSOR）
     * @return Object
     */
    private Object getParamPredecessor() {
        // Uses the single-valued getPredecessor; null becomes the marker, which
        // setParamPredecessor treats like null.
        UMessage pred = uMessage.getPredecessor();
        return (pred == null ?
                UNSPECIFIED_PREDECESSOR : pred);
    }

    /**
     * パラメータ設定：Operation
     * （規約：null時にはUNSPECIFIED_OPERATION）
     * @return Object
     */
    private Object getParamOperation() {
        //パラメータ返却（プロパティ）：Operation
        UOperation op = uMessage.getAction().getOperation();
        // The operation comes from the action and is replaced by the marker when unset.
        return (op == null ?
                UNSPECIFIED_OPERATION : op);
    }

    /**
     * Messageの値設定.
     * @param params Map
     */
    public void setParameters(Map params) {
        //o7：Operation、n0：Message Name（双方同時に設定）
        setParamOperationAndName(params.get("o7"), (String) params.get("n0"));

        // Ordering edits depend on the active editor showing a collaboration diagram, while
        // resetIndex below looks at the diagram of the message's own first presentation.
        DiagramEditorView d = AppContext.sessionManager.getActiveDiagramEditor();

        if (d != null) {
            if (d.getDiagram2() instanceof UCollaborationDiagram) {
                // Example: if the message already has index "2" and m8 is "2", the index is
                // unchanged, so activator and predecessor are applied. If m8 is "1.3", message "1"
                // exists and its receiver is this message's sender, the index path is taken. The
                // message's index must be non-null once isValidIndex succeeds.
                String index = (String) params.get("m8");
                if (false == isValidIndex(index) ||
                        uMessage.getIndex().equals(index)) {

                    //a14：Activator
                    Object eo = params.get("a14");
                    //p6：Predecessor
                    Object predO = params.get("p6");

                    //未指定の場合はnull
                    if (UNSPECIFIED_ACTIVATOR.equals(eo)) {
                        // The marker means "no activator" and is turned into null so it can be
                        // compared with the current activator.
                        eo = null;
                    }

                    //値調整
                    if (eo == uMessage || //自分自身（同じオブジェクトは不可）
                            eo == uMessage.getActivator() || //同じアクティベータ保持（不可）
                            (!(eo instanceof UMessage) && (eo != null)) //UMessage以外であること
                            ) {
                        setParamPredecessor(predO);
                    } else {
                        setParamActivator(eo);
                    }
                } else {
                    setParamIndex(index);
                }
            }
        }

        // Renumbering runs after any order change so displayed indexes follow the new chain;
        // resetIndex itself only acts on a collaboration diagram.
        resetIndex();

        //m7：Guard
        setParamGuard( (String) params.get("m7"));

        //a9：Argument
        setParamArgument( (String) params.get("a9"));

        //m9：returnValueVariable
        setParamRetVar( (String) params.get("m9"));

        //m15：returnValue
        setParamRetVal( (String) params.get("m15"));

        //a10：Asynchronous
        setParamAsynch(params.get("a10"));
    }

    /**
     * An index without a dot makes the message top-level; "p.n" places it as the n-th message
     * activated by the message whose index is p.
     */
    private void setParamIndex(String index) {
        if (false == isValidIndex(index) ||
                uMessage.getIndex().equals(index)) {
            return;
        }
        // Example: "3" clears the activator, unlinks the message from the chain and stores the
        // index "M3".
        if (index.indexOf(".") == -1) {
            setActivator(null);
            removeMessageFromPredecessorSuccessor();
            uMessage.setIndex("M" + index);
        } else {
            // State is captured before the message is unlinked, because unlinking changes its
            // predecessor. oldActiMsg is the message whose index is the prefix, e.g. "1" for
            // "1.3", and oldFirst is the first message it activates.
            UMessage oldActiMsg = getMsg(getActivatorIndex(index));
            UMessage oldFirst = getFirstActivatedMsg(oldActiMsg);
            UMessage oldActi = uMessage.getActivator();
            UMessage oldPred = uMessage.getPredecessor();

            removeMessageFromPredecessorSuccessor();

            UMessage msg = getMsg(index);
            // No message holds the requested index yet, so this one is appended after the last
            // message of that activator. If that last one is this message under its current
            // activator, its former predecessor is used instead, so it is not linked to itself.
            if (msg == null) {
                UMessage last = getLastActivatedMsg(oldActiMsg);
                last = oldActiMsg == oldActi && last == uMessage ? oldPred : last;
                setPredecessor(last);
            } else {
                // Example: for "1.3", getPredIndex gives "1.2". If another message holds "1.2",
                // this one is inserted between it and that message's successor. If this message
                // itself is "1.2", it goes after the current holder of "1.3".
                UMessage oldpred = getMsg(getPredIndex(index));
                if (oldpred != null && oldpred != uMessage) {
                    UMessage oldsucc = oldpred.getSuccessor();
                    setPredecessor(oldpred);
                    setSuccessor(oldsucc);
                } else if (oldpred != null) {
                    UMessage oldsucc = msg.getSuccessor();
                    setPredecessor(msg);
                    setSuccessor(oldsucc);
                } else {
                    // For a last section of 1, getPredIndex returns "", so the lookup only matches
                    // a message whose index is empty; when none matches, the message is placed
                    // before oldFirst.
                    setSuccessor(oldFirst);
                }
            }

            // The activator is set after the order chain, then a loop check like the one in
            // setActivatorAndResetPredSuccessor makes the message directly under this one
            // top-level.
            setActivator(oldActiMsg);

            if (isLoopActivator(uMessage, oldActiMsg)) {
                UMessage topMsg = getTopActivatedMsg(uMessage, oldActiMsg);
                SimpleMessage topSimpleMsg = new SimpleMessage(entityStore,
                        topMsg);
                topSimpleMsg.setActivator(null);
                topSimpleMsg.removeMessageFromPredecessorSuccessor();
            }
        }
    }

    /**
     * Examples: "2" is valid, while "0", "-1" and "a" are not. "1.3" is valid only if 3 is a
     * positive integer, a message with index "1" exists, and that message's receiver is the same
     * object as this message's sender. null is invalid.
     */
    private boolean isValidIndex(String index) {
        if (index != null) {
            int i = index.lastIndexOf(".");
            if (i == -1) {
                return isPositiveInteger(index);
            } else {
                String section = index.substring(i + 1);
                UMessage newActiMsg = getMsg(getActivatorIndex(index));
                return isPositiveInteger(section) &&
                        newActiMsg != null &&
                        newActiMsg.getReceiver() == uMessage.getSender();
            }
        } else {
            return false;
        }
    }

    /**
     * Values out of int range throw NumberFormatException and count as invalid; a leading '+' is
     * accepted by Integer.parseInt.
     */
    private boolean isPositiveInteger(String s) {
        try {
            int i = Integer.parseInt(s);
            return i > 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * With an activator, this returns the first activated message, in iteration order, that has no
     * predecessor. Without one, it returns the top-level message with the lowest index; example:
     * indexes "2", "1", "3" give "1". That branch needs every top-level index to parse as an int.
     */
    private UMessage getFirstActivatedMsg(UMessage activatorMsg) {
        UMessage firstActivatedMsg = null;
        Iterator ap;
        UMessage m;
        if (activatorMsg != null) {
            ap = activatorMsg.getAllActivatedMsgs().iterator();
            while (ap.hasNext()) {
                m = (UMessage) ap.next();
                if (m.getPredecessor() == null) {
                    firstActivatedMsg = m;
                    break;
                }
            }
        } else {
            List list = uMessage.getAllMsgsOfSameDiagram();
            ap = list.iterator();
            while (ap.hasNext()) {
                m = (UMessage) ap.next();
                if (m.getActivator() == null) {
                    if ((firstActivatedMsg == null)
                            || (Integer.parseInt(firstActivatedMsg.getIndex()) >
                                Integer.parseInt(m.getIndex()))) {
                        firstActivatedMsg = m;
                    }
                }
            }
        }
        return firstActivatedMsg;
    }

    /**
     * With no activator, the top-level message with the highest index wins; otherwise, the
     * activated message with the highest getPureIndex. Example: pure indexes 1, 3, 2 give the one
     * with 3. Ties keep the earliest in iteration order, and null comes back when no message
     * qualifies.
     */
    public UMessage getLastActivatedMsg(UMessage activatorMsg) {
        UMessage lastActivatedMsg = null;
        Iterator ap;
        UMessage m;
        if (activatorMsg == null) {
            List list = uMessage.getAllMsgsOfSameDiagram();
            ap = list.iterator();
            while (ap.hasNext()) {
                m = (UMessage) ap.next();
                if (m.getActivator() == null) {
                    if ((lastActivatedMsg == null)
                            || (Integer.parseInt(lastActivatedMsg.getIndex()) <
                                Integer.parseInt(m.getIndex()))) {
                        lastActivatedMsg = m;
                    }
                }
            }
        } else {
            ap = activatorMsg.getAllActivatedMsgs().iterator();
            while (ap.hasNext()) {
                m = (UMessage) ap.next();
                if ((lastActivatedMsg == null)
                    || (lastActivatedMsg.getPureIndex() < m.getPureIndex()))
                {
                    lastActivatedMsg = m;
                }
            }
        }
        return lastActivatedMsg;
    }

    /**
     * Examples: "1.2.3" gives "1.2.2", while "1.1" and "4" give "". The last section must parse as
     * an int, which isValidIndex ensures before setParamIndex uses it.
     */
    private String getPredIndex(String index) {
        String result = "";
        int i = index.lastIndexOf(".");
        if (i != -1) {
            String section1 = index.substring(0, i);
            String section2 = index.substring(i + 1);
            int j = Integer.parseInt(section2) - 1;
            if (j > 0) {
                result = section1 + "." + j;
            }
        }
        return result;
    }

    /**
     * Linear scan returning the first exact match; each message in the diagram must have a
     * non-null index.
     */
    private UMessage getMsg(String index) {
        List list = uMessage.getAllMsgsOfSameDiagram();
        Iterator ap = list.iterator();
        while (ap.hasNext()) {
            UMessage m = (UMessage) ap.next();
            if (m.getIndex().equals(index)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Examples: "1.2.3" gives "1.2", and "3" gives "".
     */
    private String getActivatorIndex(String index) {
        int i = index.lastIndexOf(".");
        String actiIndex;
        if (i == -1) {
            actiIndex = "";
        } else {
            actiIndex = index.substring(0, i);
        }
        return actiIndex;
    }

    /**
     * 操作と名前を設定する。
     * 操作が指定されていればその名前を、なければ defaultName を使う。
     */
    private void setParamOperationAndName(Object eo, String defaultName) {
        // With a UOperation, its toString becomes both the element name and the action name.
        // Otherwise the given name is used and the action's operation is cleared.
        UAction act = uMessage.getAction();
        SimpleAction sAction = new SimpleAction(entityStore, act);
        if (eo instanceof UOperation) {
            UOperation op = (UOperation) eo;
            sAction.setOperation(op);
            super.setName(op.toString());
            sAction.setNameAfterSetOperation(op.toString());
        } else {
            super.setName(defaultName);
            sAction.setName(defaultName);
            sAction.setOperation(null);
        }
    }

    /**
     * Changes only the action's operation; names are left as they are, unlike
     * setParamOperationAndName.
     */
    public void setOperation(UOperation operation) {
        SimpleAction sAction = new SimpleAction(entityStore,uMessage.getAction());
        sAction.setOperation(operation);
    }

    /**
     * プロパティの編集：Argument
     * @param arg String
     */
    private void setParamArgument(String arg) {
        //0. 1. Actionのデータ取得：Action
        UAction action = uMessage.getAction();

        // A null argument string leaves the arguments untouched.
        if (arg != null) {

            List args = action.getActualArguments();
            UArgument argument = null;
            //0. 2. 個別データ操作：Argument追加・削除
            Object[] objs = args.toArray();
            // The list is copied to an array first so that removing arguments does not disturb the
            // iteration. An empty string, or an action with an empty name, deletes all arguments.
            if (arg.equals("") || action.getNameString().equals("")) {
                for (int i = 0; i < objs.length; i++) {
                    argument = (UArgument) objs[i];
                    //0. 2. 1. データ削除
                    SimpleArgument sArg = new SimpleArgument(entityStore, argument);
                    sArg.remove();
                    //0. 2. 2. 関係削除
                    EntityStore.markActiveModified(action);
                    action.removeAllActualArguments();
                }
            }
            //0. 3. 個別のArgument生成
            else {
                // Only the first argument is edited, and the whole string goes into it; example:
                // "x, y" becomes one argument whose body is "x, y".
                if (args.size() > 0) {
                    //0. 3. 1. 既存Argument取得
                    argument = (UArgument) args.get(0);
                } else {
                    //0. 3. 1. Argument生成
                    SimpleArgument sArg = new SimpleArgument(entityStore, argument);
                    // A new argument is created and attached to the action only when the action
                    // has none.
                    argument = sArg.createArgument();
                    //0. 3. 2. Action⇔Argumentのデータ連結
                    EntityStore.markActiveModified(action);
                    action.addActualArgument(argument);
                }

                //0. 3. 3. Argumentのデータ設定：Argument
                UUninterpreted bodyUi = new UUninterpreted(arg);
                // The value is wrapped in the same UExpression and UUninterpreted layers that
                // getParamArgument unwraps.
                UExpression expr = new UExpression(bodyUi);
                //0. 3. 4. Argument準備：プロパティ（本体）
                EntityStore.markActiveModified(argument);
                argument.setValue(expr);
            }
        }
    }

    /**
     * メッセージ番号の再設定をするメソッド。
     */
    private void resetIndex() {
        // Uses the diagram of the first presentation, and renumbers every message on it through a
        // fresh SimpleCollaborationDiagram; a message with no presentation is left as is.
        List list = uMessage.getPresentations();
        if (null != list && list.size() > 0) {
            UDiagram diagram = ( (IUPresentation) list.get(0)).getDiagram();
            if (diagram instanceof UCollaborationDiagram) {
                SimpleCollaborationDiagram simple = new
                        SimpleCollaborationDiagram();
                simple.setElement(diagram);
                simple.setAllMessageIndex();
            }
        }
    }

    /**
     * プロパティの編集：Asynchronous（属性）
     * @param eo Object
     */
    private void setParamAsynch(Object eo) {
        // null leaves the flag unchanged. Any value other than the ASYNCRONOUS string, including
        // SYNCRONOUS, makes the action synchronous.
        UAction action = uMessage.getAction();
        if (eo != null) {
            EntityStore.markActiveModified(action);
            if (eo.equals(ASYNCRONOUS)) {
                action.setAsynchronous(true);
            } else {
                action.setAsynchronous(false);
            }
        }
    }

    /**
     * プロパティの編集：returnValueVariable（属性）
     * @param retVar String
     */
    private void setParamRetVar(String retVar) {
        // A null value from the map leaves the stored variable unchanged.
        if (retVar != null) {
            setReturnValueVariable(retVar);
        }
    }

    /**
     * プロパティの編集：returnValue（属性）
     * @param retVal String
     */
    private void setParamRetVal(String retVal) {
        // A null value from the map leaves the stored return value unchanged.
        if (retVal != null) {
            setReturnValue(retVal);
        }
    }

    /**
     * プロパティの編集：Guard（属性）
     * @param guardName String
     */
    private void setParamGuard(String guardName) {
        // Here both null and "" clear the guard, unlike setGuard(String), where null means no
        // change.
        if ( (guardName != null) && (!guardName.equals(""))) {
            setGuard(guardName);
        } else {
            setGuard( (UGuard) null);
        }
    }

    /**
     * プロパティの編集：Predeccessor
     * @param eo Object
     */
    private void setParamPredecessor(Object eo) {

        // The marker string or any non-message value counts as null, which means "make this the
        // first message".
        UMessage predecessor = null;
        if (eo instanceof UMessage) {
            predecessor = (UMessage) eo;
        }

        //0. 0. すでに持っている場合、何もせずに戻る。
        if (uMessage == predecessor || // 自分自身はNG
                isMessagePredecessor(uMessage, predecessor)) {
            // Nothing changes if the candidate is this message or already its first predecessor,
            // or if it is null and there is no predecessor.
            return;
        }
        // 0. 3. 設定処理：Parameter
        else if (predecessor != null) { // １つ前のメッセージ設定
            // The predecessor's successor is read before unlinking, because unlinking rejoins the
            // chain. Example: with A→B→C→D, giving D the predecessor A saves B. Unlinking D leaves
            // A→B→C. setSuccessor(B) detaches A–B and links D→B. setPredecessor(A) then links A→D,
            // giving A→D→B→C.
            UMessage nextMsg = predecessor.getSuccessor();

            removeMessageFromPredecessorSuccessor();
            setSuccessor(nextMsg);

            setPredecessor(predecessor);
        } else { // 最初のメッセージ設定
            // The head of the chain is found before unlinking. Example: with A→B→C, making C first
            // saves A, unlinks C and links C→A, giving C→A→B.
            UMessage topPredMsg = getTopPredecessor(uMessage);

            removeMessageFromPredecessorSuccessor();
            setSuccessor(topPredMsg);

            setPredecessor(null);
        }
    }

    /**
     * Walks getPredecessor until none is left; returns null when the start message has no
     * predecessor, i.e. is already the head.
     */
    private UMessage getTopPredecessor(UMessage firstPredMsg) {
        UMessage msg = firstPredMsg;
        while (true) {
            UMessage pred = msg.getPredecessor();
            if (pred == null) {
                break;
            }
            msg = pred;
        }
        return msg == firstPredMsg ? null : msg;
    }

    /**
     * プロパティの編集：Activator
     * @param eo Object
     */
    private void setParamActivator(Object eo) {
        // The marker string or any non-message value clears the activator.
        if (eo instanceof UMessage) {
            //0. 3. 設定処理：Parameter
            setActivatorAndResetPredSuccessor( (UMessage) eo);
        } else { // Activatorをクリア
            //0. 3. 設定処理：Parameter
            setActivatorAndResetPredSuccessor(null);
        }
    }

    /*********************************************************************
     * 妥当性検査操作
     *********************************************************************/
    /**
     * 参照モデルの整備（Action、Guardの登録と関連のクリア）。
     */
    public void validReferenceModel() {
        // After the superclass, the action is re-linked to this message and registered, and the
        // guard is registered. Activator, sender, receiver and the order lists are then cleared
        // directly on the message, not through the setters, so no other element is marked or
        // changed.
        super.validReferenceModel();

        //1. Action.
        //1. 1. データ生成
        UAction act = uMessage.getAction();
        // A message is expected to have an action here; it is dereferenced without a null check.
        act.setMessage(uMessage);
        entityStore.addEntity(act);
        //1. 2. データ準備
        new SimpleAction(entityStore, act).validReferenceModel();

        //2. Guard
        //2. 1. データ登録
        if (uMessage.getGuard() != null) {
            entityStore.addEntity(uMessage.getGuard());
        }

        //3. Activator
        uMessage.setActivator(null);
        //4. Sender
        uMessage.setSender(null);
        //5. Receiver
        uMessage.setReceiver(null);
        //6. Predecessor＆Successor
        uMessage.removeAllPredecessors();
        uMessage.removeAllSuccessors();
    }

    /**
     * EntityStoreの保持要素の消去.
     */
    public void removeElementFromEntityStore() {
        //1. Action
        //1. 1. データ消去
        UAction act = uMessage.getAction();
        // Action and guard are removed from the store through their wrappers before the superclass
        // removes the message itself.
        if (act != null) {
            new SimpleAction(entityStore, act).removeElementFromEntityStore();
        }

        //2. Guard
        //2. 1. データ消去
        UGuard guard = uMessage.getGuard();
        if (guard != null) {
            new SimpleGuard(entityStore, guard).removeElementFromEntityStore();
        }

        //3. 親クラスでの要素消去
        super.removeElementFromEntityStore();
    }

    /**
     * 親要素の変更：Interactionの付け替え
     * @param uparentNew UElement
     */
    public void changeMergeParent(UElement uparentNew) {
        // Only an interaction parent moves the message: the old interaction loses it, then
        // setInteraction links the new one and moves the constraints' namespace to its context.
        super.changeMergeParent(uparentNew);
        if (uparentNew instanceof UInteraction) {
            //0. 0. データモデル修正
            //0. 1. Messageのデータ修正：Interaction
            UInteraction ui = uMessage.getInteraction();
            if (ui != null) { EntityStore.markActiveModified(ui); ui.removeMessage(uMessage); }
            setInteraction((UInteraction) uparentNew);
        }
    }

    /**
     * 自式妥当性検査
     */
    public void validate() {
        //0. 1. Message ⇔ AssociationRoleのデータ
        validateCommunicationConnection();

        //0. 2. PredecessorとSuccessor
        validatePredecessors();
        // Predecessors and successors are checked only for store membership, not for the reverse
        // link.
        validateSuccessors();

        //0. 3. Activator
        validateActivator();

        //0. 7. Action
        validateAction();
        //0. 8. Sender
        validateSender();
        //0. 9. Receiver
        validateReceiver();

        //0. 5. Interaction ⇔ Messageのデータ
        validateInteraction();

        //0. 6. Guard
        validateGuard();

        //0. 10. Presentaion
        validatePresentation();

        //0. 11. Operand
        validateOperand();

        // Message-specific checks run before the superclass checks; each failure is reported
        // through the inherited error methods rather than thrown.
        super.validate();
    }

    /**
     * モデルの妥当性確認：Operand
     */
    private void validateOperand() {
        // 0. 0. 存在判定
        UInteractionOperand operand = uMessage.getOperand();
        // The operand is optional; when present, it must be in the store and must list this
        // message.
        if (operand != null) {
            if (entityStore.containsEntity(operand) == false) {
                entityStoreErrorMsg(operand, "operand");
            }
            // 0. 2. 整合性確認：Messageとの関係
            if (operand.getMessages().contains(uMessage) == false) {
                inverseErrorMsg(operand, "operand");
            }
        }
    }

    /**
     * モデルの妥当性確認：Action
     */
    private void validateAction() {
        // 0. 0. 存在判定
        UAction cr = uMessage.getAction();
        // The action is not optional here: a null action is passed to containsEntity and then
        // dereferenced.
        if (entityStore.containsEntity(cr) == false) {
            entityStoreErrorMsg(cr, "action");
        }
        // 0. 2. 整合性確認：Messageとの関係
        if (cr.getMessage() != uMessage) {
            inverseErrorMsg(cr, "action");
        }
    }

    /**
     * モデルの妥当性確認：Interaction
     */
    private void validateInteraction() {
        // 0. 0. 存在判定
        UInteraction ui = uMessage.getInteraction();
        // As with the action, the interaction is expected to be non-null, since it is dereferenced
        // after the store check.
        if (entityStore.containsEntity(ui) == false) {
            entityStoreErrorMsg(ui, "interaction");
        }
        // 0. 2. 整合性確認：Messageとの関係
        if (ui.getMessages().contains(uMessage) == false) {
            inverseErrorMsg(ui, "interaction");
        }
    }

    /**
     * モデルの妥当性確認：Receiver
     */
    private void validateReceiver() {
        // 0. 0. Receiverがnull
        UMessageEnd rec = uMessage.getReceiver();
        // The receiver is optional; when set, its inverse list must contain this message.
        if (rec != null) {
            if (entityStore.containsEntity(rec) == false) {
                entityStoreErrorMsg(rec, "receiver");
            }
            // 0. 2. 整合性確認：Messageとの関係
            if (rec.getReceiverInvs().contains(uMessage) == false) {
                inverseErrorMsg(rec, "receiver");
            }
        }
    }

    /**
     * モデルの妥当性確認：Sender
     */
    private void validateSender() {
        // 0. 0. Senderがnull
        UMessageEnd sen = uMessage.getSender();
        // The sender is optional, and when set it is checked the same way as the receiver.
        if (sen != null) {
            // 0. 1. 存在判定
            if (entityStore.containsEntity(sen) == false) {
                entityStoreErrorMsg(sen, "sender");
            }
            // 0. 2. 整合性確認：Messageとの関係
            if (sen.getSenderInvs().contains(uMessage) == false) {
                inverseErrorMsg(sen, "sender");
            }
        }
    }

    /**
     * モデルの妥当性確認：Activator
     */
    private void validateActivator() {
        // 0. 0. Activatorがnull
        UMessage msg = uMessage.getActivator();
        // 0. 1. 存在判定
        if (msg != null && entityStore.containsEntity(msg) == false) {
            // Only store membership is checked for the activator; there is no reverse link to
            // verify.
            entityStoreErrorMsg(msg, "activator");
        }
    }

    /**
     * モデルの妥当性確認：Connection
     */
    private void validateCommunicationConnection() {
        // 0. 0. コネクションがnull
        UAssociationRole conn = uMessage.getCommunicationConnection();
        // The role is optional; when set, it must be in the store and list this message.
        if (conn != null) {
            // 0. 1. 存在判定
            if (entityStore.containsEntity(conn) == false) {
                entityStoreErrorMsg(conn, "connection");
            }
            // 0. 2. コネクションから親オブジェクトへの関係確認
            if ( (conn.getMessages().contains(uMessage)) == false) {
                inverseErrorMsg(conn, "connection");
            }
        }
    }

    /**
     * モデルの妥当性確認：Predecessor
     */
    private void validatePredecessors() {
        // 0. 0. Predecessorたちの存在確認
        for (UMessage pred : (List<UMessage>) uMessage.getPredecessors()) {
            // Each predecessor must be in the store.
            if (entityStore.containsEntity(pred) == false) {
                entityStoreErrorMsg(pred, "predecessor");
            }
        }
    }

    /**
     * モデルの妥当性確認：Successor
     */
    private void validateSuccessors() {
        // 0. 0. Successorたちの存在確認
        for (UMessage succ : (List<UMessage>) uMessage.getSuccessors()) {
            // Each successor must be in the store.
            if (entityStore.containsEntity(succ) == false) {
                entityStoreErrorMsg(succ, "successor");
            }
        }
    }

    /**
     * モデルの妥当性確認：Guard
     */
    private void validateGuard() {
        // 0. 0. Guard設定
        UGuard guard = uMessage.getGuard();
        // 0. 1. 存在判定
        if (guard != null && entityStore.containsEntity(guard) == false) {
            // The guard is optional; only its store membership is checked.
            entityStoreErrorMsg(guard, "guard");
        }
    }

    /**
     * プレゼンテーションが存在しない場合.
     */
    private void validatePresentation() {
        List presentations = uMessage.getPresentations();
        if (presentations == null || presentations.isEmpty()) {
            // A message with no presentation is reported as an error.
            nullErrorMsg(uMessage, "presentation");
        }
    }

    /*********************************************************************
     * ステレオタイプ削除
     *********************************************************************/
    /**
     * ステレオタイプを削除する際の不整合データの編集を行う。
     *
     * @param stereotype 削除前のステレオタイプ。
     */
    public void removeStereotype(UStereotype stereotype) {

        // Special handling runs before the superclass removes the stereotype, because it reads the
        // stereotype's position in the message's list.
        editSpecialStereotype(stereotype);
        super.removeStereotype(stereotype);
    }

    /**
     * 特殊ステレオタイプ削除による付随処理。
     * @param stereotype UStereotype
     */
    public void editSpecialStereotype(UStereotype stereotype) {

        // Only removing the first stereotype (index 0) triggers extra work; a stereotype not in
        // the list gives -1 and is ignored.
        List presentations = uMessage.getPresentations();
        if (null != presentations && !presentations.isEmpty()) {
            IMessagePresentation mpre = null;
            int index = uMessage.getStereotypes().indexOf(stereotype);
            if (index == 0) {
                // For a create message, the receiver's classifier role is aligned to the top
                // first. Then the activation keeps its x and takes the y of the message's first
                // point. The target end gets a y of 0, and the action type is set to 1.
                if (uMessage.isCreateMsg()) {
                    mpre = (IMessagePresentation) uMessage.getPresentations().
                            get(0);
                    // The message's target presentation must be an activation presentation, or
                    // this cast throws ClassCastException.
                    IActivationPresentation ap = (IActivationPresentation) mpre.
                            getTargetPresentation();
                    EntityStore.markActiveModified(uMessage);
                    EntityStore.markActiveModified(uMessage.getAction());
                    EntityStore.markActiveModified(mpre);
                    EntityStore.markActiveModified(ap);
                    // Alignment runs before the new activation point is computed from the message
                    // points.
                    adjustTargetPosOfCreateMsg();
                    Pnt2d p = new Pnt2d(ap.getLocation().x,
                                        mpre.getAllPoints()[0].y);
                    ap.setLocation(p);
                    mpre.setTargetEnd(mpre.getTargetEndX(), 0.0);
                    uMessage.getAction().setActionType(1);
                } else if (uMessage.isDestroyMsg()) {
                    EntityStore.markActiveModified(uMessage);
                    EntityStore.markActiveModified(uMessage.getAction());
                    uMessage.getAction().setActionType(1);
                    removeTermination();
                }
            }
        }
    }

    /**
     * Createメッセージが持っているステレオタイプを削除した時に、
     * 対象のclassifierroleの位置を上に合わせる。
     */
    private void adjustTargetPosOfCreateMsg(){
        // Requires a non-null receiver whose first presentation is a classifier role presentation.
        UMessageEnd upo = uMessage.getReceiver();
        IClassifierRolePresentation pres = (IClassifierRolePresentation)
                                           upo.getPresentations().get(0);
        pres.alignToTop();
    }

    /**
     * アクティベーションからterminationを削除する。
     */
    private void removeTermination(){
        UMessageEnd upo = uMessage.getReceiver();
        // With no receiver there is no termination to remove.
        if(upo == null){
            return;
        }
        IClassifierRolePresentation pres = (IClassifierRolePresentation)
                                           upo.getPresentations().get(0);
        ITerminationPresentation termina = pres.getTermination();
        if(termina != null){
            // The activation's reference to the termination is cleared first, so it does not keep
            // a removed element.
            IActivationPresentation iap = termina.getRelatedAp();
            if(iap != null){
                EntityStore.markActiveModified(iap);
                iap.setRelatedTp(null);
            }
            EntityStore.markActiveModified(pres);
            termina.removeServer(pres);
            // The termination is removed from the current project's store taken from AppContext,
            // not from this wrapper's entityStore.
            EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
            EntityStore.markActiveModified(termina);
            store.removeEntity(termina);
        }
    }

    /**
     * MessageがOperandに所属していた場合、削除する。
     */
    public void removeOperand(){

        // When the message belongs to an operand, the operand drops it. The message is marked and
        // its operand cleared in every case, even when it had none.
        UInteractionOperand operand = uMessage.getOperand();
        if(operand != null){
            EntityStore.markActiveModified(operand);
            operand.removeMessage(uMessage);
        }
        EntityStore.markActiveModified(uMessage);
        uMessage.setOperand(null);
    }

    /**
     * Messageが所属するOperandを取得。
     * @return UInteractionOperand
     */
    public UInteractionOperand getOperand(){
        return uMessage.getOperand();
    }

}
