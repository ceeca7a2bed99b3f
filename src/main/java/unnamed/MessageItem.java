/*
 * Combo-box entry wrapping either a UMessage, shown as its index, a colon and the message, or a
 * plain label string shown as is. Equality compares the wrapped values, so fresh items for the
 * same message or the same label match entries already in a list.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

/**
 *Messageが持つMessageItemクラス
 */
public class MessageItem {
    public Object value;
    public String text;
    private final CollaborationMessagePropertyPanel owner;

    public MessageItem(CollaborationMessagePropertyPanel owner, UMessage mess) {
        this.owner = owner;
        value = null;
        text = "";
        value = mess;
        text = mess.getIndex() + ": " + mess;
    }

    public MessageItem(CollaborationMessagePropertyPanel owner, String label) {
        this.owner = owner;
        value = null;
        text = "";
        value = label;
        text = label;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return text;
    }

    public boolean equals(Object o) {
        if (o instanceof MessageItem) {
            // Example: two separately built "<<Unspecified>>" items compare equal because their
            // String values are equal.
            return ( (MessageItem) o).getValue().equals(value);
        }
        return false;
    }
}
