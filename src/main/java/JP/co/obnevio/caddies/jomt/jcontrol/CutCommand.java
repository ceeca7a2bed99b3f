/*
 * Cuts the selected presentations from the active diagram. execute takes the selection and has
 * prepareCopy produce the cut set. Inside one entity-store transaction it removes presentations
 * and their model elements, and afterwards it may put a transferable on the clipboard.
 * removePresentations decides what goes, removeByDiagramType clears sequence or collaboration
 * connections (messages, activations, activators, branches), and deleteModelElements unlinks model
 * relations by diagram kind, removes each presentation from its model, diagram and store, and
 * renumbers messages. All helpers write through the entityStore field set by execute, and most
 * call EntityStore.markActiveModified on an element before changing it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.PresentationContainer;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.SequenceMessages;
import unnamed.SwimlaneUtils;

/**
 * 切り取りコマンドクラス。
 */
public class CutCommand extends CutCopyCommand {

    /**
     * エンティティストア.
     */
    public EntityStore entityStore = null;

    /**
     * 切り取りモード。
     */
    public boolean imageMode = false;

    /**
     * 切り取りモードを設定します。
     * @param mode 切り取りモード
     */
    public void setParameter( String mode ) {
        // Only the word "image", in any letter case, turns image mode on. For example "IMAGE"
        // gives true, while null, "" or "text" give false, so each call overwrites the previous
        // setting.
        if ( mode != null && mode.equalsIgnoreCase( "image" ) ) {
            imageMode = true;
        } else {
            imageMode = false;
        }
    }

    /**
     * ダイアグラム上のモデル要素を切り取ります。
     */
    public void execute() {
        PresentationContainer mainView = AppContext.presentationContainer;
        // The store is re-read from the current project on every run, so the helpers below always
        // work on the project open at the time of the cut.
        entityStore =  AppContext.recentHistory.getCurrentProject().doc;
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // A selection already set in the inherited presentations field is kept; the active
        // editor's selection is used only when none was given.
        if ((presentations == null) && (editor != null)) {
            presentations = editor.getPresentations();
        }
        // With no presentation container or an empty selection nothing is cut, no transaction is
        // started and the clipboard is left as it was.
        if ((mainView == null)
            || (presentations == null)
            || (presentations.length == 0)) {

            return;
        }
        mainView.setMode(1);

        UDiagram diagram = editor.getDiagram2();
        // prepareCopy yields the presentations that removePresentations treats as the cut set;
        // they are computed before the transaction starts.
        IUPresentation[] copyPresentations
            = prepareCopy(mainView, diagram);
        // Records whether the removal was committed, so the outer handlers roll back only a
        // transaction that is still open; an exception thrown after the commit, while building
        // clipboard contents, must not roll back finished work.
        boolean committed = false;
        try {
            // トランザクション内でプレゼンテーションを削除する
            entityStore.startTransaction();
            removePresentations( diagram, copyPresentations);
            entityStore.commitTransaction();
            committed = true;
            // The clipboard is filled only after the commit, so a failure here leaves the cut in
            // place; running out of memory while building the transferable only puts the
            // copy-failure message text on the clipboard.
            try {
                // Contents are transferred when the "copy all" preference is on or when
                // setParameter chose image mode; otherwise the presentations are removed without
                // setting clipboard contents here.
                if (AppContext.viewPreferences.getBooleanWithDefault("basic.transfer.copy_all") || imageMode) {
                    mainView.setContents(createTransferable());
                }
            } catch (OutOfMemoryError ex) {
                setClipboardText(mainView, "copy_failure.message");
            }
        } catch (BadTransactionException ex) {
            // Model and transaction errors are printed, reported to the message view and the
            // transaction is rolled back, so the diagram keeps the selected presentations.
            Thread.dumpStack();
            MessageView.reportException(ex);
            entityStore.rollbackTransaction();
        } catch (IllegalModelTypeException ex) {
            Thread.dumpStack();
            MessageView.reportException(ex);
            entityStore.rollbackTransaction();
        } catch(OutOfMemoryError ex) {
            // An out-of-memory error reaching this handler came from the transaction steps; the
            // rollback runs only if the commit had not happened, and the cut-failure message text
            // is set.
            if (!committed) {
                entityStore.rollbackTransaction();
            }
            setClipboardText(mainView, "cut_failure.message");
        } catch (Exception e) {
            // Any other exception, including one raised while creating the transferable after the
            // commit, rolls back only an uncommitted transaction and then sets the copy-failure
            // message text.
            if (!committed) {
                entityStore.rollbackTransaction();
            }
            setClipboardText(mainView, "copy_failure.message");
        }
    }

    /**
     * 選択されたプレゼンテーションをコピーしセットします
     */
    public IUPresentation[] finishCopy(
        IUPresentation[] selectedPresentations) {

      // False is passed as the deep-copy switch of copyDiagramPresentations, so the returned array
      // holds copies made without deep copying.
      boolean isDeepCopy = false;
      return PresentationUtils.copyDiagramPresentations(selectedPresentations, isDeepCopy);
    }

    /**
     * 指定されたプレゼンテーション群を削除します。
     */
    private void removePresentations(
        UDiagram diagram, IUPresentation[] copyPresentations)
        throws IllegalModelTypeException {

        // プレゼンテーション群のリストを作成します。
        List removeList = Arrays.asList(copyPresentations);

        // Starts from every presentation on the diagram and drops the cut set, leaving the ones
        // that stay.
        List presentations = new ArrayList(diagram.getPresentations());
        presentations.removeAll(removeList);

        // サーバ要素のクロージャを求めます。
        List closeOverServersPresentations
            = PresentationUtils.closeOverServers(presentations, true);

        // 繋がり整理対象の具象構文表現要素群のリストを作成します。
        List result = new ArrayList(diagram.getPresentations());
        // The removal list is every diagram presentation not returned by closeOverServers for the
        // staying ones. For example, with classes A and B and link L where L is cut and the
        // closure of [A, B] is [A, B], the list is [L]; a selected presentation that the closure
        // pulls back in is kept.
        result.removeAll(closeOverServersPresentations);

        // Diagram-specific connections are cleared before deleteModelElements removes the listed
        // presentations, while source, target and activator references can still be read from the
        // diagram.
        removeByDiagramType(diagram, result);
        deleteModelElements(diagram, result);
    }
    /**
     * 指定されたプレゼンテーション群を繋がり整理します。
     * @param diagram ダイアグラム
     * @param presentations プレゼンテーション群
     */
    private void removeByDiagramType(UDiagram diagram, List presentations) {
        // Other diagram kinds need no step here; their relations are cut in unlinkPresentations.
        if (diagram instanceof USequenceDiagram) {
            removeSequencePresentations(diagram, presentations);
        } else if (diagram instanceof UCollaborationDiagram) {
            removeCollaborationPresentations(diagram, presentations);
        }
    }
    /**
     * 指定されたプレゼンテーション群を繋がり整理します。
     * @param diagram ダイアグラム
     * @param presentations プレゼンテーション群
     */
    private void removeCollaborationPresentations(UDiagram diagram, List presentations) {
        // messages starts as the removal list and removePresentations as the staying
        // presentations. After addMessagesWithLinks, messages also holds each staying message
        // whose link is being removed; for example message M on link L goes when L is cut even if
        // M was not selected.
        ArrayList messages = new ArrayList(presentations);
        List removePresentations = new ArrayList(diagram.getPresentations());
        removePresentations.removeAll(messages);
        addMessagesWithLinks(messages, removePresentations);
        // Only the extra messages are removed here; the rest of the removal list is left to
        // deleteModelElements.
        removeSimpleMessages(diagram, presentations, messages);
    }
    /**
     * 指定されたプレゼンテーション群を繋がり整理します。
     * @param messages メッセージプレゼンテーションリスト
     * @param diagram ダイアグラム
     * @param removePresentations プレゼンテーション群
     */
    private void removeSimpleMessages(UDiagram diagram, List removePresentations, List messages) {
        // Stripping the original removal list leaves only the messages added through their links;
        // each is removed through its simple wrapper after other messages stop naming it as
        // activator.
        messages.removeAll(removePresentations);
        // The store is set on SimpleUmlUtil before getSimpleUml so the wrappers write into this
        // project's store.
        SimpleUmlUtil.setEntityStore(entityStore);
        for (int i = 0; i < messages.size(); i++) {
            IUPresentation pre = (IUPresentation) messages.get(i);
            if (pre instanceof IMessageCLPresentation) {
                clearActivatorReferences( diagram, ( UMessage ) pre.getModel() );
            }
            SimpleUmlUtil.getSimpleUml(pre.getModel()).remove();
        }
    }
    /**
     * 指定されたプレゼンテーション群をリストに追加します。
     * @param messages メッセージプレゼンテーションリスト
     * @param removePresentations プレゼンテーション群
     */
    private void addMessagesWithLinks(List messages, List removePresentations) {
        // リンクがリストに含まれるメッセージを追加する
        for (int i = 0; i < removePresentations.size(); i++) {
            IUPresentation pre = (IUPresentation) removePresentations.get(i);
            if (pre instanceof IMessageCLPresentation) {
                IMessageCLPresentation linkPre = (IMessageCLPresentation) pre;
                // A staying link-bound message is added when its link presentation is in the
                // removal list, since the message cannot remain without its link.
                if (messages.contains(linkPre.getLinkPresentation())) {
                    messages.add(linkPre);
                }
            }
        }
    }
    /**
     * 指定されたプレゼンテーション群をから参照するアクチベータを削除します。
     * @param selectedClMessage 選択中メッセージプレゼンテーション
     * @param diagram ダイアグラム
     */
    private void clearActivatorReferences( UDiagram diagram, UMessage selectedClMessage) {
        // Scans every collaboration message on the diagram, not only the removed ones, because any
        // of them may name the removed message as its activator.
        List presentations = diagram.getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pre = (IUPresentation) presentations.get(i);
            if (pre instanceof IMessageCLPresentation) {
                UMessage message = (UMessage) pre.getModel();
                if (message.getActivator() != null
                        && (message.getActivator() == selectedClMessage)) {
                    // The activator is cleared through a SimpleMessage wrapper built on the entity
                    // store rather than on the model directly.
                    SimpleMessage simple = new SimpleMessage(entityStore, message);
                    simple.setActivator(null);
                }
            }
        }
    }
    /**
     * シーケンス図のプレゼンテーションの繋がり整理
     * @param diagram ダイアグラム
     * @param presentations プレゼンテーション群
     */
    private void removeSequencePresentations( UDiagram diagram , List presentations ) {
        // messages and removePresentations are fresh copies, so the caller's removal list is only
        // read here.
        List messages = new ArrayList( presentations );
        List removePresentations = new ArrayList( diagram.getPresentations() );
        // Adds the incoming and outgoing messages of each activation being removed to messages,
        // and leaves in removePresentations only what stays.
        collectRelatedActivations( removePresentations , presentations , messages );
        // A staying activation whose incoming and outgoing messages are all being removed is added
        // too. For example activation X with incoming m1 and outgoing m2, both in messages, joins
        // the list; an activation with no messages always does, since containsAll of an empty list
        // is true.
        collectCompleteActivations( messages , removePresentations );
        // Only the extra messages and activations remain; the original entries are removed later
        // by deleteModelElements.
        messages.removeAll( presentations );
        SimpleUmlUtil.setEntityStore( entityStore );
        for ( int i = 0; i < messages.size(); i++ ) {
            IUPresentation pre = ( IUPresentation ) messages.get( i );
            // A message is detached from its activations, activators and branch before its model
            // is removed.
            if ( pre instanceof IMessagePresentation ) {
                detachMessage( diagram, pre );
            } else if ( pre instanceof IActivationPresentation
                       ) {
                // アクチベーションは後でダイアグラムから削除する
                continue;
            }
            // Activations skip this call; every other entry has its model removed through the
            // simple wrapper.
            SimpleUmlUtil.getSimpleUml( pre.getModel() ).remove();
        }
        // Activations are taken off the diagram after every extra message has been detached from
        // them.
        removeActivations( diagram , messages );
    }
    /**
     * アクチベーションをダイアグラムから削除
     * @param diagram ダイアグラム
     * @param removePresentations 削除プレゼンテーション群
     */
    private void removeActivations(UDiagram diagram, List removePresentations) {
        for (int i = 0; i < removePresentations.size(); i++) {
            IUPresentation pre = (IUPresentation) removePresentations.get(i);
            if (pre instanceof IActivationPresentation) {
                // Only activation entries are handled here; each is isolated before the
                // SimpleDiagram wrapper removes it from the diagram.
                pre.isolate();
                new SimpleDiagram(entityStore, diagram).removePresentation(pre);
            }
        }
    }
    /**
     * メッセージをアクチベーションから切り離します。
     * @param presentation メッセージプレゼンテーション
     * @param diagram ダイアグラム
     */
    private void detachMessage(UDiagram diagram, IUPresentation presentation) {
        IMessagePresentation message = (IMessagePresentation) presentation;
        // Both ends are cast to activation presentations; a null end is skipped, so a message with
        // one attached end is still detached from that end.
        IActivationPresentation sourcePre = (IActivationPresentation) message.getSourcePresentation();
        IActivationPresentation targetPre = (IActivationPresentation) message.getTargetPresentation();
        if (sourcePre != null) {
            sourcePre.removeOutMessage(message);
        }
        if (targetPre != null) {
            targetPre.removeIncomeMessage(message);
        }
        // Activator references and branch links are cleared after the ends, so no other message or
        // activation keeps pointing at this message's model.
        clearActivatorLinks( diagram , message );
        detachBranchMessage( message );
    }

    /**
     * 全ての入出力メッセージが含まれるアクチベーションをリストに追加します。
     * @param presentations プレゼンテーション群
     * @param messages メッセージプレゼンテーションリスト
     */
    private void collectCompleteActivations(List presentations, List messages) {
        // Here presentations is the caller's growing removal list and messages the staying
        // presentations being scanned, so adding to the first does not change the loop over the
        // second.
        for (int i = 0; i < messages.size(); i++) {
            IUPresentation pre = (IUPresentation) messages.get(i);
            if (pre instanceof IActivationPresentation) {
                IActivationPresentation actPre = (IActivationPresentation) pre;
                List income = actPre.getAllIncomeMessages();
                List outgoing = actPre.getAllOutMessages();
                if (presentations.containsAll(income)
                    && presentations.containsAll(outgoing)) {
                    presentations.add(actPre);
                }
            }
        }
    }
    /**
     * 指定されたプレゼンテーション群から参照するプレゼンテーションを抽出します。
     * @param messages 選択外メッセージプレゼンテーション
     * @param removePresentations プレゼンテーション群
     * @param presentations プレゼンテーション群
     */
    private void collectRelatedActivations(List removePresentations, List presentations , List messages) {
        // Only activations in the removal list contribute; their messages are gathered into
        // messages.
        for ( int i = 0; i < presentations.size(); i++ ) {
            IUPresentation pre = ( IUPresentation ) presentations.get( i );
            if ( pre instanceof IActivationPresentation ) {
                IActivationPresentation actPre = ( IActivationPresentation ) pre;
                addIncomeMessages( messages , actPre );
                addOutMessages( messages , actPre );
            }
        }
        // Dropping the collected messages from removePresentations turns it into the list of
        // staying presentations that collectCompleteActivations scans next.
        removePresentations.removeAll(messages);
    }
    /**
     * 指定されたプレゼンテーションリストにアウトメッセージを追加します。
     * @param messages プレゼンテーションリスト
     * @param actPre アクチベーションプレゼンテーション
     */
    private void addOutMessages( List messages , IActivationPresentation actPre ) {
        List outgoing = actPre.getAllOutMessages();
        for ( int j = 0; j < outgoing.size(); j++ ) {
            Object obj = outgoing.get( j );
            // Skipping entries already present keeps a message shared by removed activations
            // listed once.
            if ( !messages.contains( obj ) ) {
                messages.add( obj );
            }
        }
    }
    /**
     * 指定されたプレゼンテーションリストにインカムメッセージを追加します。
     * @param messages プレゼンテーションリスト
     * @param actPre アクチベーションプレゼンテーション
     */
    private void addIncomeMessages( List messages , IActivationPresentation actPre ) {
        List income = actPre.getAllIncomeMessages();
        for ( int j = 0; j < income.size(); j++ ) {
            Object obj = income.get( j );
            // Duplicates are skipped, so a message going from one removed activation to another,
            // seen here as incoming and later as outgoing, appears only once.
            if ( !messages.contains( obj ) ) {
                messages.add( obj );
            }
        }
    }
    /**
     * 削除するメッセージを参照するアクチベータを解除します。
     * @param diagram ダイアグラム
     * @param removeMessage 削除するメッセージプレゼンテーション
     */
    private void clearActivatorLinks( UDiagram diagram, IMessagePresentation removeMessage) {
        // The removed message's model is compared by identity with every activator on the diagram.
        UMessage selectedClMessage = (UMessage) removeMessage.getModel();
        List presentations = diagram.getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation pre = (IUPresentation) presentations.get(i);
            if (pre instanceof IMessagePresentation) {
                UMessage message = (UMessage) pre.getModel();
                if (message.getActivator() != null
                    && (message.getActivator() == selectedClMessage)) {
                    SimpleMessage simple = new SimpleMessage(entityStore, message);
                    simple.setActivator(null);
                }
            } else if (pre instanceof IActivationPresentation) {
                IActivationPresentation actPre = (IActivationPresentation) pre;
                if (actPre.getActivator() != null
                    && (actPre.getActivator() == selectedClMessage)) {
                    actPre.setActivator(null);
                }
            }
        }
    }
    /**
     * 分岐メッセージの関係を解除します。
     * @param removeMessage 削除するメッセージプレゼンテーション
     */
    private void detachBranchMessage( IMessagePresentation removeMessage ) {
        // A message with branch messages of its own resets their parent link; otherwise it is
        // removed from its parent, where only the first entry of getAllBrachParentMessage is used
        // and an empty list means no branch relation.
        if ( removeMessage.hasBranchMessage() ) {
            removeMessage.resetBranchParent();
        } else {
            List parents = removeMessage.getAllBrachParentMessage();
            if ( parents.size() > 0 ) {
                IMessagePresentation parentMsg = ( IMessagePresentation ) parents.get( 0 );
                parentMsg.removeBrachMessage( removeMessage );
            }
        }
    }
    /**
     * 指定されたプレゼンテーションを削除します。
     * @param diagram ダイアグラム
     * @param removePresentations プレゼンテーション群
     */
    private void deleteModelElements(UDiagram diagram, List removePresentations) throws IllegalModelTypeException {
        // Relations are cut while presentations are still attached to their models and the
        // diagram, since the unlinking steps reach models through getModel and test doCopyModel
        // against the diagram.
        unlinkPresentations(diagram, removePresentations);
        // モデル要素削除
        SimpleUmlUtil.setEntityStore(entityStore);
        // Each presentation is first detached from its model and diagram, then its model element
        // is removed from the store when doCopyModel allows it.
        for (int i = 0; i < removePresentations.size(); i++) {
            IUPresentation pre = (IUPresentation) removePresentations.get(i);
            removePresentationFromModel( diagram, pre );
            removeElementFromStore( diagram, pre );
        }
        // Messages are renumbered once, after all removals, so the remaining messages on a
        // sequence or collaboration diagram are numbered without the removed ones.
        updateMessageIndex(diagram);
    }
    /**
     * プレゼンテーションを指定されたエンティティストアから削除します。
     * @param diagram ダイアグラム
     * @param pre プレゼンテーション
     */
    private void removeElementFromStore( UDiagram diagram, IUPresentation pre ) {
        // The model element itself is deleted from the store only when doCopyModel holds for this
        // diagram and presentation; otherwise just the presentation goes. A presentation without a
        // model is skipped.
        if ( SimpleUmlUtil.doCopyModel( diagram , pre ) ) {
            UModelElement model = pre.getModel();
            if ( model != null ) {
                SimpleUmlUtil.getSimpleUml( model ).removeElementFromEntityStore();
            }
        }
    }
    /**
     * プレゼンテーションをモデルとダイアグラムから削除します。
     * @param diagram ダイアグラム
     * @param pre プレゼンテーション
     */
    private void removePresentationFromModel( UDiagram diagram, IUPresentation pre ) {
        UModelElement model = pre.getModel();
        // The diagram is marked modified even for presentations without a model, because its
        // presentation list changes in every case.
        EntityStore.markActiveModified(diagram);
        if ( model != null ) {
            // 表現->構文の関連を削除
            EntityStore.markActiveModified(model);
            model.removePresentation(pre);
        }
        SimpleUmlUtil.setEntityStore(entityStore);
        ((SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram)).removePresentation(pre);
        // After the diagram drops the presentation, the presentation entity itself is removed from
        // the store.
        entityStore.removeEntity(pre);
    }
    /**
     * プレゼンテーション群をダイアグラムから切り離します。
     * @param diagram ダイアグラム
     * @param removePresentations 削除プレゼンテーション群
     */
    private void unlinkPresentations(UDiagram diagram, List removePresentations) {

        // インタラクション図以外では、先に要素間の関係を切り離す。
        if (!(diagram instanceof UInteractionDiagram)) {
            // The activity-diagram check sits inside the statechart check, so it applies only to
            // diagrams that are both; other statechart diagrams go to removeStateElements.
            if (diagram instanceof UStateChartDiagram) {
                if (diagram instanceof UActivityDiagram) {
                    removeSwimlaneElements( diagram , removePresentations);
                } else {
                    removeStateElements(removePresentations);
                }
            } else {
                // On the remaining non-interaction diagrams each presentation is first cleared
                // from its container, then links, instances and instance dependencies among the
                // models are cut.
                for (Iterator iter = removePresentations.iterator(); iter.hasNext();) {
                    IUPresentation pe = (IUPresentation) iter.next();
                    JomtPresentation.clearRelationWithContainer(pe);
                }
                unlinkRelations(removePresentations);
            }
        }
        // Namespace ownership and note annotations are removed for every diagram kind, interaction
        // diagrams included.
        removeOwnershipOfModels( diagram, removePresentations );
        removeAnnotations( diagram, removePresentations );
    }
    /**
     * モデル要素の名前空間所有を削除します。
     * @param diagram ダイアグラム
     * @param removePresentations プレゼンテーション群
     */
    private void removeOwnershipOfModels(UDiagram diagram, List removePresentations) {
        for (Iterator iter = removePresentations.iterator(); iter.hasNext();) {
            IUPresentation pe = (IUPresentation) iter.next();
            // Ownership is removed only for models that doCopyModel selects, the same test
            // removeElementFromStore uses before deleting them from the store.
            if (SimpleUmlUtil.doCopyModel( diagram , pe )) {
                UModelElement model = pe.getModel();
                if (model != null) {
                    UElementOwnership ownership = model.getNamespaceOwnership();
                    if (ownership != null) {
                        UNamespace namespace = ownership.getNamespace();
                        List ownerships = namespace.getOwnedElementOwnerships();
                        // Each ownership entry of the namespace whose owned element is this model
                        // is removed, with the namespace marked modified first.
                        for (int i = 0; i < ownerships.size(); i++) {
                            UElementOwnership link = (UElementOwnership) ownerships.get(i);
                            if (link.getOwnedElement() == model) {
                                EntityStore.markActiveModified(namespace);
                                namespace.removeOwnedElementOwnership(link);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * プレゼンテーションの修飾する注釈を削除します。
     * @param diagram ダイアグラム
     * @param removePresentations プレゼンテーション群
     */
    private void removeAnnotations(UDiagram diagram, List removePresentations) {
        for (Iterator iter = removePresentations.iterator(); iter.hasNext();) {
            IUPresentation pe = (IUPresentation) iter.next();
            // Only note presentations carry annotations; the note's model is cast to UComment
            // before the doCopyModel test, so a note presentation is expected to hold a comment.
            if ( pe instanceof INotePresentation ) {
                UComment note = (UComment) pe.getModel();
                if (SimpleUmlUtil.doCopyModel( diagram , pe )) {
                    Collection list = note.getAnnotatedElement();
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        UModelElement element = (UModelElement) iterator.next();
                        EntityStore.markActiveModified(element);
                        // Each annotated element drops its inverse reference to the note, so no
                        // element keeps pointing at the removed comment.
                        element.removeAnnotatedElementInv(note);
                    }
                }
            }
        }
    }

    /**
     * 指定されたダイアグラムのメッセージインデックスを更新します。
     * @param diagram ダイアグラム
     */
    private void updateMessageIndex(UDiagram diagram) {

        // Collaboration diagrams renumber through a SimpleCollaborationDiagram wrapper and
        // sequence diagrams through SequenceMessages; other kinds have no message numbers to
        // update.
        if (diagram instanceof UCollaborationDiagram) {
            SimpleCollaborationDiagram simpleDiagram = new SimpleCollaborationDiagram(entityStore, diagram);
            simpleDiagram.setAllMessageIndex();
        } else if (diagram instanceof USequenceDiagram) {
            USequenceDiagram seqDiagram = (USequenceDiagram) diagram;
            SequenceMessages.assignMessageIndexes(seqDiagram);
        }
    }

    /**
     * 指定されたプレゼンテーション群のモデル要素間の関係を切り離します。
     * @param removePresentations リレーションシップ群
     */
    private void unlinkRelations(List removePresentations) {
        for (int i = 0; i < removePresentations.size(); i++) {
            IUPresentation pre = (IUPresentation) removePresentations.get(i);
            UModelElement model = pre.getModel();
            // A link loses its ends at each instance, an instance loses its attribute links and
            // classifier back-references, and any other model is cut only when SimpleUmlUtil
            // reports it as a dependency between instances.
            if (model instanceof ULink) {
                removeLinkEnds(model);
            } else if (model instanceof UInstance) {
                UInstance instance = (UInstance) model;
                removeSlots(instance);
                removeClassifierLinks(instance);
            } else {
                if (SimpleUmlUtil.isDependencyBetweenInstance(model)) {
                    removeDependency(pre);
                }

            }
        }
    }
    /**
     * 指定された依存関係を取り除きます。
     * @param pre 依存関係
     */
    private void removeDependency(IUPresentation pre) {
        UDependency dependency
            = (UDependency) pre.getModel();
          // Only the first supplier and first client of the dependency are detached, each marked
          // modified before its dependency list changes.
          UModelElement supplier
            = (UModelElement) dependency.getSupplier().get(0);
          UModelElement client
            = (UModelElement) dependency.getClient().get(0);
          EntityStore.markActiveModified(supplier);
          supplier.removeSupplierDependency(dependency);
          EntityStore.markActiveModified(client);
          client.removeClientDependency(dependency);
    }
    /**
     * 指定されたインスタンスのリレーションを削除します。
     * @param instance インスタンス
     */
    private void removeClassifierLinks(UInstance instance) {
        List classifiers = instance.getAllClassifiers();
        // Returns with no change when the instance has no classifiers or the first entry is not a
        // UClassifier; otherwise every entry is cast to UClassifier and drops its inverse
        // reference to the instance.
        if (classifiers == null
            || classifiers.size() == 0
            || !(classifiers.get(0) instanceof UClassifier)) {
            return;
        }
        for (int i = 0; i < classifiers.size(); i++) {
            UClassifier cls = (UClassifier) classifiers.get(i);
            EntityStore.markActiveModified(cls);
            cls.removeClassifierInv(instance);
        }
    }
    /**
     * 指定されたインスタンスの属性リンクを削除します。
     * @param instance インスタンス
     */
    private void removeSlots(UInstance instance) {
        List links = instance.getAllSlots();
        for (int i = 0; i < links.size(); i++) {
            UAttributeLink link = (UAttributeLink) links.get(i);
            UAttribute attr = link.getAttribute();
            // A slot with no attribute is skipped; otherwise the attribute drops its
            // back-reference to the link.
            if (attr != null) {
                EntityStore.markActiveModified(attr);
                attr.removeAttributeLink(link);
            }
        }
    }
    /**
     * 指定されたリンクの端点を削除します。
     * @param model モデル要素
     */
    private void removeLinkEnds(UModelElement model) {
        ULink link = (ULink) model;
        List ends = link.getConnections();
        // Every end of the link is removed from the instance it connects, with that instance
        // marked modified first.
        for (int i = 0; i < ends.size(); i++) {
            ULinkEnd end = (ULinkEnd) ends.get(i);
            UInstance instance = end.getInstance();
            EntityStore.markActiveModified(instance);
            instance.removeLinkEnd(end);
        }
    }

    /**
     * アクティビティ図の削除要素を切り離します。
     * @param diagram ダイアグラム
     * @param removePresentations プレゼンテーション群
     */
    private void removeSwimlaneElements(
        UDiagram diagram, List removePresentations) {
        // スイムレーンを末尾に並べ替える
        List end = new ArrayList();
        // Swimlane presentations are moved to the end, keeping their order, so vertices and
        // transitions are unlinked before any partition leaves its activity graph; for example
        // [lane, state, flow] becomes [state, flow, lane].
        for (Iterator iter = removePresentations.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if ( obj instanceof ISwimlanePresentation ) {
                end.add(obj);
            }
        }
        // The list is reordered in place, so deleteModelElements later walks the caller's list in
        // this same order.
        removePresentations.removeAll(end);
        removePresentations.addAll(end);

        for (int i = 0; i < removePresentations.size(); i++) {
            IUPresentation pre = (IUPresentation) removePresentations.get(i);

            UModelElement model = pre.getModel();
            // State vertices, partitions and transitions are unlinked by kind; a presentation
            // whose model is none of these, or null, is passed over.
            if (model instanceof UStateVertex) {
                removeVertex(diagram, model);
            } else if (model instanceof UPartition) {
                removePartition(model);
            } else if (model instanceof UTransition) {
                removeTransition(model);
            }
        }
    }
    /**
     * 指定された遷移を削除します。
     * @param model モデル要素
     */
    private void removeTransition(UModelElement model) {
        UTransition transition = (UTransition) model;
        SimpleTransition simpleObject
            = new SimpleTransition(entityStore, transition);
        // The transition's inverse set is cleared to null through a SimpleTransition wrapper, then
        // the source drops it from its outgoing list and the target from its incoming list.
        simpleObject.setTransitionsInv(null);

        UStateVertex s = transition.getSource();
        UStateVertex t = transition.getTarget();
        EntityStore.markActiveModified(s);
        s.removeOutgoing(transition);
        EntityStore.markActiveModified(t);
        t.removeIncoming(transition);
    }
    /**
     * 指定されたパーティションを削除します。
     * @param model モデル要素
     */
    private void removePartition(UModelElement model) {
        UPartition partition = (UPartition) model;
        // The partition is removed from the activity graph that owns it, with the graph marked
        // modified.
        UActivityGraph graph = partition.getActivityGraph();
        EntityStore.markActiveModified(graph);
        graph.removePartition(partition);
    }
    /**
     * 指定されたステートバーテックスを削除します。
     * @param diagram ダイアグラム
     * @param model モデル要素
     */
    private void removeVertex(UDiagram diagram, UModelElement model) {
        UStateVertex vertex = (UStateVertex) model;
        UCompositeState container = vertex.getContainer();
        // A vertex outside any composite state has no container link to clear.
        if (container != null) {
            EntityStore.markActiveModified(container);
            container.removeSubvertex(vertex);
        }
        // Action states, pseudostates and object flow states can also sit in a swimlane, so the
        // vertical partition containing the vertex drops it; the cast to UActivityDiagram holds
        // because only removeSwimlaneElements calls this method.
        if (model instanceof UActionState
            || model instanceof UPseudostate
            || model instanceof UObjectFlowState
            ) {
            UPartition partition =
                SwimlaneUtils.verticalPartitionContaining((UActivityDiagram) diagram, vertex);
            if (partition != null) {
                EntityStore.markActiveModified(partition);
                partition.removeContent(vertex);
            }
        }
    }
    /**
     * ステート図の削除要素を削除します。
     * @param removePresentations 削除要素群
     */
    private void removeStateElements( List removePresentations ) {
        for ( int i = 0; i < removePresentations.size(); i++ ) {
            IUPresentation pre = ( IUPresentation ) removePresentations.get( i );
            UModelElement model = pre.getModel();
            // A presentation without a model is skipped; the presentations after it are still
            // unlinked.
            if ( model == null ) {
                continue;
            }
            // A vertex is removed from its composite container and a transition is unlinked as in
            // removeTransition; other models are left alone.
            if ( model instanceof UStateVertex ) {
                UStateVertex vertex = ( UStateVertex ) model;
                UCompositeState container = vertex.getContainer();
                EntityStore.markActiveModified(container);
                container.removeSubvertex( vertex );
            } else if ( model instanceof UTransition ) {
                UTransition tarnsition = ( UTransition ) model;
                new SimpleTransition( entityStore , tarnsition ).setTransitionsInv( null );
                UStateVertex s = tarnsition.getSource();
                UStateVertex t = tarnsition.getTarget();
                EntityStore.markActiveModified(s);
                s.removeOutgoing( tarnsition );
                EntityStore.markActiveModified(t);
                t.removeIncoming( tarnsition );
            }
        }
    }
}
