/*
 * Adds index, activator and predecessor rows to the message property panel and keeps them in step
 * with the UMessage held in modelElement. refreshContent loads the message into these rows,
 * rebuilding both combo lists before selecting the stored values. getModelParameters reads the
 * edited values back out under three extra keys, on top of what the superclass supplies. The
 * predecessor list depends on the activator currently selected in its combo, so
 * updateActivatorItems must run before updatePredecessorItems. Every combo entry is a MessageItem,
 * and an "<<Unspecified>>" label entry stands for no message.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 *Messageプロパティ編集用パネル
 */
public class CollaborationMessagePropertyPanel
        extends MessagePropertyPanel {

    //----------------------------------------
    // コンポーネント
    //
    private ModelUpdateTextField indexField = null;
    /**
     * Both combos are public and are created only in addExtraItems, so that method must have run
     * before any other method here reads them.
     */
    public ModelComboBox activatorCombo = null;
    public ModelComboBox predecessorCombo = null;

    /**
     * Called when the activator popup closes, whether or not the choice changed; it compares the
     * choice with the message's stored activator to decide whether to act.
     */
    public void onActivatorChanged() {
        UMessage mess = (UMessage) modelElement;
        Object obj = ( (MessageItem) activatorCombo.getSelectedItem()).getValue();
        // The "<<Unspecified>>" entry wraps a String, so it becomes null here; choosing it for a
        // message that has no activator therefore counts as no change.
        if (!(obj instanceof UMessage)) {
            obj = null;
        }
        // Identity comparison: re-choosing the stored activator keeps the current predecessor,
        // while any other choice resets the predecessor to "<<Unspecified>>" without rebuilding
        // its list.
        if (obj != mess.getActivator()) {
            predecessorCombo.
                    setSelectedItem(new MessageItem(this, "<<Unspecified>>"));
        }
    }

    /**
     * Index, Activator, 及び Predecessor 行を追加します。
     *
     * @param north 親コンテナ
     */
    public void addExtraItems(JPanel north) {
        // Ten columns wide; getModelParameters writes its text out, or an empty string when the
        // text is null.
        indexField = new ModelUpdateTextField(10);
        indexField.setBackground(Color.white);
        addLabeledField(north, layout,
                        "projectview.item.index.label", indexField);

        JLabel activatorLabel = new JLabel(getLocalizedString(
                "projectview.item.activator.label"));
        layout.addComponent(activatorLabel, 1, false);
        north.add(activatorLabel);
        activatorCombo = new ModelComboBox();
        // The combo starts with only the "<<Unspecified>>" entry; the real candidates are filled
        // in by updateActivatorItems during refreshContent.
        activatorCombo.addItem(new MessageItem(this, "<<Unspecified>>"));

        activatorCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                // DO NOTHING.
            }

            // Reacting when the popup closes, rather than to each item event, runs the check once
            // for each time the list is opened and closed.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
                onActivatorChanged();
            }

            public void popupMenuCanceled(PopupMenuEvent event) {
                // DO NOTHING.
            }
        });

        activatorCombo.setBackground(Color.white);
        layout.addComponent(activatorCombo, 2, true);
        north.add(activatorCombo);
        JLabel predecessorLabel = new JLabel(getLocalizedString(
                "projectview.item.predecessor.label"));
        layout.addComponent(predecessorLabel, 1, false);
        north.add(predecessorLabel);
        predecessorCombo = new ModelComboBox();
        predecessorCombo.addItem(new MessageItem(this, "<<Unspecified>>"));

        // The predecessor listener does nothing; the chosen predecessor is only read back in
        // getModelParameters.
        predecessorCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                // DO NOTHING.
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
                // DO NOTHING.
            }

            public void popupMenuCanceled(PopupMenuEvent event) {
                // DO NOTHING.
            }
        });
        predecessorCombo.setBackground(Color.white);
        layout.addComponent(predecessorCombo, 2, true);
        north.add(predecessorCombo);
    }

    /**
     * パネルの表示更新を行います。
     */
    public void refreshContent() {
        ensureInitialized();
        super.refreshContent();
        // Fields are disabled while their contents are rewritten and re-enabled at the end; a
        // message with no action skips loading the index, activator and predecessor rows, which
        // keep whatever they showed before.
        setAllEnabled(false);
        if (( (UMessage) modelElement).getAction() == null) {
            setAllEnabled(true);
            return;
        }
        // Both candidate lists are rebuilt before anything is selected, and updatePredecessorItems
        // reads the activator combo's selection, which updateActivatorItems has just restored to
        // the stored activator.
        indexField.setText( ( (UMessage) modelElement).getIndex());
        updateActivatorItems();
        updatePredecessorItems();
        UMessage message = (UMessage) modelElement;
        setActivatorItem(message.getActivator());
        // Only the first predecessor is shown; a null or empty predecessor list selects
        // "<<Unspecified>>".
        if( message.getPredecessors() != null && message.getPredecessors().size() > 0)
          setPredecessorItem( (UMessage)message.getPredecessors().get(0));
        else
          setPredecessorItem( (UMessage)null);
        setAllEnabled(true);

    }

    /**
     * Message の変更内容を格納したモデルパラメータを返します。
     *
     * @return モデルパラメータ
     */
    public ModelParameters getModelParameters() {
        ModelParameters parms = super.getModelParameters();
        // The index is stored as "" rather than null; activator and predecessor are stored as the
        // selected item's value, which is either a UMessage or the "<<Unspecified>>" label string.
        parms.put("m8",
                  indexField.getText() != null ? indexField.getText() : "");
        parms.put("a14",
                  ( (MessageItem) activatorCombo.getSelectedItem()).getValue());
        parms.put("p6",
                  ( (MessageItem) predecessorCombo.getSelectedItem()).getValue());
        return parms;

    }

    /**
     * 送信 Message を選択項目に設定します。
     *
     * @param activator 送信Message
     */
    public void setActivatorItem(UMessage activator) {
        if (activator != null) {
            // A fresh MessageItem is passed in; it matches the entry already in the list because
            // MessageItem.equals compares the wrapped values.
            activatorCombo.setSelectedItem(new MessageItem(this, activator));
        } else {
            activatorCombo.setSelectedItem(new MessageItem(this, "<<Unspecified>>"));
        }
    }

    /**
     * 先行 Message を選択項目に設定します。
     *
     * @param prevMessage 先行Message
     */
    public void setPredecessorItem(UMessage prevMessage) {
        if (prevMessage != null) {
            // Matched against the list entries in the same way as in setActivatorItem.
            predecessorCombo.setSelectedItem(new MessageItem(this, prevMessage));
        } else {
            predecessorCombo.setSelectedItem(new MessageItem(this, "<<Unspecified>>"));
        }
    }

    /**
     * 送信Collaborationが変化した場合、送信Messageの候補を更新します。
     */
    public void updateActivatorItems() {
        UMessage message = (UMessage) modelElement;
        // The stored activator is captured before the list is cleared so that it can be selected
        // again once the list has been refilled.
        MessageItem last =
                message.getActivator() == null ? new MessageItem(this, "<<Unspecified>>") :
                new MessageItem(this, message.getActivator());
        activatorCombo.removeAllItems();
        activatorCombo.addItem(new MessageItem(this, "<<Unspecified>>"));
        // Empty when the message has no sender, leaving only "<<Unspecified>>" in the list.
        List senderInvocations =
                getSenderInvocations();
        for (Iterator ite = senderInvocations.iterator(); ite.hasNext(); ) {
            UMessage act = (UMessage) ite.next();
            // Example: if the receiver invocations are A, B and this message M, the list becomes
            // "<<Unspecified>>", A, B; M is skipped by identity, so a message is never offered as
            // its own activator.
            if (act == modelElement) {
                continue;
            }
            activatorCombo.addItem(new MessageItem(this, act));
        }
        activatorCombo.setSelectedItem(last);
        activatorCombo.doLayout();
    }

    /**
     * 先行Messageの候補を更新します。
     */
    public void updatePredecessorItems() {
        UMessage selectedMessage = (UMessage) modelElement;
        // The first stored predecessor is remembered before the list is cleared so that it can be
        // selected again afterwards.
        MessageItem select = null;
        if (selectedMessage.getPredecessors() != null &&
            selectedMessage.getPredecessors().size() > 0) {
            select = new MessageItem(this,
                                     (UMessage) selectedMessage.
                                     getPredecessors().get(0));
        }
        predecessorCombo.removeAllItems();
        predecessorCombo.addItem(new MessageItem(this, "<<Unspecified>>"));
        // Candidates are added only when the stored message has an activator, but
        // getActivatorCandidates filters by the activator chosen in the combo; refreshContent
        // keeps the two equal by restoring that choice first.
        if (selectedMessage.getActivator() != null) {
            List list = getActivatorCandidates();
            for (Iterator ite = list.iterator(); ite.hasNext(); ) {
                UMessage message = (UMessage) ite.next();
                predecessorCombo.addItem(new MessageItem(this, message));
            }
        }
        // The entry is matched by its wrapped message, so this message is not offered as its own
        // predecessor even though getActivatorCandidates may return it.
        predecessorCombo.removeItem(new MessageItem(this,
                (UMessage) modelElement));
        // When no predecessor is stored, the selection is not set here; refreshContent then
        // selects "<<Unspecified>>".
        if (select != null) {
            predecessorCombo.setSelectedItem(select);
        }
        predecessorCombo.doLayout();
    }

    /**
     * 送信Collaborationに含まれるResponseMessageの一覧を返します。
     * @return 一覧を格納したリスト
     */
    public List getSenderInvocations() {
        UMessage m = (UMessage) modelElement;
        List senderInvocations = new ArrayList();
        // Returns a new empty list when there is no sender, otherwise the list returned by the
        // sender's getReceiverInvs.
        if (m.getSender() != null) {
            senderInvocations = m.getSender().getReceiverInvs();
        }
        return senderInvocations;
    }

    /**
     * 同一の送信Collaborationに属する Message のうち先行候補 Message を探して返します。
     * @return 一覧を格納したリスト
     */
    public List getActivatorCandidates() {
        List <UMessage> result = new ArrayList<UMessage>();
        UMessage message = (UMessage) modelElement;
        // With "<<Unspecified>>" selected the value is a String, so the result stays empty.
        // Example: if sender invocations M1 and M2 both have activator A and A is selected, both
        // are returned.
        if (( (MessageItem) activatorCombo.getSelectedItem()).
            getValue() instanceof UMessage) {
            UMessage activator2 = (UMessage) ( (MessageItem) activatorCombo.
                                     getSelectedItem()).getValue();
            if (message.getSender() != null) {
                for (Iterator iterator = message.getSender().getSenderInvs().iterator();
                     iterator.hasNext(); ) {
                    UMessage act = (UMessage) iterator.next();
                    UMessage activator = act.getActivator();
                    // Messages with no activator are skipped, so equals is only ever called on a
                    // non-null activator.
                    if (activator != null) {
                        if (activator.equals(activator2)) {
                            result.add(act);
                        }
                    }
                }
            }
        }
        return result;
    }
}
